/*
 * Shows a "more games" page. intro puts a new instance on screen and fetches the list on the
 * caller's thread through loadList. It then repaints about every 33 ms until the right key clears
 * isRun, and finally puts the previous screen back. loadList fills the parallel names and urls
 * vectors and sets message. paint draws either the wrapped message or the numbered list with the
 * selected row highlighted, and keyPressed moves index or hands the selected address to the
 * platform.
 */
package lantenor;

import talvetec.HttpRequest;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * 更多游戏：向平台服务器取本渠道的其他游戏列表，上下选择，左软键打开所选游戏的地址，右软键返回。
 */
public class MainIntro extends Canvas
{
    /**
     * Locale text index for the left soft-key label; it is static, so one value serves every
     * instance, and paint reads it on each frame.
     */
    public static int leftTxt = 0;
    private MIDlet midlet;
    private int width;
    private int height;
    private int leftKey;
    private int rightKey;
    private int lineHeight;
    /**
     * Palette read from the "colors" setting; paint uses entries 0, 1, 2, 6 and 9, and all ten
     * stay 0 unless the setting has exactly ten parts.
     */
    private int[] colors = new int[10];
    private Image logoImage;
    private Image pbImage;
    private String gameName;
    /**
     * loadList adds to names and urls together, so element i of each belongs to the same game and
     * both vectors have the same size.
     */
    private Vector names = new Vector();
    private Vector urls = new Vector();
    private String message = "";
    private int index = 0;
    private boolean isRun = true;

    private MainIntro(MIDlet xmidlet, String xgameName, int xwidth, int xheight, int xleftKey, int xrightKey)
    {
        setFullScreenMode(PayForm.isFullScreenMode);
        midlet = xmidlet;
        gameName = xgameName;
        width = xwidth;
        height = xheight;
        leftKey = xleftKey;
        rightKey = xrightKey;
        // Settings must be loaded first, because the palette here and the server address in
        // loadList are both read from PayForm.settings.
        PayForm.loadSettings();
        String[] c = PayForm.splitString(Common.getHashtableValue("colors", PayForm.settings), ",");
        // A part that is not a decimal integer makes Integer.parseInt throw, and the exception
        // leaves both the constructor and intro.
        for (int i = 0; c != null && c.length == 10 && i < c.length; i++) colors[i] = Integer.parseInt(c[i]);
        logoImage = Common.createImage(Common.LOGO_NAME);
        pbImage = Common.createImage(Common.PB_NAME);
        // Row pitch is the bold font height plus 2 px; the title bar, the message lines and the
        // list rows all use it.
        lineHeight = Common.STD_BOLD_FONT.getHeight() + 2;
        // This text stays visible during the blocking fetch, because intro shows and repaints the
        // page before it calls loadList.
        message = PayForm.getLocaleText(11, 0);
    }

    /**
     * 在调用者的线程里运行，页面关闭后才返回，并把 backScreen 设回当前画面。
     */
    public static void intro(MIDlet midlet, Displayable backScreen, String gameCode, String gameName, String cp, int width, int height, int leftKey, int rightKey)
    {
        Display display = Display.getDisplay(midlet);
        MainIntro instance = new MainIntro(midlet, gameName, width, height, leftKey, rightKey);
        display.setCurrent(instance);
        instance.repaint();
        instance.loadList(gameCode, cp);
        // Polls isRun, which keyPressed clears on the right key; until then the page repaints at
        // roughly 30 frames per second.
        while (instance.isRun)
        {
            instance.repaint();
            Common.sleep(33L);
        }
        display.setCurrent(backScreen);
    }

