/*
 * Handles three screens: a high-score table kept in an RMS record store, an options panel for
 * volume, vibration and game speed, and a paged help text viewer with word wrapping and a scroll
 * bar. Each score record holds two UTF strings, a name code and a score. saveCompositor seeds the
 * store with ten entries and keeps record ids 1..n sorted from highest to lowest, and
 * readCompositor loads them into nameAndScore. openThePaiHangBang must run before drawPaihangbang
 * or getPosition read that array. setFlag is shared between keyOptionSet and drawOptionSet, and
 * createLines must fill lines before drawGamehelp draws them or keyGamehelp bounds step by them.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class Pactake {

    MyCanvas ic;
    // 排行旁
    String[][] nameAndScore = null;// 保存游戏数据 PHB
    /**
     * Name of the record store currently shown; keyPaihangbang switches it between "SutraPHB" and
     * "PassPHB", and drawPaihangbang picks the title row and sign side from it.
     */
    String Paihangbang = "SutraPHB";
    /**
     * Substring that enables the blinking separator in drawPaihangbang; it matches only while
     * "SutraPHB" is shown.
     */
    String mode = "Sutra";

    // --------------- 选项设置 -------------------------
    final byte compositorNum = 10;
    /**
     * Vertical distance in pixels between option rows; the highlight bar and labels step by it,
     * while the speed bar uses a fixed offset of 50, equal to two rows.
     */
    final byte opSpace = 25;
    /**
     * Selected option row, kept in 0..2 by keyOptionSet: 0 volume, 1 vibration, 2 speed.
     */
    byte setFlag;
    Font font = Font.getDefaultFont();
    // --------------- 帮助 ---------------------
    String[] lines;
    /**
     * step is the first visible help line, rowSplace the line pitch, len the number of visible
     * lines and rowWidth the wrap width; drawGamehelp recomputes the last three each frame, while
     * step changes only on keys.
     */
    public int step, rowSplace = 25, len = 9, rowWidth = MyCanvas.screen_w - 25;
    /**
     * Help page index 0..2, selecting which text file createLines loads.
     */
    public byte helpState;

    /**
     * Entries 0..2 are left arrows of growing length and 3..5 the matching right arrows; rlFrame
     * picks one of each.
     */
    private String rl[] = {"<", "<<", "<<<", ">", ">>", ">>>"};
    /**
     * Page indicator position: horizontally centred, 25 pixels above the bottom edge.
     */
    final int rlX = MyCanvas.screen_w >> 1, rlY = MyCanvas.screen_h - 25;
    byte rlFrame = 0;

    public Pactake(MyCanvas ic) {
        this.ic = ic;
    }

    /**
     * Calling saveCompositor with a null entry only creates and seeds the store when it is empty,
     * so the read that follows finds the ten seeded records on first use.
     */
    public void openThePaiHangBang() {
        saveCompositor(this.Paihangbang, null, null);
        this.nameAndScore = this.readCompositor(Paihangbang);
    }

    /**
     * Rank the current score would take: counts the entries it strictly beats and subtracts that
     * from the table size. With seeded scores 999 down to 000 and a current score of 500, five
     * entries (444..000) are beaten, giving 10 - 5 + 1 = 6; with ic.map null nothing is counted
     * and the result is one past the last row.
     */
    public int getPosition() {
        int num = 0;
        if (ic.map != null) {
            for (int i = 0; i < this.nameAndScore[1].length; i++) {
                if (ic.map.currentScore > Integer.parseInt(this.nameAndScore[1][i])) {
                    num++;
                }
            }
        }
        return this.nameAndScore[1].length - num + 1;
    }

    public void drawPaihangbang(Graphics g) {
        // Draws the background, the two titles, the blinking sign, then one row per entry with the
        // encoded name at x 20, the score near the right edge and a separator line.
        g.setClip(0, 0, MyCanvas.screen_w, MyCanvas.screen_h);
        g.drawImage(Load.iBackground, 0, 0, 0);


        // The menu strip is cut into two columns and twelve rows; titles come from the right
        // column, row 0 or 1 for the current board and row 2 for the fixed second title.
        int msw = Load.iMenustring.getWidth() / 2;
        int msh = Load.iMenustring.getHeight() / 12;

        SRAM.drawClip(g, ((MyCanvas.screen_w - msw * 2) >> 1) - 5, 10, msw, msh, -msw,
                Paihangbang.equals("SutraPHB") ? 0 : -msh, Load.iMenustring);
        SRAM.drawClip(g, ((MyCanvas.screen_w - msw * 2) >> 1) + msw + 5, 10,
                msw, msh, -msw, -msh * 2, Load.iMenustring);
        // Shown on three of every five repaints so it blinks; it sits right of the titles on the
        // Sutra board and left of them otherwise, matching the key that switches boards in
        // keyPaihangbang.
        if (MyCanvas.repaintTimes % 5 < 3) {
            SRAM.drawClip(
                    g,
                    Paihangbang.equals("SutraPHB") ? ((MyCanvas.screen_w - msw * 2) >> 1) + msw * 2 + 10
                    : ((MyCanvas.screen_w - msw * 2) >> 1) - 16,
                    12,
                    8,
                    12,
                    Paihangbang.equals("SutraPHB") ? -24 : -16,
                    0,
                    Load.iSign);
        }
        // iLetter holds 26 equal frames, one per letter.
        int lw = Load.iLetter.getWidth() / 26;
        int lh = Load.iLetter.getHeight();
        int space = 25;
        for (int i = 0; i < this.nameAndScore[0].length; i++) {
            //--------------- 名字 ---------------

            String name = this.nameAndScore[0][i];
            int score = Integer.parseInt(this.nameAndScore[1][i]);

            // Names are sequences of two-digit codes and a trailing odd digit is ignored. Codes
            // below 50 index iLetter frames, and codes from 50 index 8-pixel iSign frames at code
            // - 50. The seeded name "58010101581" draws sign frame 8, letter frame 1 three times
            // and sign frame 8 again.
            for (int j = 0; j < name.length() / 2; j++) {
                int tempN = Integer.parseInt(name.substring(j * 2, (j + 1) * 2));
                if (tempN < 50) {//abcdefghijklmnopqrstuvwxyz
                    SRAM.drawClip(g, 20 + j * lw, 35 + i * space, lw, lh, -tempN * lw, 0, Load.iLetter);
                } else {// 符号
                    SRAM.drawClip(g, 20 + j * lw, 35 + i * space, 8, lh, -(tempN - 50) * 8, 0, Load.iSign);
                }
            }

            //--------------- 分数 ---------------
            SRAM.drawNumberR(g, score, MyCanvas.screen_w - 25, 37 + i * space, 7, 10, 0, Load.iNumber);
            // Resets the clip to the full screen so the separator below is drawn whatever clip the
            // previous draws set.
            g.setClip(0, 0, MyCanvas.screen_w, MyCanvas.screen_h);
            //--------------- 分隔线，当前分数所在位置闪烁 ---------------
            if (ic.map != null) {
                // Row 0 has no entry above it, so the upper bound starts at Integer.MAX_VALUE.
                int previousS = Integer.MAX_VALUE;
                if (i - 1 >= 0) {
                    previousS = Integer.parseInt(this.nameAndScore[1][i - 1]);
                }
                // The line under row i blinks when the current score lies between row i's score
                // (inclusive) and the row above (exclusive); with scores 999 and 888 and a current
                // score of 900, row 1's line blinks. The y reduces to 35 + space * i + lh + 1,
                // just below the row's glyphs.
                if (ic.map.currentScore >= score && ic.map.currentScore < previousS && Paihangbang.indexOf(mode) != -1) {
                    g.setColor(0xFFFFEF);
                    if (MyCanvas.repaintTimes % 5 < 3) {
                        g.drawLine(20, 35 + space * (i + 1) + 1 - space + lh, MyCanvas.screen_w - 20,
                                35 + space * (i + 1) + 1 - space + lh);
                    }
                } else {
                    g.setColor(0xFFFFEF);
                    g.drawLine(20, 35 + space * (i + 1) + 1 - space + lh, MyCanvas.screen_w - 20,
                            35 + space * (i + 1) + 1 - space + lh);
                }
            } else {
                // With no ic.map every separator is solid and drawn in a slightly different color.
                g.setColor(0xFFF7EF);
                g.drawLine(20, 35 + space * (i + 1) + 1 - space + lh, MyCanvas.screen_w - 20,
                        35 + space * (i + 1) + 1 - space + lh);
            }

        }
    }

    /**
     * Writes name code then score with writeUTF and appends the bytes as a new record; the read
     * order in saveCompositor and readCompositor must match. Failures are printed and ignored.
     */
    public void addRecord(RecordStore rs, String letterFrame, String score) {
        try {
            ByteArrayOutputStream daos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(daos);

            dos.writeUTF(letterFrame);
            dos.writeUTF(score);
            byte arr[] = daos.toByteArray();
            rs.addRecord(arr, 0, arr.length);
            dos.close();
            dos = null;
            daos.close();
            daos = null;
            arr = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same encoding as addRecord, but replaces the existing record with id num; record ids are
     * 1-based.
     */
    public void setRecord(RecordStore rs, String letterFrame, String score, int num) {
        try {
            ByteArrayOutputStream daos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(daos);

            dos.writeUTF(letterFrame);
            dos.writeUTF(score);
            byte arr[] = daos.toByteArray();
            rs.setRecord(num, arr, 0, arr.length);
            dos.close();
            dos = null;
            daos.close();
            daos = null;
            arr = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens or creates the named store. An empty store is seeded and the method returns without
     * inserting letterFrame. Otherwise a non-null entry overwrites record compositorNum, then
     * every record is read, sorted and written back to ids 1..n.
     */
    public void saveCompositor(String name, String letterFrame, String score) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);

            //first init
            if (rs.getNumRecords() == 0) {
                for (int i = 0; i < compositorNum; i++) {
                    // Seed entry i is named "580", i, "0", i, "0", i, "58", i, with a score of
                    // digit 9 - i repeated three times, so scores run 999, 888 ... 000 in record
                    // order, already descending.
                    addRecord(rs, new StringBuffer("580").append(i).append("0").append(i).append("0").append(i).append("58").append(
                            i).toString(),
                            new StringBuffer(
                            String.valueOf(compositorNum - 1 - i)).append(compositorNum - 1 - i).append(compositorNum - 1
                            - i).toString());
                }

                rs.closeRecordStore();

                rs = null;
                return;
            } else {
                if (letterFrame != null) {
                    // -------------- 新纪录写入最后一条后重新排序 ---------------
                    setRecord(rs, letterFrame, score, compositorNum);
                    String[] tName = new String[rs.getNumRecords()];
                    String[] tScore = new String[tName.length];

                    for (int i = 0; i < tScore.length; i++) {
                        // Reads ids 1..n, which relies on the ids being contiguous from 1, as they
                        // stay while records are only added and set.
                        DataInputStream dis = getDataInputStream(rs.getRecord(i + 1));

                        tName[i] = dis.readUTF();
                        tScore[i] = dis.readUTF();
                        dis.close();
                        dis = null;
                    }

                    // Exchange sort into descending order: any later entry with a larger score is
                    // swapped into slot i and its name moves with it; equal scores are never
                    // swapped.
                    for (int i = 0; i < tScore.length; i++) {
                        for (int j = i; j < tScore.length; j++) {
                            if (Integer.parseInt(tScore[i]) < Integer.parseInt(tScore[j])) {
                                String tempScore = tScore[i];

                                tScore[i] = tScore[j];
                                tScore[j] = tempScore;
                                String tempName = tName[i];

                                tName[i] = tName[j];
                                tName[j] = tempName;
                            }
                        }
                    }

                    for (int i = 0; i < tName.length; i++) {
                        setRecord(rs, tName[i], tScore[i], i + 1);
                    }
                    tName = null;
                    tScore = null;

                    rs.closeRecordStore();

                    rs = null;
                    return;
                } else {
                    rs.closeRecordStore();

                    rs = null;
                    return;
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads every record by id 1..n into a 2 x n array of names and scores. On an exception it
     * prints the trace and returns whatever was filled, or null if the store could not be opened
     * or sized.
     */
    public String[][] readCompositor(String name) {
        String[][] arr = null;
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);

            arr = new String[2][rs.getNumRecords()];

            for (int i = 0; i < rs.getNumRecords(); i++) {
                DataInputStream dis = getDataInputStream(rs.getRecord(i + 1));

                arr[0][i] = dis.readUTF();
                arr[1][i] = dis.readUTF();
            }
            rs.closeRecordStore();
            rs = null;
            return arr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Wraps a record's bytes so readUTF can decode the fields in the order addRecord wrote them.
     */
    public DataInputStream getDataInputStream(byte[] arr) {
        ByteArrayInputStream bais = new ByteArrayInputStream(arr);
        DataInputStream dis = new DataInputStream(bais);
        return dis;
    }

    public void drawOptionSet(Graphics g, int x, int y, int color, boolean bottom) {
        // iOption is loaded on first use; its height holds four strips, three labels and a fourth
        // with the on and off marks.
        if (Load.iOption == null) {
            Load.iOption = Load.ld.readImage(Load.AddressName, Index.i_option);
        }
        g.setClip(0, 0, MyCanvas.screen_w, MyCanvas.screen_h);

        int optW = Load.iOption.getWidth();
        int optH = Load.iOption.getHeight() / 4;
        if (bottom) {
            g.setColor(0xFCD6E4);
            g.fillRect(x - 6, y - 8, 65, 80);
        }
        g.setColor(color);
        // The highlight moves by opSpace per setFlag step, so it tracks the row keyOptionSet
        // selects.
        g.fillRect(x - 5, y + opSpace * setFlag - 1, 64, 16);
        SRAM.rect(g, x - 6, y - 8, 65, 80, 0xF249B0, Load.iAngle);
        for (int i = 0; i < 3; i++) {
            SRAM.drawClip(g, x, y + i * opSpace, optW, optH, 0, -optH * i, Load.iOption);
            if (i < 2) {
                g.drawRect(x - 4, y + i * opSpace + optH / 2 * 3, 60, 2);
            }
        }
        // While sound is on, the volume shows as a bar with level / 20 filled cells; otherwise it
        // shows the right half of the fourth strip, the same image that marks vibration off.
        if (ic.audio.open) {
            drawSetLevel(g, ic.audio.volume.getLevel(), 20, x + optW + 5, y + 0);
        } else {
            SRAM.drawClip(g, x + optW + 10, y + 0, optW / 2, optH, -(optW / 2) - 1, -optH * 3, Load.iOption);
        }
        SRAM.drawClip(g, x + optW + 10, y + opSpace, optW / 2, optH, ic.audio.vibrate ? 0 : -optW / 2 - 1, -optH * 3, Load.iOption);
        // Speed shows |i_sleepSet - 30| in tens. speed keeps i_sleepSet within -25..20, so the
        // value runs 10..55 and fills one to five cells; i_sleepSet 0 gives 30, three cells.
        drawSetLevel(g, Math.abs(MyCanvas.i_sleepSet - 30), 10, x + optW + 5, y + 50);
    }

    /**
     * Draws a five-cell bar 20 pixels wide; cell i is filled when cValue / space is at least i +
     * 1. A volume of 60 with space 20 gives 3 and fills cells 0 to 2.
     */
    public void drawSetLevel(Graphics g, int cValue, int space, int x, int y) {
        g.setColor(0xFFFFFF);
        g.fillRect(x, y + 1, 20, 11);
        for (int i = 0; i < 5; i++) {
            g.setColor(0xE6A7E8);
            g.drawRect(x + i * 4, y + 1, 4, 11);
            if (cValue / space >= i + 1) {
                g.setColor(0xFF0000);
                g.fillRect(x + 2 + i * 4, y + 3, 1, 8);
            }
        }
    }

    /**
     * State 0 lowers the volume by 20 and closes the sound once it reaches 0. Any other state
     * raises it by 20, capped at 100. With no player, it starts playback at level 20, the theme
     * while ic.menu is set and the background otherwise.
     */
    public void volume(int state) {
        switch (state) {
            case 0:
                if (ic.audio.player != null) {
                    // The check uses the level read before lowering, so lowering from 20 closes
                    // the sound; clearing open makes drawOptionSet show the off image instead of
                    // the bar.
                    int level = ic.audio.volume.getLevel();
                    ic.audio.volume.setLevel(level - 20);
                    if (level - 20 <= 0) {
                        ic.audio.reloadAudio();
                        ic.audio.open = false;
                    }

                }
                break;
            default:
                if (ic.audio.player == null) {
                    ic.audio.start(ic.menu != null ? Audio.THEME : Audio.BACKGROUND);
                    ic.audio.open = true;
                    // start may leave no player, so the level is set only when one exists.
                    if (ic.audio.player != null)
                        ic.audio.volume.setLevel(20);
                } else {
                    int level = ic.audio.volume.getLevel();
                    // A raise that would pass 100 is skipped rather than clamped, so a level of 90
                    // would stay at 90.
                    if (level + 20 <= 100) {
                        ic.audio.volume.setLevel(level + 20);
                    }
                }
                break;
        }
    }

    /**
     * Flips the vibration flag that drawOptionSet reads and calls vibrate(500) as feedback only
     * when turning it on.
     */
    public void vibrate() {
        ic.audio.vibrate = !ic.audio.vibrate;
        if (ic.audio.vibrate) {
            ThisMIDlet.dis.vibrate(500);
        }
    }

    /**
     * Adds sp and undoes the change when the result leaves -25..20; 20 + 5 = 25 is reverted to 20.
     */
    public void speed(int sp) {
        MyCanvas.i_sleepSet += sp;
        if (MyCanvas.i_sleepSet > 20 || MyCanvas.i_sleepSet < -25) {
            MyCanvas.i_sleepSet -= sp;
        }
    }

    /**
     * Select and right behave alike. Left lowers the volume and adds 5 to the sleep. The selection
     * wraps over options 0..2.
     */
    protected void keyOptionSet(int keyCode) {

        switch (keyCode) {
            case -2:
            case Canvas.KEY_NUM8:
                // Down moves the selection with wrap, 2 going back to 0.
                setFlag = ++setFlag > 2 ? 0 : setFlag;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                // Up wraps 0 to 2.
                setFlag = --setFlag < 0 ? 2 : setFlag;
                break;
            case Canvas.KEY_NUM5:
            case -5:
            case -6:
                switch (this.setFlag) {
                    case 0:
                        this.volume(1);
                        break;
                    case 1:
                        this.vibrate();
                        break;
                    case 2:
                        // A negative sp lowers i_sleepSet, which drawOptionSet shows as more
                        // filled cells.
                        this.speed(-5);
                        break;
                }
                break;

            case -4:
            case Canvas.KEY_NUM6:
                switch (this.setFlag) {
                    case 0:
                        this.volume(1);
                        break;
                    case 1:
                        this.vibrate();
                        break;
                    case 2:
                        this.speed(-5);
                        break;
                }
                break;
            case -3:
            case Canvas.KEY_NUM4:
                switch (this.setFlag) {
                    case 0:
                        this.volume(0);
                        break;
                    case 1:
                        this.vibrate();
                        break;
                    case 2:
                        this.speed(5);
                        break;
                }
                break;
            // Runs the hook first, then resets the selection so the panel reopens on the volume
            // row.
            case -7:
                keyOptionSetBack(keyCode);
                setFlag = 0;
                break;
        }
    }

    /**
     * Empty hook called by keyOptionSet on key -7 before setFlag is reset.
     */
    protected void keyOptionSetBack(int keyCode) {
    }

    // --------------- 游戏帮助 -------------------------
    public void drawGamehelp(Graphics g) {
        // The help page's images are loaded lazily on the first draw.
        if (Load.iBackground == null) {
            Load.iBackground = Load.ld.readImage(Load.AddressName, Index.i_background);
        }
        if (Load.iBall == null) {
            Load.iBall = Load.ld.readImage(Load.AddressName, Index.i_ball);
        }
        if (Load.iTools == null) {
            Load.iTools = Load.ld.readImage(Load.AddressName, Index.i_tools);
        }
        g.setClip(0, 0, MyCanvas.screen_w, MyCanvas.screen_h);
        g.drawImage(Load.iBackground, 0, 0, 0);
        // Layout comes from the graphics font: with font height 16 and screen height 320,
        // rowSplace is 18 and len is (320 - 40) / 18 = 15 lines.
        rowWidth = MyCanvas.screen_w - 25;
        rowSplace = g.getFont().getHeight() + 2;
        len = (MyCanvas.screen_h - 40) / rowSplace;
        // Vertical anchor 1 centres the len-line block on screen_h / 2 - 10; lines must already be
        // built, since its length is read.
        drawTextAndScrollBar(g, lines, len, rowSplace, 15, MyCanvas.screen_h / 2 - 10, 0, 1, step);
        drawPage(g);
    }

    public void drawPage(Graphics g) {
        // Every third repaint advances rlFrame through 0, 1, 2, so the arrows grow from one to
        // three characters.
        if (MyCanvas.repaintTimes % 3 == 0) {
            rlFrame = (byte) (++rlFrame % 3);
        }
        // The left arrow moves left by one '<' width per extra character, keeping a gap of one
        // wide character before the page number, which is shown 1-based.
        SRAM.drawSubString(g, rl[rlFrame], rlX - strW("宽") - strW(rl[0]) * rlFrame, rlY, 0xFF06FE, 0xFFFFFF, 0);

        SRAM.drawSubString(g, rl[rlFrame + 3], rlX + strW("宽"), rlY, 0xFF06FE, 0xFFFFFF, 0);
        SRAM.drawSubString(g, new StringBuffer().append(helpState + 1).toString(), rlX, rlY, 0xFF06FE, 0xFFFFFF, 0);
    }

    protected void keyGamehelp(int keyCode) {
        switch (keyCode) {
            case -4:
            case Canvas.KEY_NUM6:
                // Right and left cycle through the three pages, restart at the top and rebuild
                // lines for the new page.
                helpState = ++helpState > 2 ? 0 : helpState;
                step = 0;
                createLines();
                break;
            case -3:
            case Canvas.KEY_NUM4:
                helpState = --helpState < 0 ? 2 : helpState;
                step = 0;
                createLines();
                break;
            case -2:
            case Canvas.KEY_NUM8:
                // Scrolling down stops once the last line is visible: with 20 lines and len 15,
                // step can reach 5, since 6 + 15 > 20 reverts the increment.
                step = (++step + len > lines.length ? step - 1 : step);
                break;
            case -1:
            case Canvas.KEY_NUM2:
                step = (--step < 0 ? 0 : step);
                break;
            default:
                break;
        }
        // The hook runs after every key, handled or not.
        keyGamehelpBack(keyCode);
    }

    /**
     * Loads the text for helpState and wraps it to the current rowWidth using the field font;
     * other helpState values leave lines unchanged.
     */
    public void createLines() {
        switch (helpState) {
            case 0:
                lines = null;
                lines = getAllLines(readTXT("/text/playway.txt"), rowWidth, font);
                break;
            case 1:
                lines = null;
                lines = getAllLines(readTXT("/text/balltype.txt"), rowWidth, font);
                break;
            case 2:
                lines = null;
                lines = getAllLines(readTXT("/text/unpuzzle.txt"), rowWidth, font);
                break;
        }
    }

    /**
     * Empty hook called at the end of keyGamehelp.
     */
    protected void keyGamehelpBack(int keyCode) {
    }

    protected void drawTextAndScrollBar(Graphics g, String[] lines, int len, int rowSplace, int x, int y, int H_anchor, int V_anchor, int step) {
        // Track height is the block height minus the gap below the last line and 4 pixels: len 15,
        // rowSplace 18 and font height 16 give 270 - (2 + 4) = 264.
        int sBarHeight = len * rowSplace - ((rowSplace - font.getHeight()) + 4);
        int linesLength = lines.length;
        // Offsets for V_anchor 0, 1, 2: y marks the block's top, centre or bottom.
        int[] V_ANCHOR = {
            0, -rowSplace * len >> 1, -rowSplace * len
        };
        for (int i = 0; i < len; i++) {
            if (i + step < linesLength) {
                SRAM.drawSubString(g, lines[i + step], x, y + rowSplace * i + V_ANCHOR[V_anchor], 0xFF06FE, 0xFFFFFF, H_anchor);
                //------------ 球和道具图标 ----------------
                if (helpState == 1 && (i + 1 < len || len == linesLength)) {
                    SRAM.drawClip(
                            g,
                            x + strW("宽") * 2 + 3,
                            y + rowSplace * (i + 1) + 2 + V_ANCHOR[V_anchor],
                            14,
                            14,
                            -(i + step) * 14,
                            0,
                            Load.iBall);
                    SRAM.drawClip(
                            g,
                            x + strW("宽") * 4 + strW(" ") * 7 + 5,
                            y + rowSplace * (i + 1) + 2 + V_ANCHOR[V_anchor],
                            14,
                            14,
                            -(i + step) * 14,
                            0,
                            Load.iTools);
                }
            }
        }
        //----------------- 滚动条 -------------------
        if (linesLength > len) {
            // With centred text x is the centre, so half the wrap width is subtracted to put the
            // bar just right of the text column.
            if (H_anchor == 1) {
                x -= rowWidth / 2;
            }
            drawScrollBar(g, x + rowWidth + 2, y + V_ANCHOR[V_anchor] + 2, sBarHeight, len, linesLength, step);
        }
    }

    public void drawScrollBar(Graphics g, int sBarX, int sBarY, int sBarHeight, int len, int linesLength, int step) {
        // 背景
        g.setColor(0xABA6A6);
        g.fillRect(sBarX, sBarY + 2, 4, sBarHeight);
        // -------------- 滑块 -----------
        g.setColor(0xFFFFFF);
        // The thumb starts step / linesLength down the track and is len / linesLength of it long:
        // track 264, 20 lines, len 15 and step 5 give a start 66 down and length 198, ending at
        // the track's end.
        g.fillRect(sBarX + 1, sBarY + 2 + step * sBarHeight / linesLength, 3, sBarHeight - (linesLength - len) * sBarHeight / linesLength);
        g.setColor(0xFF06FE);
        // The outline sits one pixel outside the track.
        g.drawRect(sBarX, sBarY + 2 - 1, 4, sBarHeight + 1);
    }

    /**
     * Measures with the field font, the one used for wrapping, not the Graphics font.
     */
    public int strW(String str) {
        return font.stringWidth(str);
    }

    /**
     * Splits text into paragraphs at line ends and wraps each to width, returning the lines in
     * order; empty paragraphs add no line. On an exception it prints the error and returns null.
     */
    protected String[] getAllLines(String text, int width, Font font) {
        Vector v = new Vector();
        String[] str = null;
        int position = 0, totalLen = text.length(), text_line = 0, offsetW = 0;

        try {
            for (int i = 0; i < text.length(); i++) {
                // A '\r' is skipped so the end test sees the following '\n'.
                if (text.charAt(i) == '\r') {
                    i++;
                }
                if (text.charAt(i) == '\n' || i == totalLen - 1) {
                    // One leading space of each paragraph is dropped.
                    if (text.charAt(position) == ' ') {
                        position++;
                    }
                    // The first paragraph also loses its first character.
                    if (++text_line == 1) {
                        position++;
                    }
                    // At a line end the paragraph stops at i - 1, cutting off the '\r' of a CRLF
                    // pair; at the text's last character that character is kept.
                    int wordEnd = (text.charAt(i) != '\n' ? i + 1 : i - 1);
                    String sub = text.substring(position, wordEnd);
                    int length = sub.length();
                    // 按宽度把一段文字切成多行
                    while (!sub.equals("")) {
                        // Shrinks length until the prefix fits, by the estimated number of excess
                        // wide characters: width 215, a prefix 260 wide and a 16-pixel '长' cut
                        // (260 - 215) / 16 = 2 characters before measuring again; an excess under
                        // one wide character cuts one.
                        int substrWidth = font.substringWidth(sub, 0, length);
                        if (substrWidth > width + offsetW) {
                            int n = (substrWidth - (width + offsetW)) / font.stringWidth("长");
                            if (n > 0) {
                                length -= n;
                            } else {
                                length--;
                            }
                        } else {
                            offsetW = 0;
                            // A fitting prefix becomes a line and measuring restarts on the
                            // remainder at its full length.
                            v.addElement(sub.substring(0, length));
                            sub = sub.substring(length, sub.length());
                            length = sub.length();
                        }
                    }
                    // The next paragraph starts after this line end.
                    position = i + 1;
                }
            }
            str = new String[v.size()];
            for (int i = 0; i < str.length; i++) {
                str[i] = (String) v.elementAt(i);
            }
            v = null;

            return str;
        } catch (Exception e) {
            System.out.println("Load_getAllLines error..........".concat(
                    String.valueOf(e)));
        }

        return str;
    }

    protected String readTXT(String filename) {
        String msg = null;

        try {
            // Reads the whole resource, sized by available(), and decodes it as UTF-8. Returns null
            // on failure.
            InputStream is1 = this.getClass().getResourceAsStream(filename);
            byte[] temp = new byte[is1.available()];

            new DataInputStream(is1).readFully(temp);
            is1.close();
            msg = new String(temp, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Right switches from the Sutra board to the Pass board and left switches back, each switch
     * reloading nameAndScore and seeding the store on first use; a key toward the board already
     * shown changes nothing.
     */
    protected void keyPaihangbang(int keyCode) {
        switch (keyCode) {
            case -4:
            case Canvas.KEY_NUM6:
                if (this.Paihangbang.equals("SutraPHB")) {
                    this.Paihangbang = "PassPHB";
                    this.openThePaiHangBang();
                }
                break;
            case -3:
            case Canvas.KEY_NUM4:
                if (this.Paihangbang.equals("PassPHB")) {
                    this.Paihangbang = "SutraPHB";
                    this.openThePaiHangBang();
                }
                break;
            default:
                break;
        }
        // The hook runs after every key.
        keyPHBBack(keyCode);
    }

    /**
     * Empty hook called at the end of keyPaihangbang.
     */
    protected void keyPHBBack(int keyCode) {
    }
}
