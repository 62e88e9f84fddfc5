/*
 * Calls Menu's text wrapping and leaderboard store directly on a Menu built over the started
 * canvas, with no key presses.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules under the menu pages: line wrapping of getAllLines and the leaderboard's store. */
public class PactakeRulesTest {
    static Menu p;
    static Font font = Font.getDefaultFont();

    @BeforeClass
    public static void start() throws Exception {
        Game.start();
        p = new Menu(ThisMIDlet.tm.ic);
    }

    @Test
    public void getAllLinesDropsTheByteOrderMarkAndBlankParagraphs() {
        // The leading byte-order mark is removed and the empty line between paragraphs yields no
        // entry; a missing final line break changes nothing.
        assertArrayEquals(new String[] {"ab", "cd"}, p.getAllLines("\uFEFFab\r\n\r\ncd\r\n", 200, font));
        assertArrayEquals(new String[] {"ab", "cd"}, p.getAllLines("\uFEFFab\r\ncd", 200, font));
    }

    @Test
    public void getAllLinesWrapsAParagraphToTheWidth() {
        String para = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十";
        // The width fits exactly seven of these characters, so the 30-character paragraph breaks
        // into lines of seven, with no character lost or reordered.
        int width = font.stringWidth("一二三四五六七");
        String[] lines = p.getAllLines("\uFEFF" + para + "\r\n", width, font);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], font.stringWidth(lines[i]) <= width);
            joined.append(lines[i]);
        }
        assertTrue(lines.length >= 4);
        assertEquals(7, lines[0].length());
        assertEquals(para, joined.toString());
    }

    @Test
    public void leaderboardSeedsTenDescendingEntriesAndSortsANewScoreIn() {
        p.saveCompositor("RulesPHB", null, null);
        String[][] seeded = p.readCompositor("RulesPHB");
        assertEquals(10, seeded[0].length);
        for (int i = 0; i < 10; i++) {
            // Seeded row i has score iii counted down from 999 and name 580i0i0i58i, so row 3
            // holds 666 and 58030303583.
            assertEquals("" + (9 - i) + (9 - i) + (9 - i), seeded[1][i]);
            assertEquals("580" + i + "0" + i + "0" + i + "58" + i, seeded[0][i]);
        }
        // The new 555 lands after the seeded 555, at index 5, so ties keep the older entry first;
        // lower rows shift down and 000 falls off, leaving 111 last.
        p.saveCompositor("RulesPHB", "0102", "555");
        String[][] after = p.readCompositor("RulesPHB");
        assertEquals(10, after[1].length);
        assertEquals("666", after[1][3]);
        assertEquals("555", after[1][4]);
        assertEquals("555", after[1][5]);
        assertEquals("0102", after[0][5]);
        assertEquals("111", after[1][9]);
        // 1000 goes to the top, so scores are ordered as numbers (as text it would sort below
        // 999), and 111 drops out, leaving 222 last.
        p.saveCompositor("RulesPHB", "03", "1000");
        String[][] top = p.readCompositor("RulesPHB");
        assertEquals("1000", top[1][0]);
        assertEquals("03", top[0][0]);
        assertEquals("222", top[1][9]);
    }
}