    /**
     * 答复为 UTF-8 文本，每行一条：首行 "返回码,说明"，其后每行 "游戏名,地址"。
     */
    private void loadList(String gameCode, String cp)
    {
        String baseUrl = PayForm.unbindTxt("lantenor", Common.getHashtableValue("keyp", PayForm.settings));
        Hashtable headers = new Hashtable();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        try
        {
            // Posts the form-encoded body "c=<gameCode>&cp=<cp>" to the base address followed by
            // the moregame.do path.
            HttpRequest req = new HttpRequest(baseUrl + "gs/partner/moregame.do", PayForm.method, "c=" + gameCode + "&cp=" + cp, headers, false);
            Hashtable httpResult = HttpRequest.sendHttpRequest(req, false, "");
            // With no result or no data the list stays empty and an error shows instead, with the
            // response code added when a result did come back.
            if (httpResult == null || httpResult.get("data") == null)
            {
                message = PayForm.getLocaleText(39, 1) + ": " + (httpResult == null ? "" : "respCode==" + httpResult.get("respCode"));
                return;
            }
            String[] lines = PayForm.splitString(new String((byte[])httpResult.get("data"), "UTF-8"), "\n");
            // A negative return code in the header line means the server refused; the second comma
            // field of that line becomes the message.
            if (PayForm.getReturnCode(lines[0]) < 0)
            {
                message = PayForm.getString(lines[0], 2);
                return;
            }
            for (int i = 1; i < lines.length; i++)
            {
                // A line with no comma, or with a comma at index 0, is skipped. For example,
                // "Puzzle,u1" adds the name "Puzzle" and the address "u1".
                if (lines[i].indexOf(",") > 0)
                {
                    names.addElement(PayForm.getString(lines[i], 1));
                    urls.addElement(PayForm.getString(lines[i], 2));
                }
            }
            message = "";
        }
        catch (Exception e)
        {
            // Any exception from the request or the decoding ends up here, and the page shows the
            // error text with the exception's message.
            message = PayForm.getLocaleText(39, 1) + ": " + e.getMessage();
        }
    }

    protected void paint(Graphics g)
    {
        g.setClip(0, 0, width, height);
        g.setColor(colors[2]);
        g.fillRect(0, 0, width, height);
        int top = 0;
        // The logo strip is drawn only when both images loaded; otherwise the title bar starts at
        // y = 0.
        if (logoImage != null && pbImage != null)
        {
            g.drawImage(logoImage, 15, 0, 0);
            g.drawImage(pbImage, width - 5 - pbImage.getWidth(), 0, 0);
            // Content starts 5 px below the taller image; for example, images 30 px and 24 px high
            // give top = 35.
            top = Math.max(logoImage.getHeight(), pbImage.getHeight()) + 5;
        }
        g.setColor(colors[6]);
        g.fillRect(0, top, width, lineHeight);
        g.setFont(Common.STD_BOLD_FONT);
        g.setColor(colors[0]);
        g.drawString(gameName, 5, top + 1, 0);
        top += lineHeight + 5;
        g.setFont(Common.STD_PLAIN_FONT);
        if (names.size() == 0)
        {
            // The message is wrapped to width - 10 so that it fits inside the 5 px margins on both
            // sides.
            String[] s = PayForm.splitStringCN(message, Common.STD_PLAIN_FONT, width - 10);
            for (int i = 0; i < s.length; i++)
            {
                g.setColor(colors[1]);
                g.drawString(s[i], 5, top + i * lineHeight, 0);
            }
        }
        // Row i sits at top + i * lineHeight, and the highlight is filled under the selected row
        // before its text is drawn.
        for (int i = 0; i < names.size(); i++)
        {
            if (i == index)
            {
                g.setColor(colors[9]);
                g.fillRect(0, top + i * lineHeight, width, lineHeight);
            }
            g.setColor(colors[1]);
            g.drawString((i + 1) + ". " + names.elementAt(i), 5, top + i * lineHeight + 1, 0);
        }
        // The left label is blank while there is no list, which matches keyPressed ignoring the
        // left key in that case.
        Common.drawMenuBar(g, width, height, lineHeight, colors, names.size() > 0 ? PayForm.getLocaleText(leftTxt, 0) : "", PayForm.getLocaleText(1, 0));
    }

    protected void keyPressed(int key)
    {
        if (key == rightKey)
        {
            isRun = false;
        }
        else if (key == leftKey && names.size() > 0)
        {
            try
            {
                // Opens the selected game's address; if that fails, the exception text is stored
                // in message.
                midlet.platformRequest((String)urls.elementAt(index));
            }
            catch (Exception e)
            {
                message = e.toString();
            }
        }
        else if (getGameAction(key) == UP && names.size() > 0)
        {
            // Adding size - 1 instead of subtracting 1 keeps the remainder non-negative: with size
            // 4, index 0 becomes 3.
            index = (index + names.size() - 1) % names.size();
        }
        else if (getGameAction(key) == DOWN && names.size() > 0)
        {
            // Wraps from the last row back to the first: with size 4, index 3 becomes 0.
            index = (index + 1) % names.size();
        }
    }
}
