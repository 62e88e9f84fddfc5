/*
 * Checks PassMode's level rules on a fresh instance built before each test. Private fields and
 * methods are reached by reflection through Game. The MIDlet only needs to be running at the main
 * menu, which start reaches once per class.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The level rules of PassMode, on a board the test sets up. */
public class LevelRulesTest {
    static PassMode p;

    @BeforeClass
    public static void start() throws Exception {
        Game.toMenu(-7);
    }

    @Before
    public void level() throws Exception {
        p = new PassMode();
    }

    static Object call(String name, Object... args) throws Exception {
        return Game.call(p, name, args);
    }

    /**
     * Sets the seconds used, timeTollgate, and returns tollgateScore for the given level.
     */
    static int score(int pass, int seconds) throws Exception {
        Game.set(p, "timeTollgate", seconds);
        return (Integer) call("tollgateScore", pass);
    }

    @Test
    public void levelScoreComesFromTheSecondsLeft() throws Exception {
        // Both values fit 20 + 5 × level: level 0 allows 20 s and level 24 allows 140 s.
        assertEquals(20, call("appointSecond", 0));
        assertEquals(140, call("appointSecond", 24));
        // At level 0, 12 s used leaves 8 s, which scores getScore(8). At level 10 the allowance is
        // 70 s, so 0 s used leaves 70 s, scored as 50. Exactly 20 s scores 0, and 30 s loses a
        // hundredth of getScore(10).
        assertEquals(p.getScore(8), score(0, 12));
        assertEquals("capped at 50 seconds", p.getScore(50), score(10, 0));
        assertEquals(0, score(0, 20));
        assertEquals("overtime loses a hundredth", -p.getScore(10) / 100, score(0, 30));
    }

    @Test
    public void bottomBallsSpawnOneAtATimeAndAFullRowFliesUp() throws Exception {
        Ball[] bottom = (Ball[]) Game.get(p, "bottomBall");
        // At level 5 the wait is 100 - 15 = 85 ticks: a counter of 84 spawns nothing, 85 spawns
        // one ball and resets the counter to 0.
        Game.set(p, "passNum", (byte) 5);
        Game.set(p, "calculagraph", (byte) 84);
        call("addBottomBall");
        assertNull("waits 100 - 3 * level ticks", bottom[0]);
        Game.set(p, "calculagraph", (byte) 85);
        call("addBottomBall");
        assertNotNull(bottom[0]);
        assertNull(bottom[1]);
        assertEquals(0, ((Number) Game.get(p, "calculagraph")).intValue());
        byte t = bottom[0].type;
        // A spawned ball is either a plain colour (0..7) or a special type (10..17).
        assertTrue(t >= 0 && t < 8 || t >= 10 && t < 18);
        // Six more spawns fill all seven slots, which starts the row flying up; a further call
        // spawns nothing while it flies.
        for (int i = 1; i < 7; i++) call("setBottomBall");
        assertTrue((Boolean) Game.get(p, "isUPmove"));
        assertTrue(bottom[6].isUpMove);
        call("setBottomBall");
        assertFalse("no spawn while the row flies", bottom[0] == null);
        // A ball is put in the top row so the flying row has something to join; the loop then
        // steps up to 100 ticks until the bottom slots are empty.
        p.map[0][3] = 1;
        p.init();
        for (int k = 0; k < 100 && !(Boolean) call("checkBottomBallEmpty"); k++) {
            call("bottomBallMove");
            call("bottomBallCollide");
        }
        assertFalse((Boolean) Game.get(p, "isUPmove"));
        int onBoard = 0;
        for (int i = 0; i < p.row; i++) for (int j = 0; j < p.col; j++) if (p.map[i][j] >= 0) onBoard++;
        assertTrue("the row joined the board", onBoard > 1);
        for (byte saved : (byte[]) Game.get(p, "bottomMap")) assertEquals("a merged ball is no longer saved", -1, saved);
    }

    @Test
    public void levelEndsWhenTheTopRowIsClearAndShotsCountFromLevelNine() throws Exception {
        // Level completion needs tollgateStart set and an empty top row. The first success clears
        // cBall and turns on the time display, and a repeated check reports false.
        p.map[1][2] = 3;
        p.init();
        Game.set(p, "tollgateStart", true);
        p.map[0][4] = 2;
        p.init();
        assertFalse((Boolean) call("checkAchieve"));
        p.map[0][4] = -1;
        p.ball[0][4] = null;
        assertTrue((Boolean) call("checkAchieve"));
        assertNull(p.cBall);
        assertTrue((Boolean) Game.get(p, "drawTime"));
        assertFalse("only once", (Boolean) call("checkAchieve"));

        // Shots are not counted at level 0 but are counted at passNum 8. At level 25 the push
        // needs 8 shots, so 7 shots change nothing, and at 8 the board moves down a row and the
        // count resets.
        p.addFiretimes();
        assertEquals(0, p.fireTimes);
        Game.set(p, "passNum", (byte) 8);
        p.addFiretimes();
        assertEquals(1, p.fireTimes);
        Game.set(p, "passNum", (byte) 25);
        p.fireTimes = 7;
        p.afreshRow();
        assertEquals(8, p.appointTimes);
        assertEquals(7, p.fireTimes);
        p.fireTimes = 8;
        p.afreshRow();
        assertEquals("the board pushed down", 0, p.fireTimes);
        assertEquals(3, p.map[2][2]);
    }

    @Test
    public void levelFieldsSurviveSaveAndLoad() throws Exception {
        // Saves level fields under key "RulesPass" in slot 2 and reads them into a new PassMode.
        // Empty bottom cells come back as -1 with no Ball object.
        call("setBottomBallToNull");
        Game.set(p, "passNum", (byte) 7);
        Game.set(p, "calculagraph", (byte) 33);
        byte[] bottom = (byte[]) Game.get(p, "bottomMap");
        bottom[0] = 5;
        bottom[2] = 14;
        p.saveFlag = 2;
        call("passModeSave", "RulesPass");
        PassMode back = new PassMode();
        back.saveFlag = 2;
        Game.call(back, "passModeRead", "RulesPass");
        assertEquals(7, ((Number) Game.get(back, "passNum")).intValue());
        assertEquals(33, ((Number) Game.get(back, "calculagraph")).intValue());
        byte[] read = (byte[]) Game.get(back, "bottomMap");
        assertEquals(5, read[0]);
        assertEquals(-1, read[1]);
        assertEquals(14, ((Ball[]) Game.get(back, "bottomBall"))[2].type);
        assertNull(((Ball[]) Game.get(back, "bottomBall"))[1]);
    }
}
