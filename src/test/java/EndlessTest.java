import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The endless mode through the running MIDlet, entered behind the purchase check. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndlessTest {
    /**
     * The game under test; h replaces it with the game loaded through "continue".
     */
    static Map map;
    /**
     * Copy of board row 0 taken just before the load in e, which h compares with the continued
     * game.
     */
    static byte[] saved;

    @BeforeClass
    public static void start() throws Exception {
        Game.menuList();
        map = Game.play(0, 0);
    }

    @Test
    public void a_newGameDealsFiveRowsThenTheLauncherBalls() throws Exception {
        // A new endless game deals five filled rows, so the cell in row 5 is still empty (-1).
        assertTrue(map instanceof SutraMode);
        assertEquals(5, Game.filledRows(map));
        assertEquals(-1, map.map[5][3]);
        assertEquals(Audio.BACKGROUND, ThisMIDlet.tm.ic.audio.music);
        assertNotNull(ThisMIDlet.tm.ic.audio.player);
    }

    @Test
    public void b_aimTurnsWithinBoundsFiresSwapsAndResets() throws Exception {
        // Holding the key keeps the aim turning, with nextSleep growing, until nextStep reaches
        // its bound of 20; releasing the key resets nextSleep to 2.
        Game.down(-4);
        Game.waitFor("the aim at its right bound", () -> map.nextStep == 20);
        assertTrue(map.nextSleep > 2);
        Game.up(-4);
        assertEquals(2, map.nextSleep);
        Game.down(-3);
        Game.waitFor("the aim at its left bound", () -> map.nextStep == 159);
        Game.up(-3);
        // The 2 number key (code 50) centres the aim at 90, and the 0 key (code 48) swaps the
        // launcher ball with the next one.
        Game.press(50);
        assertEquals(90, map.nextStep);
        byte current = map.cBall.type, next = map.nextBall.type;
        Game.press(48);
        assertEquals(next, map.cBall.type);
        assertEquals(current, map.nextBall.type);
        Ball shot = map.cBall;
        Game.press(-5);
        assertTrue(map.mBallFire);
        assertEquals(1, map.fireTimes);
        // The shot either takes its cell on the board or is marked as exploding, which happens
        // when it completes a match.
        Game.waitFor("the shot to land", () -> map.cBall != shot && !map.mBallFire);
        assertTrue("the shot joins the board or explodes", map.ball[shot.row][shot.col] == shot || shot.isBomb);
    }

    @Test
    public void c_cheatTurnsTheShotIntoSpecialBalls() throws Exception {
        // The number keys 1, 1, 0 (codes 49, 49, 48) toggle cheat mode. While it is on, keys 4 and
        // 8 set the shot to types 13 and 17, and a second 1, 1, 0 turns it off.
        Game.press(49);
        Game.press(49);
        Game.press(48);
        assertTrue(map.cheat);
        Game.press(52);
        assertEquals(13, map.cBall.type);
        Game.press(56);
        assertEquals(17, map.cBall.type);
        Game.press(49);
        Game.press(49);
        Game.press(48);
        assertFalse(map.cheat);
    }

    @Test
    public void d_inGameMenuPagesReturnToIt() throws Exception {
        Game.press(-7);
        assertTrue(map.isPause);
        // Entries 4 and 5 each open a page, and the back key returns to the menu (isOption -1).
        // Entry 6 loads the endless leaderboard, stored under "SutraPHB", and entry 0 closes the
        // menu and unpauses.
        Game.inGameMenu(map, 4);
        assertEquals(Map.InsideMenu.gameHelp, map.insMenu.isOption);
        Game.press(-7);
        assertEquals(-1, map.insMenu.isOption);
        Game.inGameMenu(map, 5);
        Game.press(-7);
        assertEquals(-1, map.insMenu.isOption);
        Game.inGameMenu(map, 6);
        Game.waitFor("the leaderboard", () -> MyCanvas.flowState == MyCanvas.flowRun && map.nameAndScore != null);
        assertEquals("SutraPHB", map.Paihangbang);
        Game.press(-7);
        assertEquals(-1, map.insMenu.isOption);
        Game.inGameMenu(map, 0);
        assertNull(map.insMenu);
        assertFalse(map.isPause);
    }

    @Test
    public void e_saveShowsTheSlotTimeAndLoadRestoresTheBoard() throws Exception {
        Game.inGameMenu(map, 2);
        Game.press(-2);
        Game.press(-5);
        Game.waitFor("the confirmation to close", () -> map.insMenu == null && !map.isPause);
        Game.inGameMenu(map, 2);
        // Only the second save slot gets a time, so the save went to slot index 1 and slot 0 stays
        // empty.
        assertTrue("the slot shows its time", map.saveTime[1] > 0);
        assertEquals(0, map.saveTime[0]);
        Game.press(-7);
        assertEquals(-1, map.insMenu.isOption);
        Game.press(-7);
        byte[] row0 = map.map[0].clone();
        saved = row0;
        int score = map.currentScore + map.addScore;
        // The board is changed inside the event queue, so the game loop never sees a half-made
        // change. The load below must undo it.
        Game.serially(() -> {
            map.map[0][0] = -1;
            map.ball[0][0] = null;
            map.currentScore += 1000;
        });
        Game.inGameMenu(map, 3);
        Game.press(-2);
        Game.press(-5);
        assertNull(map.insMenu);
        assertArrayEquals(row0, map.map[0]);
        // The score is compared as currentScore + addScore, the same sum taken before the change.
        assertEquals(score, map.currentScore + map.addScore);
    }

    @Test
    public void f_restartExplodesTheBoardAndDealsANewGame() throws Exception {
        // Restart first sets afreshBomb, then passes through initAfreshGame, and then deals a
        // fresh five-row board with the score back at 0.
        Game.inGameMenu(map, 1);
        assertTrue(map.afreshBomb);
        Game.waitFor("the sweep", () -> map.initAfreshGame);
        Game.waitFor("a new deal", () -> !map.initAfreshGame && map.cBall != null && MyCanvas.keyboardLock);
        assertEquals(5, Game.filledRows(map));
        assertEquals(0, map.currentScore);
    }

    @Test
    public void g_gameOverNameEntrySavesTheNameOnTheBoard() throws Exception {
        // A ball in row 12 plus checkDie ends the game; the score of 5000 then ranks first on the
        // name box.
        Game.serially(() -> {
            map.currentScore = 5000;
            map.map[12][2] = 3;
            map.ball[12][2] = new Ball();
            map.ball[12][2].setRowCol(12, 2);
            map.checkDie();
        });
        assertTrue(map.gameDie);
        Game.waitFor("the grey sweep", () -> map.isDieAllGray);
        Game.press(-5);
        Game.waitFor("the name box", () -> MyCanvas.flowState == MyCanvas.flowRun && map.in != null && map.lines != null);
        assertTrue(map.lines[0], map.lines[0].contains("第1名"));
        // Confirming with no digits entered is refused. The key presses that follow build a
        // two-digit-per-character code: "0104", then the back key drops a character to leave "01",
        // then "0106".
        Game.press(-6);
        assertFalse("an empty name is refused", map.in.isPaihangbang);
        Game.press(50);
        Game.press(50);
        Game.down(51);
        Game.press(-4);
        Game.up(51);
        assertEquals("0104", map.in.translateNameCode());
        Game.press(-7);
        assertEquals("01", map.in.translateNameCode());
        Game.press(52);
        assertEquals("0106", map.in.translateNameCode());
        Game.press(-6);
        Game.waitFor("the board", () -> MyCanvas.flowState == MyCanvas.flowRun && map.in.isPaihangbang && map.nameAndScore != null);
        // Column 0 of the board holds the new entry, name "0106" with score 5000; the next entry
        // has score "999".
        assertEquals("0106", map.nameAndScore[0][0]);
        assertEquals("5000", map.nameAndScore[1][0]);
        assertEquals("999", map.nameAndScore[1][1]);
        Game.press(-7);
        Game.waitFor("the main menu", () -> MyCanvas.flowState == MyCanvas.flowMenu && ThisMIDlet.tm.ic.map == null);
        assertEquals(Audio.THEME, ThisMIDlet.tm.ic.audio.music);
    }

    @Test
    public void h_continueLoadsTheLatestSave() throws Exception {
        // After g the game is back at the main menu, so the list is reopened before "continue"
        // (choice 1) loads the latest save.
        Menu m = ThisMIDlet.tm.ic.menu;
        Game.waitFor("the spinning ring", () -> (Byte) Game.get(m, "menuState") == 1);
        Game.press(-2);
        Game.waitFor("the list", () -> (Byte) Game.get(m, "menuState") == 2 && m.checkCoordinate());
        map = Game.play(0, 1);
        assertEquals(1, map.saveFlag);
        assertArrayEquals(saved, map.map[0]);
        assertNotNull(map.cBall);
    }

    @Test
    public void i_musicStopsWhileHidden() throws Exception {
        Player p = ThisMIDlet.tm.ic.audio.player;
        // Hiding the canvas stops the player; showing it again must start the current player,
        // which is read again from audio.
        Game.serially(() -> ThisMIDlet.tm.ic.hideNotify());
        assertNotEquals(Player.STARTED, p.getState());
        Game.serially(() -> ThisMIDlet.tm.ic.showNotify());
        assertEquals(Player.STARTED, ThisMIDlet.tm.ic.audio.player.getState());
    }
}
