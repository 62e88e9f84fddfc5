/*
 * Checks Map's rules of play on a fresh SutraMode for each test, without the game loop. lay writes
 * board codes into map and calls init to build the Ball objects. shoot places a ball and resolves
 * its match as a landed shot. fire sets up a moving shot for cBall_Move and cBallCollide. The main
 * menu is reached once per class before any board is built.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of play in Map, on a board the test lays out. */
public class MapRulesTest {
    static SutraMode m;

    @BeforeClass
    public static void start() throws Exception {
        Game.toMenu(-7);
    }

    @Before
    public void board() {
        // variableDefault resets the game fields each test touches, such as the score, the shot
        // counters and the cheat state.
        m = new SutraMode();
        m.variableDefault();
    }

    /** Lays rows out from strings, '.' for an empty cell, digits for colours, a-h for 10..17. */
    static void lay(String... rows) {
        // Only the first 8 characters of each string are read. For example, "1a.." sets codes 1,
        // 10, -1, -1; rows that are not given keep their earlier values.
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < 8; j++) {
                char c = rows[i].charAt(j);
                m.map[i][j] = (byte) (c == '.' ? -1 : c >= 'a' ? c - 'a' + 10 : c - '0');
            }
        }
        m.init();
    }

    /**
     * rejoin puts the ball into the cell, and cBallcollided then resolves matches and drops as it
     * does for a landed shot.
     */
    static Ball shoot(int type, int row, int col) {
        Ball b = new Ball();
        b.setType((byte) type);
        m.rejoin(b, row, col);
        m.cBallcollided(row, col);
        return b;
    }

    @Test
    public void threeOfAColourExplodeAndScoreTwoStay() {
        lay("00......", "........");
        shoot(0, 0, 2);
        for (int j = 0; j < 3; j++) {
            assertTrue(m.ball[0][j].isBomb);
            assertEquals(-1, m.map[0][j]);
        }
        // Three balls score 42, which is getScore(3). A colour-3 shot next to two colour-2 balls
        // matches nothing, and the checked ball's sameness is reset to NOT_JUDGE.
        assertEquals(42, m.addScore);
        m.addScore = 0;
        lay("22......", "........");
        shoot(3, 0, 2);
        assertFalse(m.ball[0][0].isBomb);
        assertEquals(3, m.map[0][2]);
        assertEquals(Ball.NOT_JUDGE, m.ball[0][0].sameness);
        assertEquals(0, m.addScore);
    }

    @Test
    public void ballsNoLongerHangingFromTheTopDropAndScore() {
        // Clearing row 0 columns 0..2 leaves (1,1) and (2,2) unsupported, so they drop. Up to 200
        // ballMove ticks take the dropped ball off the board.
        lay("00......", ".5......", "..6.....");
        shoot(0, 0, 2);
        assertTrue(m.ball[1][1].isDrop);
        assertTrue(m.ball[2][2].isDrop);
        assertEquals(-1, m.map[2][2]);
        assertEquals(m.getScore(3) + m.getScore(2 + 5), m.addScore);
        for (int k = 0; k < 200 && m.ball[2][2] != null; k++) m.ballMove();
        assertNull("a dropped ball leaves the board", m.ball[2][2]);
    }

    @Test
    public void crumpBlastsItsNeighboursAndChoiceClearsAColour() {
        // A crump ball at (1,1) blasts its neighbours (0,0), (0,1) and (1,2) but not (0,2), and
        // (2,2) drops once cut off from the top.
        lay("1234....", ".a5.....", "..3.....");
        m.crump(m.ball[1][1]);
        assertTrue(m.ball[0][0].isBomb && m.ball[0][1].isBomb && m.ball[1][2].isBomb);
        assertFalse(m.ball[0][2].isBomb);
        assertTrue("cut off from the top", m.ball[2][2].isDrop);
        lay("3133....", ".3......", "........");
        m.addScore = 0;
        // Choice on a colour-3 ball clears all four colour-3 balls at (0,0), (0,2), (0,3) and
        // (1,1), scoring 4 × getScore(5); the colour-1 ball stays.
        m.choice(m.ball[0][0]);
        assertTrue(m.ball[0][2].isBomb && m.ball[1][1].isBomb);
        assertFalse(m.ball[0][1].isBomb);
        assertEquals(4 * m.getScore(5), m.addScore);
    }

    @Test
    public void specialBallsInAMatchFlyToTheLauncherAndActThere() {
        // A full row of type 13 plus colour 0 counts as 2 types, so a special ball counts under
        // its colour.
        lay("dddddddd", ".0......");
        m.statisticType();
        assertEquals("special balls count by their colour", 2, m.getTypeNum());
        // A colour-3 shot matches the special ball at (0,1), which is not exploded but flies to
        // the launcher; there it becomes the shot, type 13.
        lay("3d......", "........");
        shoot(3, 0, 2);
        Ball thru = m.ball[0][1];
        assertFalse("a special ball is not exploded", thru.isBomb);
        assertTrue(thru.parabolaToCenter);
        assertTrue(m.mBallFire);
        m.cBall = null;
        for (int k = 0; k < 500 && m.ball[0][1] != null; k++) m.ballMove();
        assertNull(m.ball[0][1]);
        assertEquals("the shot becomes the special ball", 13, m.cBall.type);
        assertFalse(m.mBallFire);

        lay("12......", "........");
        Ball b = new Ball();
        b.setRowCol(0, 5);
        b.setType(m.AIM_AT);
        byte aim = m.AIM_AT_Num;
        // AIM_AT adds 5 to AIM_AT_Num. DOUBLE doubles scoring, so getScore(3) goes from 42 to 84
        // and doubleNum becomes 2. BEATBACK allows one enforceBack, which lifts the board a row; a
        // second call does nothing.
        m.toCenterEvent(b);
        assertEquals(aim + 5, m.AIM_AT_Num);
        b.setType(m.DOUBLE);
        m.toCenterEvent(b);
        assertEquals(84, m.getScore(3));
        assertEquals(2, m.doubleNum);
        b.setType(m.BEATBACK);
        m.toCenterEvent(b);
        lay("12......", "34......");
        m.enforceBack();
        assertEquals("the board moves up a row", 3, m.map[0][0]);
        assertEquals(-1, m.map[1][0]);
        m.enforceBack();
        assertEquals("one shift per BEATBACK", 3, m.map[0][0]);
    }

    /**
     * Puts a moving shot at (x, y) that rises 80 per tick with the given sideways speed.
     */
    static void fire(int type, int x, int y, int speedX) {
        m.cBall = new Ball();
        m.cBall.setType((byte) type);
        m.cBall.setPosition(x, y);
        m.cBall.setSpeed(speedX, -80);
        m.mBallFire = true;
    }

    @Test
    public void shotsSettleInsideTheGridAndSpecialShotsActWhereTheyHit() throws Exception {
        // A crump shot landing at column 0 of an odd row is moved to column 1 and explodes there.
        lay("1.......", "........");
        m.nextStep = 60;
        fire(m.CRUMP, 0, 120, 10);
        assertTrue("column 0 of an odd row moves to column 1", m.cBallCollide());
        assertTrue(m.ball[1][1].isBomb);

        // A choice shot clears the colour-3 balls at columns 1 and 3 and is not stored on the
        // board (row 13 stays empty); the next ball, colour 2, moves into the launcher.
        lay("1313....", "........");
        m.resetNextBall(2);
        fire(m.CHOICE, 140, 40, 0);
        m.cBall_Move();
        assertTrue(m.ball[0][1].isBomb && m.ball[0][3].isBomb);
        assertEquals("the next ball waits in the launcher", 2, m.cBall.type);
        assertFalse(m.mBallFire);
        for (int j = 0; j < 8; j++) assertEquals(-1, m.map[13][j]);

        lay("1......1", "........");
        Ball b = new Ball();
        b.setPosition(980, -10);
        // A hit next to the taken corner cell (0,7) resolves to column 7, row 1, inside the grid.
        assertArrayEquals("the taken corner cell moves down, not off the grid", new int[] {7, 1}, m.getCollidePosition(m.ball[0][7], b, -1));

        lay("12......", "........");
        Ball path = (Ball) Game.get(m, "pathBall");
        path.setType(m.HITCH);
        path.setPosition(140, 0);
        // The aiming path of a hitch shot stops at the ball at (0,1), and the aim marker xy is set
        // to column 1, row 0.
        assertTrue((Boolean) Game.call(m, "fireBallPathCollide"));
        assertArrayEquals("the aim marker sits on the ball to pull", new int[] {1, 0}, (int[]) Game.get(m, "xy"));
    }

    @Test
    public void changeRecoloursThruKnocksOutHitchPullsIn() {
        lay("1234....", ".c56....");
        // A change ball at (1,1) recolours itself and its neighbours (0,0), (0,1) and (1,2) to one
        // colour in 0..7; (0,2) is not a neighbour and keeps colour 3.
        m.isChange(m.ball[1][1]);
        byte c = m.map[1][1];
        assertTrue(c >= 0 && c < 8);
        assertEquals(c, m.map[0][0]);
        assertEquals(c, m.map[0][1]);
        assertEquals(c, m.map[1][2]);
        assertEquals(3, m.map[0][2]);

        lay("1234....", "........");
        m.cBall = new Ball();
        m.cBall.setType(m.THRU);
        m.cBall.setPosition(0, 500);
        m.addScore = 0;
        // A thru shot knocks (0,3) off the board for 250 points and sends it falling to the
        // bottom.
        m.parabolaThru(m.ball[0][3]);
        assertEquals(-1, m.map[0][3]);
        assertEquals(250, m.addScore);
        assertTrue(m.ball[0][3].parabolaToBottom);

        lay("1234....", "........");
        m.cBall = null;
        // Hitch pulls the ball at (0,2) to the launcher, where it becomes the shot with its colour
        // 3.
        m.hitch(m.ball[0][2]);
        assertEquals(-1, m.map[0][2]);
        for (int k = 0; k < 500 && m.ball[0][2] != null; k++) m.ballMove();
        assertNull(m.ball[0][2]);
        assertEquals(3, m.cBall.type);
    }

    @Test
    public void shotsPushTheBoardDownAndRowTwelveEndsTheGame() {
        lay("12345670", ".1111111");
        // One shot before the push, ballSwag shakes the board. At appointTimes, afreshRow moves
        // every row down, resets fireTimes and flips singleOrDouble to 1. The new top row starts
        // with an empty cell.
        m.fireTimes = (byte) (m.appointTimes - 1);
        m.ballSwag();
        m.ballSwag();
        assertTrue("the board shakes as a warning", m.swagX != 0 || m.frequency == 1);
        m.fireTimes = m.appointTimes;
        m.afreshRow();
        assertEquals(1, m.map[1][0]);
        assertEquals(7, m.map[1][6]);
        assertEquals(0, m.fireTimes);
        assertEquals(1, m.singleOrDouble);
        assertEquals(-1, m.map[0][0]);
        assertTrue(m.map[0][1] >= 0);
        assertFalse(m.gameDie);

        // A ball in row 12 ends the game unless it is exploding. setBallGrayDie greys one row per
        // call, so isDieAllGray becomes true after exactly row calls.
        m.map[12][3] = 2;
        m.ball[12][3] = new Ball();
        m.ball[12][3].isBomb = true;
        m.checkDie();
        assertFalse("an exploding ball does not end it", m.gameDie);
        m.ball[12][3].isBomb = false;
        m.checkDie();
        assertTrue(m.gameDie);
        for (int k = 0; k < m.row; k++) {
            assertFalse(m.isDieAllGray);
            m.setBallGrayDie();
        }
        assertTrue(m.isDieAllGray);
        assertTrue(m.ball[0][1].grayDie);
    }

    @Test
    public void saveAndLoadRoundTripTheBoard() {
        // Saves slot 2 under key "RulesMap"; reading slot 1 of the same key finds nothing and
        // returns false. The board, the special ball, the empty cell, the scores, the counters and
        // the launcher balls all come back.
        lay("1234567.", ".a111111", "22......");
        m.initMoveBall(5);
        m.resetNextBall(6);
        m.currentScore = 1234;
        m.addScore = 56;
        m.fireTimes = 7;
        m.singleOrDouble = 0;
        m.doubleNum = 4;
        m.saveFlag = 2;
        m.saveMap("RulesMap");
        SutraMode back = new SutraMode();
        back.saveFlag = 1;
        assertFalse("an empty slot", back.readMap("RulesMap"));
        back.saveFlag = 2;
        assertTrue(back.readMap("RulesMap"));
        for (int i = 0; i < m.row; i++) assertArrayEquals(m.map[i], back.map[i]);
        assertEquals(10, back.ball[1][1].type);
        assertNull(back.ball[1][0]);
        assertEquals(1234, back.currentScore);
        assertEquals(56, back.addScore);
        assertEquals(7, back.fireTimes);
        assertEquals(4, back.doubleNum);
        assertEquals(5, back.cBall.type);
        assertEquals(6, back.nextBall.type);
    }

    @Test
    public void nameCodesAreTwoDigitsAndEmptySlotsAreSkipped() {
        m.in = m.new ImportName();
        // Each code prints as two digits and -1 slots are skipped: 7, 20, 55 gives "072055", and 3
        // slots hold a digit.
        m.in.nameValue = new byte[] {7, 20, -1, 55, -1};
        assertEquals("072055", m.in.translateNameCode());
        assertEquals(3, m.in.checkHaveNum());
    }

    @Test
    public void cheatToggleNeedsOneOneZeroInARow() {
        // Key 50 breaks the sequence 49, 50, 49, 48, so cheat stays off; 49, 49, 48 in a row turns
        // it on.
        m.checkCheat(49);
        m.checkCheat(50);
        m.checkCheat(49);
        m.checkCheat(48);
        assertFalse(m.cheat);
        m.checkCheat(49);
        m.checkCheat(49);
        m.checkCheat(48);
        assertTrue(m.cheat);
    }
}
