/*
 * Answers the start-up sound prompt with -7 and checks the menu is reached with audio closed and
 * no player, then that an Audio asked to start track 9, which has no MIDI, creates no player.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class SoundOffTest {
    @Test
    public void rightSoftKeyTurnsSoundOffAndStillReachesTheMenu() throws Exception {
        Game.start();
        Game.waitFor("the sound prompt", () -> ThisMIDlet.tm.ic.audio != null);
        Game.press(-7);
        Game.waitFor("the main menu", () -> MyCanvas.flowState == MyCanvas.flowMenu);
        assertFalse(ThisMIDlet.tm.ic.audio.open);
        assertNull(ThisMIDlet.tm.ic.audio.player);
        Audio missing = new Audio();
        missing.start((byte) 9);
        assertNull("a track with no MIDI stays silent", missing.player);
    }
}
