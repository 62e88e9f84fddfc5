/*
 * Drives level mode in the running MIDlet in name order; each test depends on the state the
 * previous one left. d saves, exits and continues, replacing map. e finishes the last level from
 * the level reached by then.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The level mode through the running MIDlet, entered behind the purchase check. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest {
    static Map map;

    @BeforeClass
    public static void start() throws Exception {
        Game.menuList();
        map = Game.play(1, 0);
    }

    /**
     * Reads a private numeric field of the current game as an int.
     */
    static int get(String field) throws Exception {
        return ((Number) Game.get(map, field)).intValue();
    }

    @Test
    public void a_newGameMovesTheLabelBuildsTheLevelAndRunsItsTimer() throws Exception {
        assertTrue(map instanceof PassMode);
        assertEquals(0, get("passNum"));
        // Level 0 deals three filled rows, so row 1 has gaps (cell 0 empty).
        assertEquals(3, Game.filledRows(map));
        assertEquals(-1, map.map[1][0]);
        // The level label moves until it stops at (17, 6), and tempTime counts up while the level
        // runs.
        Game.waitFor("the label in its corner", () -> get("dtX") == 17 && get("dtY") == 6);
        int t = get("tempTime");
        Game.waitFor("the level timer", () -> get("tempTime") > t);
    }

    @Test
    public void b_bottomRowFillsABallAtATimeThenFliesUp() throws Exception {
        Game.serially(() -> {
            try {
                // Setting the bottom-row counter close to its wait makes the next game ticks spawn
                // a ball, without waiting the full delay.
                Game.set(map, "calculagraph", (byte) 99);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Game.waitFor("a bottom ball", () -> ((Ball[]) Game.get(map, "bottomBall"))[0] != null);
        assertNull(((Ball[]) Game.get(map, "bottomBall"))[1]);
        Game.serially(() -> {
            try {
                byte[] bottom = (byte[]) Game.get(map, "bottomMap");
                Ball[] balls = (Ball[]) Game.get(map, "bottomBall");
                // Slots 1..5 get colour 2 and initAllBottomBall builds their balls; the next spawn
                // then completes the row, which flies up and merges, leaving every slot empty.
                for (int i = 1; i < 6; i++) bottom[i] = 2;
                Game.call(map, "initAllBottomBall");
                Game.set(map, "calculagraph", (byte) 99);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Game.waitFor("the full row flying up", () -> (Boolean) Game.get(map, "isUPmove"));
        Game.waitFor("the row merged into the board", () -> !(Boolean) Game.get(map, "isUPmove"));
        for (Ball b : (Ball[]) Game.get(map, "bottomBall")) assertNull(b);
    }

    @Test
    public void c_clearingTheTopRowEndsTheLevelAndStartsTheNext() throws Exception {
        // Emptying the top row on the event queue completes the level. Once skip is set,
        // confirming adds tempScore into currentScore and level 1 deals three rows.
        Game.serially(() -> {
            for (int j = 0; j < map.col; j++) {
                map.map[0][j] = -1;
                map.ball[0][j] = null;
            }
        });
        Game.waitFor("the level's time and score", () -> (Boolean) Game.get(map, "skip"));
        int before = map.currentScore + map.addScore + get("tempScore");
        Game.press(-5);
        assertEquals(before, map.currentScore);
        Game.waitFor("the next level", () -> get("passNum") == 1 && map.cBall != null && MyCanvas.keyboardLock);
        assertEquals(3, Game.filledRows(map));
    }

    @Test
    public void d_continueRestoresBoardLevelBottomBallsAndTimers() throws Exception {
        // Fills two bottom slots and sets the counter to 42, then saves through menu entry 2. It
        // then exits to the main menu and continues (choice 1), and checks that the level, the
        // board, the bottom row, the counter and the label position all come back.
        Game.serially(() -> {
            try {
                byte[] bottom = (byte[]) Game.get(map, "bottomMap");
                bottom[0] = 4;
                bottom[1] = 12;
                Game.call(map, "initAllBottomBall");
                Game.set(map, "calculagraph", (byte) 42);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Game.inGameMenu(map, 2);
        Game.press(-5);
        byte[] row0 = map.map[0].clone();
        Game.waitFor("the confirmation to close", () -> map.insMenu == null);
        Game.exitToMenu(map);
        map = Game.play(1, 1);
        assertEquals(1, get("passNum"));
        assertArrayEquals(row0, map.map[0]);
        assertEquals(42, get("calculagraph"));
        byte[] bottom = (byte[]) Game.get(map, "bottomMap");
        assertEquals(4, bottom[0]);
        assertEquals(12, bottom[1]);
        assertEquals(12, ((Ball[]) Game.get(map, "bottomBall"))[1].type);
        assertEquals(17, get("dtX"));
    }

    @Test
    public void e_afterTheLastLevelTheWinLeadsToNameEntryOnTheLevelBoard() throws Exception {
        Game.serially(() -> {
            try {
                // passNum 25 with an empty top row ends the final level; passWin becomes true
                // after the tally, and the name is entered on the "PassPHB" board.
                Game.set(map, "passNum", (byte) 25);
                map.currentScore = 3000;
                for (int j = 0; j < map.col; j++) {
                    map.map[0][j] = -1;
                    map.ball[0][j] = null;
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Game.waitFor("the win after the whole tally", () -> map.passWin());
        Game.press(-5);
        Game.waitFor("the name box", () -> MyCanvas.flowState == MyCanvas.flowRun && map.in != null && map.lines != null);
        assertEquals("PassPHB", map.Paihangbang);
        Game.press(55);
        Game.press(-6);
        Game.waitFor("the level board", () -> MyCanvas.flowState == MyCanvas.flowRun && map.in.isPaihangbang && map.nameAndScore != null);
        // One key press gives the name code "15", which the board stores at column 0.
        assertEquals("15", map.nameAndScore[0][0]);
    }
}
