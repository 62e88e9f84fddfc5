/*
 * Records a paid amount of 400 under "1" in advance, the amount PurchaseTest checks, then starts
 * endless mode from menu entry 0 and expects the game to run with no pay screen.
 */
import static org.junit.Assert.*;

import lantenor.PayForm;

import org.junit.Test;

public class PaidTest {
    @Test
    public void aPaymentMadeEarlierStartsTheGameAtOnce() throws Exception {
        Menu m = Game.menuList();
        PayForm.updatePaidMoney("1", 400);
        Game.choose(m, 0);
        Game.press(-5);
        Game.waitFor("the endless game", () -> MyCanvas.flowState == MyCanvas.flowRun && ThisMIDlet.tm.ic.map instanceof SutraMode);
        assertNotSame(PayForm.instance, ThisMIDlet.dis.getCurrent());
    }
}
