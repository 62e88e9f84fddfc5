import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void soundOnLeadsThroughLoadingToTheMenuWithTheTheme() throws Exception {
        Game.start();
        Game.waitFor("the sound prompt", () -> Load.iYesnosound != null && ThisMIDlet.tm.ic.audio != null);
        Game.press(-6);
        assertEquals(MyCanvas.flowLoading, MyCanvas.flowState);
        Game.waitFor("the main menu", () -> MyCanvas.flowState == MyCanvas.flowMenu);
        assertTrue(ThisMIDlet.tm.ic.audio.open);
        assertNotNull(ThisMIDlet.tm.ic.audio.player);
        assertEquals(Audio.THEME, ThisMIDlet.tm.ic.audio.music);
    }
}
