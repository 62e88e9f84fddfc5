/*
 * Moves the main menu selection to entry 7, holds a key on it, and waits until ThisMIDlet is no
 * longer the current MIDlet.
 */
import org.junit.Test;

public class ExitTest {
    @Test
    public void lastEntryEndsTheMidlet() throws Exception {
        Menu m = Game.menuList();
        while (m.isFlag != 7) Game.press(-1);
        Game.down(-5);
        Game.waitFor("the MIDlet to end", () -> org.microemu.MIDletBridge.getCurrentMIDlet() != ThisMIDlet.tm);
    }
}
