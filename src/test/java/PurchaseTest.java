/*
 * Chooses menu entry 0 (endless mode), confirms, and follows the pay screen: its price text, the
 * -6 request to the local server, whose reply is always unpaid, and the way back to a menu with no
 * game running.
 */
import static org.junit.Assert.*;

import lantenor.PayForm;

import org.junit.BeforeClass;
import org.junit.Test;

/** Entering a mode asks to pay once; the stand-in answers unpaid, and only a payment made earlier lets the game start. */
public class PurchaseTest {
    static Menu m;

    @BeforeClass
    public static void open() throws Exception {
        Game.platform();
        m = Game.menuList();
    }

    @Test
    public void buyingRegistersAsksTheServerAndEndsUnpaid() throws Exception {
        Game.choose(m, 0);
        assertEquals(m.sutraMode, m.option);
        Game.press(-5);
        Game.waitFor("the pay screen", () -> ThisMIDlet.dis.getCurrent() == PayForm.instance
                && Game.pageText(PayForm.instance).contains("4.00元"));
        PayForm pay = PayForm.instance;
        assertTrue(Game.pageText(pay).contains("本游戏一次性激活"));
        // Keys are sent only once no popup box is up on the pay screen.
        Game.waitFor("the pay screen ready", () -> Game.get(pay, "popupBox") == null);
        Game.key(pay, -6);
        Game.waitFor("the server's answer", () -> Game.pageText(pay).contains("未付费"));
        assertFalse((Boolean) Game.get(pay, "paySuccess"));
        // No payment of 400 is recorded, though a user id was obtained along the way.
        assertFalse(PayForm.isFinishPay("1", 400));
        assertTrue(PayForm.getUser()[0].length() > 0);
        Game.key(pay, -7);
        Game.waitFor("back to the menu", () -> ThisMIDlet.dis.getCurrent() == ThisMIDlet.tm.ic);
        // The pause gives a late game start time to show before the flow state and map are
        // checked.
        Thread.sleep(300);
        assertEquals(MyCanvas.flowMenu, MyCanvas.flowState);
        assertNull(ThisMIDlet.tm.ic.map);
        // Sets option back to -1, the list state the menu tests wait for.
        m.option = -1;
    }
}
