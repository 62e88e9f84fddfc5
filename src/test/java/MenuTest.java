/*
 * Drives the running game's menu with key codes and checks its state fields after each press: the
 * scrolling list window, the leaderboard's two boards, the three help pages, the option rows and
 * the about text. All tests share one Menu from the @BeforeClass setup, so each starts by waiting
 * for the list to be at rest and each ends back on the list.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Main menu, leaderboard, help, options and about, through the running MIDlet. */
public class MenuTest {
    /**
     * Shared by every test here, so each test must leave the menu on its list for the next.
     */
    static Menu m;

    @BeforeClass
    public static void open() throws Exception {
        m = Game.menuList();
    }

    /**
     * Blocks until the canvas is in the menu flow with no page open (option -1), since the
     * previous test's exit may not have settled yet.
     */
    static void backToList() throws Exception {
        Game.waitFor("the main menu list", () -> MyCanvas.flowState == MyCanvas.flowMenu && m.option == -1);
    }

    @Test
    public void upAndDownMoveInAFiveRowWindowAndWrap() throws Exception {
        backToList();
        while (m.isFlag != 0) Game.press(-2);
        // From row 0, key -1 wraps to the last row, 7, which puts the window at start 3 with the
        // cursor 4 rows in, so rows 3 to 7 are shown.
        Game.press(-1);
        assertEquals(7, m.isFlag);
        assertEquals((byte) 3, Game.get(m, "sSStart"));
        assertEquals((byte) 4, Game.get(m, "sSNum"));
        Game.press(-2);
        assertEquals(0, m.isFlag);
        assertEquals((byte) 0, Game.get(m, "sSStart"));
        assertEquals((byte) 0, Game.get(m, "sSNum"));
        // Each forward step keeps isFlag = sSStart + sSNum with sSNum capped at 4: at i = 6 the
        // start is 2 and the offset 4, so the window scrolls only once the cursor passes the fifth
        // row.
        for (int i = 1; i < 8; i++) {
            Game.press(-2);
            byte start = (Byte) Game.get(m, "sSStart"), num = (Byte) Game.get(m, "sSNum");
            assertEquals(i, m.isFlag);
            assertEquals(m.isFlag, start + num);
            assertEquals(Math.max(0, i - 4), start);
        }
    }

    @Test
    public void leaderboardIsSeededAndSwitchesBoards() throws Exception {
        backToList();
        // Entry 2 of the list opens the leaderboard on the SutraPHB board, seeded with scores 999
        // down to 000.
        Game.choose(m, 2);
        Game.waitFor("the leaderboard", () -> MyCanvas.flowState == MyCanvas.flowMenu && m.option == m.paihangbang);
        assertEquals("SutraPHB", m.Paihangbang);
        assertEquals(10, m.nameAndScore[1].length);
        assertEquals("999", m.nameAndScore[1][0]);
        assertEquals("000", m.nameAndScore[1][9]);
        // Key -4 moves to PassPHB; a second -4 stays there, so the boards do not wrap, and -3 goes
        // back.
        Game.press(-4);
        assertEquals("PassPHB", m.Paihangbang);
        assertEquals("555", m.nameAndScore[1][4]);
        Game.press(-4);
        assertEquals("PassPHB", m.Paihangbang);
        Game.press(-3);
        assertEquals("SutraPHB", m.Paihangbang);
        // The flow state is read in the same Runnable right after keyPressed returns, to catch the
        // loading state that back passes through before the list returns.
        byte[] seen = new byte[1];
        Game.serially(() -> {
            ThisMIDlet.tm.ic.keyPressed(-7);
            seen[0] = MyCanvas.flowState;
        });
        assertEquals("back through the loading bar", MyCanvas.flowLoading, seen[0]);
        backToList();
    }

    @Test
    public void helpHasThreeWrappingPagesThatScrollAndGoBack() throws Exception {
        backToList();
        // Entry 3 opens help; the wait ends once len, the count of visible lines, is positive and
        // not 9, which the test takes as a painted page.
        Game.choose(m, 3);
        assertEquals(m.gameHelp, m.option);
        Game.waitFor("a painted help page", () -> m.len > 0 && m.len != 9);
        String first = m.lines[0];
        // Key -4 turns the page and wraps after three: 0 to 1, then 2, then back to 0; -3 from
        // page 0 goes to page 2.
        Game.press(-4);
        assertEquals(1, m.helpState);
        Game.press(-4);
        Game.press(-4);
        assertEquals(0, m.helpState);
        Game.press(-3);
        assertEquals(2, m.helpState);
        Game.press(-4);
        assertEquals(first, m.lines[0]);
        // Pressing down more often than there are lines shows step stops at the last full page:
        // with 20 lines and 8 visible it stops at 12, and one -1 then gives 11.
        for (int i = 0; i < m.lines.length + 3; i++) Game.press(-2);
        assertEquals(Math.max(0, m.lines.length - m.len), m.step);
        Game.press(-1);
        assertEquals(Math.max(0, m.lines.length - m.len - 1), m.step);
        // Back (-7) closes help and resets step to 0 for the next page opened.
        Game.press(-7);
        assertEquals(-1, m.option);
        assertEquals(0, m.step);
    }

    @Test
    public void optionsSetVolumeVibrateAndSpeed() throws Exception {
        backToList();
        Audio a = ThisMIDlet.tm.ic.audio;
        Game.choose(m, 4);
        assertEquals(m.soundSet, m.option);
        // Row 0 is volume; -3 lowers it, and within six presses it reaches 0, which closes the
        // audio and drops its player.
        for (int i = 0; i < 6 && a.open; i++) Game.press(-3);
        assertFalse("volume down to 0 turns sound off", a.open);
        assertNull(a.player);
        // One step up from 0 reopens the audio and starts the theme.
        Game.press(-4);
        assertTrue("volume up starts the music", a.open);
        assertNotNull(a.player);
        assertEquals(Audio.THEME, a.music);
        // -2 moves to the vibrate row, where select (-5) flips the setting whichever way it was.
        Game.press(-2);
        boolean vibrate = a.vibrate;
        Game.press(-5);
        assertEquals(!vibrate, a.vibrate);
        Game.press(-2);
        // On the speed row, twelve presses each way pin the static i_sleepSet at its bounds: 20
        // with -3 and -25 with -4.
        for (int i = 0; i < 12; i++) Game.press(-3);
        assertEquals(20, MyCanvas.i_sleepSet);
        for (int i = 0; i < 12; i++) Game.press(-4);
        assertEquals(-25, MyCanvas.i_sleepSet);
        // The third -2 on this page wraps back to row 0.
        Game.press(-2);
        assertEquals(0, m.setFlag);
        Game.press(-7);
        assertEquals(-1, m.option);
        // i_sleepSet is static and outlives this test, so it is put back to 0.
        MyCanvas.i_sleepSet = 0;
    }

    @Test
    public void aboutScrollsNoFurtherThanItsLastFullPage() throws Exception {
        backToList();
        Game.choose(m, 6);
        assertEquals(m.about, m.option);
        // lines is checked before any wait, so choosing the page already fills it, while len needs
        // a paint.
        assertTrue(m.lines[0].startsWith("八彩玲珑泡"));
        Game.waitFor("a painted about page", () -> m.len != 9);
        for (int i = 0; i < m.lines.length + 3; i++) Game.press(-2);
        // Same clamp as help: step ends at lines.length - len, or 0 when the text fits one page.
        assertEquals(Math.max(0, m.lines.length - m.len), m.step);
        Game.press(-7);
        assertEquals(-1, m.option);
    }
}
