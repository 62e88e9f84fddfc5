/*
 * Answers the start-up sound prompt with -6 and checks that the game passes through the loading
 * state on its way to the menu, where the theme plays.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void soundOnLeadsThroughLoadingToTheMenuWithTheTheme() throws Exception {
        Game.start();
        Game.waitFor("the sound prompt", () -> Load.iYesnosound != null && ThisMIDlet.tm.ic.audio != null);
        byte[] seen = new byte[1];
        // The state is read in the same Runnable as keyPressed to catch the loading state at once;
        // Game.up then releases the key.
        Game.serially(() -> {
            ThisMIDlet.tm.ic.keyPressed(-6);
            seen[0] = MyCanvas.flowState;
        });
        Game.up(-6);
        assertEquals("the loading bar", MyCanvas.flowLoading, seen[0]);
        Game.waitFor("the main menu", () -> MyCanvas.flowState == MyCanvas.flowMenu);
        assertTrue(ThisMIDlet.tm.ic.audio.open);
        assertNotNull(ThisMIDlet.tm.ic.audio.player);
        assertEquals(Audio.THEME, ThisMIDlet.tm.ic.audio.music);
    }
}
