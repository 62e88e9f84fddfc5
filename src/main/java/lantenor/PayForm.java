/*
 * Runs an in-game payment flow on a full-screen MIDP canvas. It loads a settings and locale file,
 * keeps paid amounts, user credentials and SMS progress in record stores, and draws each screen as
 * a list of rows made of Common hashtable controls. The static launch methods build the single
 * `instance`, start its worker thread and then block, repainting, until the worker clears `isRun`.
 * Key and pointer handlers only set `state`, `popupBox` or `pendingAction`. The worker loop does
 * the network and SMS work for each pending action. `paint` rebuilds the list of clickable items
 * whenever `state` is 4, and `registerClickable`, called while drawing, applies the focus, scroll
 * and select requests. Static fields (settings, input boxes, `sessionKey`, `useProxy`, `mobile`)
 * tie the instance screens to the static record-store helpers.
 */
package lantenor;

import talvetec.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * One object is both the drawn screen and the `Runnable` for the worker thread, and it also
 * receives `TextBox` commands. All three roles read and write the same fields without locking, so
 * the UI thread and the worker pass work through `state`, `pendingAction` and `popupBox`.
 */
public class PayForm extends Canvas implements Runnable, CommandListener
{
    public static byte sort = (byte)0;
    public boolean DEBUG = false;
    public static PayForm instance = null;
    public static MIDlet midlet = null;
    public static boolean isFullScreenMode = true;
    /**
     * Controls whether the login form shows a register button. The constructor clears it when a
     * stored user name was loaded, and the login and register paths in `run` clear or set it again
     * after each attempt.
     */
    private boolean showRegister = true;
    /**
     * The result returned by `launchPay` and `launchAchive`. It becomes true only after a
     * confirmed purchase, a completed SMS series or an accepted achievement upload.
     */
    private boolean paySuccess = false;
    private int width;
    private int height;
    private Image logoImage = null;
    private Image pbImage = null;
    /**
     * The bold font height plus 2 pixels. It is the height of a normal row, of the soft-key menu
     * bar, and the step used by each scroll.
     */
    private int lineHeight = 0;
    /**
     * The total height of all rows measured in the last `paint`. `registerClickable` compares it
     * with the visible height to decide whether scrolling down is still possible.
     */
    private int totalHeight = 0;
    private int drawY = 0;
    /**
     * Filled from the comma list in the "colors" setting only when it has exactly 10 entries;
     * otherwise all stay 0. Indices 0, 1, 2, 4 and 6 are used for header text, body text,
     * background, buttons and title bars respectively.
     */
    private int[] colors;
    private Vector rows = null;
    /**
     * The soft-key definitions filled by `Common.addKey`. Key "c" is the label drawn in the menu
     * bar, and "e" and "f" are the action code and parameter passed to `handleAction`.
     */
    private Hashtable leftKey = new Hashtable();
    private Hashtable rightKey = new Hashtable();
    private String gameCode;
    /**
     * Holds the focused clickable item hashtable, not a whole row. It is compared by identity
     * against `rowItems`, so it must be an object that was actually added there.
     */
    private Hashtable selectedRow = null;
    /**
     * Filled as a parallel pair with `itemRects` during a rebuild paint. Entry i here is a
     * clickable item, and entry i in `itemRects` is its on-screen rectangle, used for pointer hit
     * tests.
     */
    private Vector rowItems;
    private Vector itemRects;
    /**
     * Drives both navigation and redraw. The values are -1 idle, 1 move down, 2 move up, 3
     * activate the focused item, 4 rebuild requested and 5 collecting clickables during the
     * current paint.
     */
    private byte state = 0;
    /**
     * Set at the end of each key press. `registerClickable` defers navigation while less than 50
     * ms have passed since then.
     */
    private long lastKeyTime = 0;
    public boolean isRun = false;
    /**
     * Always 0 or negative. It is added to every row's y position and changes by `lineHeight`
     * steps when focus moves past the visible area.
     */
    private int scrollOffset = 0;
    
    /**
     * The overlay drawn over the page. Key "a" gives the kind: "a" for a select list with the
     * current index in "t", "b" for a message box that closes on input once "v" is "y". Null means
     * there is no overlay and input goes to the page.
     */
    private Hashtable popupBox = null;
    /**
     * Markers passed as the parameter of action "r". `handleAction` matches them by reference:
     * actionA opens the pay screen, actionB the login form, actionC the recharge option list and
     * actionD the recharge form.
     */
    private String actionA = "a";
    private String actionB = "b";
    private String actionC = "c";
    private String actionD = "d";
    /**
     * These static boxes outlive any one form and are read by static helpers such as
     * `loadUserInfo`. Their text lives under key "c". `crean` nulls the user name and password
     * boxes when the worker ends.
     */
    private static Hashtable userNameBox = null;
    private static Hashtable passwordBox = null;
    private static Hashtable cardNoBox = null;
    private static Hashtable cardPwdBox = null;
    /**
     * The session key from a successful login or registration. An empty value makes the pay and
     * achievement paths log in first, and `showLoginForm` clears it.
     */
    private static String sessionKey = "";
    private static String extraInfo;
    private boolean waitingInput = false;
    private TextBox textBox;
    private Command okCommand;
    private Command backCommand;
    private Command lastCommand;
    /**
     * The command handed from the UI thread to the worker: 1 text input, 2 login, 3 pay request, 4
     * send one SMS, 5 register, 6 upload an achievement. 0 means idle; each case sets the next
     * value or resets it to 0.
     */
    private byte pendingAction = (byte) 0;
    
    /**
     * Sent with every HTTP request. It is switched to "GET" by `loadUserInfo` when the "method"
     * setting says so, and device details are added to the pay request only while it is "POST".
     */
    public static String method = "POST";
    private String payType = "1";
    private String payDetail = "0";
    /**
     * Money collected by SMS in this payment. Each successful send adds `smsUnitPrice`, and the
     * total is stored under `payType` so a restart keeps the progress.
     */
    private int paidMoney = 0;
    private String message = "";
    /**
     * The amount to charge, in the minor unit that `getMoney` formats, for example 200 shows as
     * 2.00 when the currency unit is 元.
     */
    private int price;
    public static String cp = "0";
    public static String ua = "";
    /**
     * Chooses the proxy route in `HttpRequest`. Login, registration and pay requests flip it once
     * after a -106 network failure and retry. It is persisted in record 2 of the private store.
     */
    private static boolean useProxy = false;
    
    /**
     * Decoded by `unbindTxt` from the "keyp" setting. Both the pay-info and achievement request
     * paths are appended to it.
     */
    private static String baseUrl = "";
    private String loginUrl = "";
    private String registerUrl = "";
   
    private static String smsType = "";
    private static String appId = "";
    
    private static String[] localeTexts1 = null;
    private static String[] localeTexts2 = null;
    
    /**
     * Holds the key=value lines of the [Settings] section of /payInfo.ini. Null after `crean`
     * until the next `loadSettings`.
     */
    static Hashtable settings = null;
    private int payIndex = 0;

    /**
     * Base name of the shared store; the "rmsName" setting is appended. The private store
     * "gil_api_private" holds record 1 paid amounts, record 2 user info and record 3 SMS progress.
     */
    public static final String RMS_NAME = "wappay_gil_api";
    /**
     * Maps an operation code (`payType`) to the stored paid amount. `paidTimeMap` maps the same
     * keys to the time written along with them by `saveAmounts`.
     */
    private static Hashtable paidMoneyMap = new Hashtable();
    /**
     * Maps a `payType` to the serialized SMS progress written by `saveSmsRecord`. All entries are
     * written together into record 3 by `saveSmsState`.
     */
    private Hashtable smsRecords = new Hashtable();
    /**
     * Key/value pairs from the pay-info response. New responses overwrite matching keys, but keys
     * missing from a later response keep their earlier values.
     */
    private Hashtable payResult = new Hashtable();
    private static Hashtable paidTimeMap = new Hashtable();
    
    private String smsShortCode = "";
    private String smsContent = "";
    private String smsPriceText = "";
    /**
     * The number of messages the current SMS payment needs, shown as the total or remaining count
     * in the status texts.
     */
    private int smsTimes; 
    private int smsUnitPrice = 0;
    /**
     * Messages sent in the current SMS payment. Each message's text ends with this count plus one,
     * so the first message ends in 1.
     */
    private int smsSentCount = 0;
    /**
     * Sent as the `sms` field of the next pay request. `doPay` resets it to 0 and saves it after
     * each HTTP answer with a 2xx code and data.
     */
    private int smsSent = 0;
    private int smsSentTotal = 0;
    private static long sessionId = 0L;
    private static String mobile = "";
    private static int totalPaid = 0;
    private static String ua2 = "";
    /**
     * 0 means no error, `errorWarn` (1) makes the worker loop show a closable warning once and
     * reset it, and `errorFatal` (2) is set on bad settings without any handling here.
     */
    private static byte errorState = 0;
    private static byte errorWarn = 1;
    private static byte errorFatal = 2;
    
    /**
     * Cleared when the shared store cannot be created. `saveUserInfo` then skips copying
     * credentials into it.
     */
    private static boolean rmsEnabled = true;
    /**
     * Replaced by the "locale" setting on each `getMoney` call. Index 0 is a language code tested
     * for "cn", index 1 the currency unit, index 2 a multiplier, and index 3 the price label on
     * the pay screen.
     */
    public static String[] locale = new String[5];
    private static String coinName = "";
    /**
     * The number of coins per 100 minor units of money. For example price 300 with rate 50 shows
     * 150 coins.
     */
    private static int coinRate = 0;
    private static String idName = "";
    private static String idType = "";
    /**
     * The pay method id sent as `ct`. A positive pay-info answer replaces it with the method
     * chosen by the server.
     */
    private int selectedMethod = 1;
    private String lastCt = "";
    /**
     * The hint of the chosen recharge option. It is copied from the option button and inserted
     * into the recharge form text.
     */
    private String pendingMsg = "";
    public static String version = "";
    private String referrerOp = "";
    /**
     * Parallel arrays built from the "payMethod" setting. An id's position here is its position in
     * the select list and in `payIndex`.
     */
    private String[] payMethodIds = null;
    private String[] payMethodNames = null;
    /**
     * Stays -1 unless a launch method sets it. After a successful login, `modeCancel` ends the
     * form, `modeAchieve` uploads the achievement, and anything else continues with payment.
     */
    private int entryMode = -1;
    private byte modeNormal = (byte)1;
    private byte modeCancel = (byte)2;
    private byte modeAchieve = (byte)3;
    private String score;
    private String achieveMsg;  
    /**
     * Read from the application property "key" by `getProperty`. `getUser(MIDlet, String)` reads
     * it as hex pairs.
     */
    public static String kcode = "";
    private static String platform = "";
    private static String profiles = "";
    private static String configuration = "";
    private static String pimVersion = "";
    private static String smsc = "";
    private static String mmsc = "";
    /**
     * Set when record 1 of the private store cannot be read at class load. `run` then recreates
     * the stores before its loop, and the constructor skips loading stored state.
     */
    private static boolean initFailed = false;
    static
    {
        try
        {
            // Paid amounts are loaded once, at class load, so `isFinishPay` can answer before any
            // form exists.
            PayForm.loadAmounts();
        }
        catch (Exception e)
        {
            PayForm.initFailed = true;
        }
        PayForm.loadSettings();
        // The array is assigned here, not at its declaration further down. That declaration has no
        // initializer, so this value survives class initialization and `parse16ToInt` can use it.
        PayForm.hexChars = new char[]
        { 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 97, 98, 99, 100, 101, 102 };

        // These flags are set here, ahead of their own declarations. The later declaration
        // initializers then run in text order and set the same values again.
        enableRetry = true;
        retrying = false;
    }
    
    /**
     * The x and y arguments are not read. A zero width or height falls back to the canvas size,
     * and `setFullScreenMode` runs first so `getWidth` and `getHeight` report the full-screen
     * size.
     */
    public PayForm(MIDlet xmidlet, String xgameCode, int xwidth, int xheight, int x, int y)
    {
        setFullScreenMode(isFullScreenMode);
        midlet = xmidlet;
        gameCode = xgameCode;
        width = xwidth;
        height = xheight;
        if (width == 0) width = getWidth();
        if (height == 0) height = getHeight();
        // Settings must be present before `initPayInfo`, which reads nearly every value from them.
        // This call does nothing when settings are already loaded.
        loadSettings();
        initPayInfo();
        
      
        // Stored credentials are copied into the input boxes only after `initPayInfo` has created
        // them. When `initFailed` is set, the stores are not ready yet, and `run` fills the boxes
        // instead.
        try
        {
            if (PayForm.initFailed == false)
            {
                loadSmsState();
                String[] l = PayForm.loadUserInfo();
                if (PayForm.userNameBox != null){PayForm.userNameBox.put("c", l[0]);}
                if (PayForm.passwordBox != null){PayForm.passwordBox.put("c", l[1]);}
            }
        }
        catch(Exception l) {}
        
        // A non-empty stored user name hides the register button on the login form.
        if (PayForm.userNameBox != null && PayForm.userNameBox.get("c").toString().length() > 0){showRegister = false;}
    }
    
    /**
     * Resets the per-payment counters, then derives URLs, identity, coin and color settings and
     * the list of pay methods from the loaded settings. It finally creates the fonts, commands and
     * the two shared login input boxes.
     */
    private void initPayInfo()
    {
        smsSentCount = 0;
        pendingAction = 0;
        paySuccess = false;
        sessionKey = "";
        extraInfo = "";
        
        // Reads CP, UA, version and the other device and application properties that each request
        // sends.
        getProperty(midlet);
        String k1 = Common.getHashtableValue("keyp", settings);
        
        // A missing "keyp" or "payVer" setting marks the form as fatally misconfigured but does
        // not stop construction.
        if (k1.equals("")){errorState = errorFatal;}
        String v1 = Common.getHashtableValue("payVer", settings);
        if (v1.equals("")){errorState = errorFatal;}
        // Login and register URLs go through the same `unbindTxt` step as the base URL. An empty
        // setting decodes to an empty URL, which hides registration.
        baseUrl = unbindTxt("lantenor", k1);
        loginUrl = unbindTxt("lantenor", Common.getHashtableValue("loginUrl", settings));
        registerUrl = unbindTxt("lantenor", Common.getHashtableValue("regUrl", settings));
        idType = Common.getHashtableValue("idType", settings);
        idName = Common.getHashtableValue("idName", settings);
        coinName = Common.getHashtableValue("coinName", settings);
        // "coinExc" is parsed with no fallback, so a missing or non-numeric value throws out of
        // the constructor.
        coinRate = Integer.parseInt(Common.getHashtableValue("coinExc", settings));
        // Without both an id name and a coin name, the form behaves as "noid": no account lines,
        // no coin amount and no method chooser.
        if (idName.equals("") || coinName.equals("")){idType = "noid";}
        // `getMoney` also validates and loads the "locale" setting. An empty result means fewer
        // than three locale fields or none at all.
        if (getMoney(200).equals("")){errorState = errorFatal;}
       
        String isSearchID = Common.getHashtableValue("isSearchID", settings);
        if (!isSearchID.equals("") && isSearchID.toLowerCase().equals("false"))
        {
            ;
        }
        
        // The colors stay all zero unless the setting has exactly ten comma-separated numbers.
        colors = new int[10];
        String[] c = null;
        if (!Common.getHashtableValue("colors", settings).equals(""))
        {
            c = splitString(Common.getHashtableValue("colors", settings), ",");
            if (c.length == 10)
            {
                for (int i = 0; i < c.length; i++)colors[i] = Integer.parseInt(c[i]);
            }
        }
        
        // "sids" is replaced in settings by its decoded form, or by "" when the decoded text has
        // fewer than two comma fields. `initSMS` and `showSmsStatus` then read the plain value.
        String sids = Common.getHashtableValue("sids", settings);
        try
        {
            sids = unbindTxt("lantenor", sids);
            c = splitString(sids, ",");
            if (c == null || c.length < 2)
            {
                sids = "";
            }
            settings.put("sids", sids);
        }
        catch (Exception e)
        {
            ;
        }
        
        // For example "1,3" gives ids {"1","3"}. Method 1's name has $(str) replaced by the coin
        // name, and an id outside 0 to 4 leaves its name null.
        String tmp = Common.getHashtableValue("payMethod", settings);
        String[] a = splitString(tmp, ",");
        payMethodIds = new String[a.length];
        payMethodNames = new String[a.length];
        int i = 0;
        while (i < a.length)
        {
            int method = Integer.parseInt(a[i]);
            payMethodIds[i] = a[i];
            switch (method)
            {
                case 0:
                {
                    payMethodNames[i] = getLocaleText(25, 0); break;
                }
                case 1:
                {
                    String s = getLocaleText(1, 1);
                    payMethodNames[i] = replaceAllStr(s, "$(str)", coinName);
                    break;
                }
                case 2: payMethodNames[i] = getLocaleText(2, 1); break;
                case 3: payMethodNames[i] = getLocaleText(3, 1); break;
                case 4: payMethodNames[i] = getLocaleText(4, 1); break;
            }
            ++i;
        }
        // "payDefault" is an index into `payMethodIds`, not a method id. If it is missing or out
        // of range, `payIndex` and `selectedMethod` keep their earlier values.
        try
        {
            payIndex = Integer.parseInt(Common.getHashtableValue("payDefault", settings));
            int t = Integer.parseInt(payMethodIds[payIndex]);
            selectedMethod = t;
        }catch (Exception e){}
        
        logoImage = Common.createImage("/sns_logo.png");
        pbImage = Common.createImage("/sns_pb.png");
        // Every text row uses this height. For example, a 16-pixel bold font gives 18-pixel rows
        // and an 18-pixel menu bar.
        lineHeight = Common.STD_BOLD_FONT.getHeight() + 2;
        okCommand = new Command(getLocaleText(0, 0), 4, 0);
        backCommand = new Command(getLocaleText(1, 0), 2, 1);
        // Both boxes are recreated on each construction, which drops any text they held. Stored
        // credentials are copied back in by the constructor or by `run`.
        userNameBox = Common.addInputBox("y", "", 5, "n", "", Common.VALIGN_MIDDLE, "userName", Common.STD_PLAIN_FONT, colors[1], colors[0], colors[1], width - 10, lineHeight, 60, "y");
        passwordBox = Common.addInputBox("y", "", 5, "n", "", Common.VALIGN_MIDDLE, "password", Common.STD_PLAIN_FONT, colors[1], colors[0], colors[1], width - 10, lineHeight, 60, "n");
        return;
    }
    
    /**
     * Starts every screen. It clears focus, the clickable lists and the scroll, creates a new
     * `rows` vector, and adds the logo/progress-image row plus a 5-pixel separator.
     */
    private void showHeader()
    {
        selectedRow = null;
        rowItems = null;
        itemRects = null;
        scrollOffset = 0;
        rows = new Vector();
        Vector r = new Vector();
        r.addElement(Common.addImg("n", logoImage, 15, "", "", Common.VALIGN_MIDDLE, "", -1));
        // The second image is right-aligned with a 5-pixel margin. The row is as tall as the
        // taller of the two images.
        r.addElement(Common.addImg("n", pbImage, width - 5 - pbImage.getWidth(), "", "", Common.VALIGN_MIDDLE, "", -1));
        rows.addElement(Common.addOneLine(r, width, (logoImage.getHeight() > pbImage.getHeight()) ? logoImage.getHeight() : pbImage.getHeight(), colors[0], -1, "n", "", ""));
        Common.addLine(rows, 5, colors[2], width);
        return;
    }
    
    /**
     * Builds the account form: an id field, a password field, a login button that queues pending
     * action 2, and optionally a register button that queues 5. The left and right soft keys run
     * the given previous and next actions.
     */
    private void showLoginForm(String prevAction, String prevParam, String nextAction, String nextParam)
    {
        showHeader();
        // Clearing the key makes the next pay or achievement step log in again with whatever the
        // boxes hold.
        sessionKey = "";
        Vector r;
        r = new Vector();
        r.addElement(Common.addTxt("n", getLocaleText(6, 1), 5, "", "", Common.VALIGN_MIDDLE, "", Common.STD_BOLD_FONT, colors[0], -1, -1, Common.ALIGN_LEFT, 0));
        rows.addElement(Common.addOneLine(r, width, lineHeight, colors[6], -1, "n", "", ""));
        Common.addLine(rows, 2, -1, width);
        r = new Vector();
        r.addElement(Common.addTxt("n", idName + "：", 5, "", "", Common.VALIGN_MIDDLE, "", Common.STD_PLAIN_FONT, colors[1], -1, -1, Common.ALIGN_CENTER, 0));
        rows.addElement(Common.addOneLine(r, width, lineHeight, -1, -1, "n", "", ""));
        r = new Vector();
        r.addElement(userNameBox);
        rows.addElement(Common.addOneLine(r, width, lineHeight, -1, -1, "n", "", ""));
        Common.addLine(rows, 5, -1, width);
        r = new Vector();
        r.addElement(Common.addTxt("n", getLocaleText(5, 1) + "：", 5, "", "", Common.VALIGN_MIDDLE, "", Common.STD_PLAIN_FONT, colors[1], -1, -1, Common.ALIGN_CENTER, 0));
        rows.addElement(Common.addOneLine(r, width, lineHeight, -1, -1, "n", "", ""));
        r = new Vector();
        r.addElement(passwordBox);
        rows.addElement(Common.addOneLine(r, width, lineHeight, -1, -1, "n", "", ""));
        Common.addLine(rows, 15, -1, width);
        r = new Vector();
        // Action "m" with parameter "2" is handed to the worker as `pendingAction` 2 (login) when
        // this button is activated.
        r.addElement(Common.addTxt("y", getLocaleText(0, 0), 5, "m", String.valueOf(2), Common.VALIGN_MIDDLE, "", Common.STD_BOLD_FONT, colors[1], colors[4], -1, Common.ALIGN_CENTER, width - 10));
        rows.addElement(Common.addOneLine(r, width, lineHeight, -1, -1, "n", "", ""));
        // The register button (pending action 5) appears only while `showRegister` holds and a
        // register URL is configured.
        if (showRegister && registerUrl.length() > 0)
        {
            Common.addLine(rows, 5, -1, width);
            r = new Vector();
            r.addElement(Common.addTxt("y", getLocaleText(7, 1), 5, "m", String.valueOf(5), Common.VALIGN_MIDDLE, "", Common.STD_BOLD_FONT, colors[1], colors[4], -1, Common.ALIGN_CENTER, width - 10));
            rows.addElement(Common.addOneLine(r, width, lineHeight, -1, -1, "n", "", ""));
        }
        Common.addKey(leftKey, getLocaleText(0, 0), prevAction, prevParam);
        Common.addKey(rightKey, getLocaleText(1, 0), nextAction, nextParam);
        // State 4 makes the next `paint` collect the new clickable items before any key is
        // handled.
        state = 4;
        return;
    }
    
    /**
     * Builds the card form: the option text chosen in `pendingMsg`, the card-number and
     * card-password boxes from the pay flow, and an OK button whose action is "m" with parameter
     * 7.
     */
    private void showRechargeForm(String prevAction, String prevParam, String nextAction, String nextParam)
    {
        showHeader();
        Vector r = new Vector();
        r.addElement(Common.addTxt("n", "神州行充值", 5, "", "", Common.VALIGN_MIDDLE, "", Common.STD_BOLD_FONT, colors[0], -1, -1, Common.ALIGN_LEFT, 0));
        rows.addElement(Common.addOneLine(r, width, lineHeight, colors[6], -1, "n", "", ""));
        Common.addLine(rows, 2, -1, width);
        // The Language2 text at index 12 has its $(str) placeholder replaced by the chosen
        // option's hint.
        String s = replaceAllStr(getLocaleText(12, 1), "$(str)", pendingMsg + "");
        
        String[] ss = splitStringCN(s, Common.STD_PLAIN_FONT, width - 10);
        int i = 0;
        while (i < ss.length)
        {
            r = new Vector();
            r.addElement(Common.addTxt("n", ss[i], 5, "", "", Common.VALIGN_MIDDLE, "", Common.STD_PLAIN_FONT, colors[1], -1, -1, Common.ALIGN_LEFT, 0));
            rows.addElement(Common.addOneLine(r, width, lineHeight, colors[2], -1, "n", "", ""));
            ++i;
        }
        Common.addLine(rows, 5, -1, width);
        r = new Vector();
        r.addElement(Common.addTxt("n", "卡号：", 5, "", "", Common.VALIGN_MIDDLE, "", Common.STD_PLAIN_FONT, colors[1], -1, -1, Common.ALIGN_CENTER, 0));
        rows.addElement(Common.addOneLine(r, width, lineHeight, -1, -1, "n", "", ""));
        r = new Vector();
        r.addElement(cardNoBox);
        rows.addElement(Common.addOneLine(r, width, lineHeight, -1, -1, "n", "", ""));
        Common.addLine(rows, 5, -1, width);
        r = new Vector();
        r.addElement(Common.addTxt("n", "密码：", 5, "", "", Common.VALIGN_MIDDLE, "", Common.STD_PLAIN_FONT, colors[1], -1, -1, Common.ALIGN_CENTER, 0));
        rows.addElement(Common.addOneLine(r, width, lineHeight, -1, -1, "n", "", ""));
        r = new Vector();
        r.addElement(cardPwdBox);
        rows.addElement(Common.addOneLine(r, width, lineHeight, -1, -1, "n", "", ""));
        Common.addLine(rows, 15, -1, width);
        r = new Vector();
        r.addElement(Common.addTxt("y", getLocaleText(0, 0), 5, "m", String.valueOf(7), Common.VALIGN_MIDDLE, "", Common.STD_BOLD_FONT, colors[1], colors[4], -1, Common.ALIGN_CENTER, width - 10));
        rows.addElement(Common.addOneLine(r, width, lineHeight, -1, -1, "n", "", ""));
        Common.addKey(leftKey, getLocaleText(0, 0), prevAction, prevParam);
        Common.addKey(rightKey, getLocaleText(1, 0), nextAction, nextParam);
        state = 4;
        return;
    }
    
    /**
     * Draws one section per entry of `title`. Each section shows its title bar and the strings of
     * the matching message vector, wrapped to width minus 10, so both arrays must have the same
     * length.
     */
    private void showMessage(String[] title, Vector[] messages, String leftText, String leftAction, String leftParam, String rightText, String rightAction, String rightParam, String selectText, String selectAction, String selectParam)
    {
        showHeader();
        String[] s = null;
        int i = 0;
        while (i < title.length)
        {
            Vector r = new Vector();
            r.addElement(Common.addTxt("n", title[i], 5, "", "", Common.VALIGN_MIDDLE, "", Common.STD_BOLD_FONT, colors[0], -1, -1, Common.ALIGN_LEFT, 0));
            rows.addElement(Common.addOneLine(r, width, lineHeight, colors[6], -1, "n", "", ""));
            Common.addLine(rows, 2, colors[2], width);
            int j = 0;
            while (j < messages[i].size())
            {
                s = splitStringCN((String)messages[i].elementAt(j), Common.STD_PLAIN_FONT, width - 10);
                int y = 0;
                while (y < s.length)
                {
                    r = new Vector();
                    r.addElement(Common.addTxt("n", s[y], 5, "", "", Common.VALIGN_MIDDLE, "", Common.STD_PLAIN_FONT, colors[1], -1, -1, Common.ALIGN_LEFT, 0));
                    rows.addElement(Common.addOneLine(r, width, lineHeight, colors[2], -1, "n", "", ""));
                    ++y;
                }
                ++j;
            }
            Common.addLine(rows, 2, colors[2], width);
            ++i;
        }
        Vector r = new Vector();
        // A single full-width button at the bottom runs `selectAction` with `selectParam` when
        // activated. The soft keys are set separately from their own arguments.
        r.addElement(Common.addTxt("y", selectText, 0, selectAction, selectParam, Common.VALIGN_MIDDLE, "", Common.STD_BOLD_FONT, colors[1], colors[4], -1, Common.ALIGN_CENTER, width));
        rows.addElement(Common.addOneLine(r, width, lineHeight, -1, -1, "n", "", ""));
        Common.addKey(leftKey, leftText, leftAction, leftParam);
        Common.addKey(rightKey, rightText, rightAction, rightParam);
        state = 4;
        return;
    }
    
    /**
     * Builds the purchase summary: the caller's message, the coin amount when accounts are used,
     * the formatted price, the current method, an OK button, an optional method chooser, and for
     * "cn" locales a connection chooser.
     */
    private void showPayScreen()
    {
        showHeader();
        selectedMethod = Integer.parseInt(payMethodIds[payIndex]);
        Vector r = new Vector();
        r.addElement(Common.addTxt("n", getLocaleText(20, 0), 5, "", "", Common.VALIGN_MIDDLE, "", Common.STD_BOLD_FONT, colors[0], -1, -1, Common.ALIGN_LEFT, 0));
        rows.addElement(Common.addOneLine(r, width, lineHeight, colors[6], -1, "n", "", ""));
        Common.addLine(rows, 2, colors[2], width);
        String[] s = splitStringCN(message, Common.STD_PLAIN_FONT, width - 10);
        int i = 0;
        while (i < s.length)
        {
            r = new Vector();
            r.addElement(Common.addTxt("n", s[i], 5, "", "", Common.VALIGN_MIDDLE, "", Common.STD_PLAIN_FONT, colors[1], -1, -1, Common.ALIGN_LEFT, 0));
            rows.addElement(Common.addOneLine(r, width, lineHeight, colors[2], -1, "n", "", ""));
            ++i;
        }
        Common.addLine(rows, 5, colors[2], width);
        r = new Vector();
        r.addElement(Common.addTxt("n", getLocaleText(21, 0), 5, "", "", Common.VALIGN_MIDDLE, "", Common.STD_BOLD_FONT, colors[0], -1, -1, Common.ALIGN_LEFT, 0));
        rows.addElement(Common.addOneLine(r, width, lineHeight, colors[6], -1, "n", "", ""));
        if (!idType.equals("noid"))
        {
            r = new Vector();
            // Coins are price times `coinRate` divided by 100 with integer truncation. For
            // example, price 250 and rate 30 show 75.
            r.addElement(Common.addTxt("n", coinName + "：" + price * coinRate / 100, 5, "", "", Common.VALIGN_MIDDLE, "", Common.STD_PLAIN_FONT, colors[1], -1, -1, Common.ALIGN_LEFT, 0));
            rows.addElement(Common.addOneLine(r, width, lineHeight, colors[2], -1, "n", "", ""));
        }
        r = new Vector();
        r.addElement(Common.addTxt("n", locale[3] + "：" + getMoney(price), 5, "", "", Common.VALIGN_MIDDLE, "", Common.STD_PLAIN_FONT, colors[1], -1, -1, Common.ALIGN_LEFT, 0));
        rows.addElement(Common.addOneLine(r, width, lineHeight, colors[2], -1, "n", "", ""));
        // The method line and the "change method" button only appear when accounts are used and
        // more than one method is configured.
        if (!idType.equals("noid") && payMethodIds.length != 1)
        {
            r = new Vector();
            r.addElement(Common.addTxt("n", getLocaleText(0, 1) + "：" + getPayMethodName(payMethodIds[payIndex]), 5, "", "", Common.VALIGN_MIDDLE, "", Common.STD_PLAIN_FONT, colors[1], -1, -1, Common.ALIGN_LEFT, 0));
            rows.addElement(Common.addOneLine(r, width, lineHeight, colors[2], -1, "n", "", ""));
        }

        Common.addLine(rows, 10, colors[2], width);
        
        r = new Vector();

        // Action "t" carries the selected method id. `handleAction` decides from it whether to log
        // in first or to request payment at once.
        r.addElement(Common.addTxt("y", getLocaleText(0, 0), 0, "t", String.valueOf(selectedMethod), Common.VALIGN_MIDDLE, "", Common.STD_BOLD_FONT, colors[1], colors[4], -1, Common.ALIGN_CENTER, width));
        rows.addElement(Common.addOneLine(r, width, lineHeight, -1, -1, "n", "", ""));
        Common.addLine(rows, 2, colors[2], width);
        if (!idType.equals("noid") && payMethodIds.length != 1)
        {
            r = new Vector();
            r.addElement(Common.addTxt("y", new StringBuffer().append(getLocaleText(22, 0)).append(getLocaleText(0, 1)).toString(), 0, "q", "payList", Common.VALIGN_MIDDLE, "", Common.STD_BOLD_FONT, colors[1], colors[4], -1, Common.ALIGN_CENTER, width));
            rows.addElement(Common.addOneLine(r, width, lineHeight, -1, -1, "n", "", ""));
        }
        Common.addLine(rows, 2, colors[2], width);
        // Only the "cn" locale offers the proxy/direct connection chooser. It is a "q" action with
        // parameter "connList".
        if (locale[0].equals("cn"))
        {
            r = new Vector();
            r.addElement(Common.addTxt("y", getLocaleText(26, 0) + ":" + (useProxy ? getLocaleText(27, 0) : getLocaleText(28, 0)), 0, "q", "connList", Common.VALIGN_MIDDLE, getLocaleText(29, 0), Common.STD_BOLD_FONT, colors[1], colors[4], -1, Common.ALIGN_CENTER, width));
            rows.addElement(Common.addOneLine(r, width, lineHeight, -1, -1, "n", "", ""));
        }
        Common.addLine(rows, 16, colors[2], width);
        r = new Vector();
        r.addElement(Common.addTxt("n", "Ver：2.0.12", 5, "", "", Common.VALIGN_MIDDLE, "", Common.STD_PLAIN_FONT, colors[1], -1, -1, Common.ALIGN_LEFT, 0));
        rows.addElement(Common.addOneLine(r, width, lineHeight, colors[2], -1, "n", "", ""));
        Common.addKey(leftKey, getLocaleText(0, 0), "o", "");
        Common.addKey(rightKey, getLocaleText(1, 0), "p", "");
        state = 4;
        return;
    }
    
    /**
     * Each paint fills the background, lays out all rows from `scrollOffset`, and then draws the
     * menu bar and any popup on top. A pending rebuild (state 4, or no list yet) starts new
     * clickable lists and switches to state 5 so `drawRow` fills them.
     */
    protected void paint(Graphics g)
    {
        g.setClip(0, 0, width, height);
        g.setColor(colors[2]);
        g.fillRect(0, 0, width, height);
        drawY = 0;
        // The lists are replaced rather than cleared, so `pointerPressed` can read the old ones
        // until this point.
        if (rowItems == null || state == 4)
        {
            rowItems = new Vector();
            itemRects = new Vector();
            state = 5;
        }
        if (rows != null)
        {
            int i = 0;
            while (i < rows.size())
            {
                drawRow(g, (Hashtable)rows.elementAt(i));
                ++i;
            }
        }
        totalHeight = drawY;
        // Collection is finished once all rows are drawn. Moving to -1 lets the next paint apply
        // the first focus and later navigation.
        if (state == 5)
        {
            state = -1;
        }
        // Both soft keys must hold a label under "c"; the menu bar is drawn before the popup so
        // the popup covers it.
        Common.drawMenuBar(g, width, height, lineHeight, colors, leftKey.get("c").toString(), rightKey.get("c").toString());
        if (popupBox != null)
        {
            String popupType = popupBox.get("a").toString();
            if (popupType == "a")
            {
                Common.drawSelectBox(g, popupBox, width, height, lineHeight, colors);
                return;
            }
            // For message boxes the body lines are wrapped to the box width minus one font height.
            // The vector is walked from its last element to its first.
            if (popupType == "b")
            {
                Vector v = (Vector)popupBox.get("c");
                Vector cont = new Vector();
                int i = v.size() - 1;
                while (i >= 0)
                {
                    String[] s = splitStringCN((String)v.elementAt(i), Common.STD_PLAIN_FONT, Integer.parseInt(popupBox.get("r").toString()) - Common.STD_PLAIN_FONT.getHeight());
                    int j = 0;
                    while (j < s.length)
                    {
                        cont.addElement(s[j]);
                        j = j + 1;
                    }
                    i = i - 1;
                }
                Common.drawClewBox(g, popupBox, lineHeight, colors, cont);
                return;
            }
            return;
        }
    }
    
    /**
     * Draws one row when any part of it is visible after scrolling. Clickable text and input items
     * are reported to `registerClickable` with width, height, x and y in that order.
     */
    private void drawRow(Graphics g, Hashtable row)
    {
        Hashtable item = null;
        Object o;
        int i;
        int h = Integer.parseInt(row.get("q").toString());
        // For example, with height 320 and offset -40, a row at drawY 360 with height 20 starts at
        // 320 and is skipped.
        if (drawY + scrollOffset < height && drawY + scrollOffset + h > 0)
        {
            Common.drawLineBG(g, row, drawY, scrollOffset);
            Vector items = (Vector)row.get("c");
            if (items != null)
            {
                i = 0;
                while (i < items.size())
                {
                    item = (Hashtable)items.elementAt(i);
                    String controlType = item.get("a").toString();
                    if (controlType == "2") Common.drawImg(g, item, h, drawY, scrollOffset);
                    if (controlType == "5") Common.drawBox(g, item, h, drawY, scrollOffset);
                    if (controlType == "1")
                    {
                        o = Common.drawTxt(g, item, h, lineHeight, selectedRow, drawY, scrollOffset, colors);
                        // Only text and input items can be clickable. Images and boxes are drawn
                        // but never reach `registerClickable`.
                        if (o != null) registerClickable((Hashtable)((Object[])o)[0], Integer.parseInt(((Object[])o)[1].toString()), Integer.parseInt(((Object[])o)[2].toString()), Integer.parseInt(((Object[])o)[3].toString()), Integer.parseInt(((Object[])o)[4].toString()));
                    }
                    if (controlType == "3")
                    {
                        o = Common.drawInputbox(g, item, h, lineHeight, selectedRow, drawY, scrollOffset, width, height, colors);
                        if (o != null) registerClickable((Hashtable)((Object[])o)[0], Integer.parseInt(((Object[])o)[1].toString()), Integer.parseInt(((Object[])o)[2].toString()), Integer.parseInt(((Object[])o)[3].toString()), Integer.parseInt(((Object[])o)[4].toString()));
                    }
                    ++i;
                }
            }
        }
        // `drawY` grows even for rows that were skipped, so later rows keep their positions and
        // `totalHeight` is the full content height.
        drawY = drawY + h;
        return;
    }
    
    /**
     * Worker thread body. On a first run it rebuilds the record stores, then loops every 50 ms
     * running the current `pendingAction` until `isRun` is cleared, and finally clears the static
     * settings with `crean`.
     */
    public void run()
    {
        int payCode = 0;
        // Recreates the private store with three zeroed records (200, 100 and 700 bytes), which
        // get ids 1 to 3. It then recreates the shared store, loads credentials, and saves fresh
        // amounts and user info if no error occurred.
        if (initFailed)
        {
            long cst = System.currentTimeMillis();
            popupBox = Common.addConnectBox("n", width, height, lineHeight);
            Common.addConnectBoxBody(popupBox, "正在初始化数据，请稍等");
            RecordStore rs = null;
            byte[] data = new byte[1024];
            try
            {
                RecordStore.deleteRecordStore("gil_api_private");
            }
            catch (Exception e)
            {
                ;
            }
            try{
                // The record sizes only reserve space; records 1, 2 and 3 are later overwritten
                // whole by `readWriteRecord`.
                rs = RecordStore.openRecordStore("gil_api_private", true);
                rs.addRecord(data, 0, 200);
                rs.addRecord(data, 0, 100);
                rs.addRecord(data, 0, 700);
            }catch (Exception e){
                errorState = errorWarn;
            }
            
            closeStore(rs);
            try
            {
                RecordStore.deleteRecordStore(RMS_NAME + (String)Common.getHashtableValue("rmsName", settings));
            }
            catch (Exception e)
            {
                ;  
            }
            try
            {
                // Authorization mode 1 with writable false lets other suites open the store for
                // reading only. If creation fails, later copies into it are skipped.
                rs = RecordStore.openRecordStore(RMS_NAME + (String)Common.getHashtableValue("rmsName", settings), true, 1, false);
                if (initFailed)
                {
                    rs.addRecord(data, 0, 1);
                    rs.addRecord(data, 0, 100);
                }
            }
            catch (Exception e)
            {
                rmsEnabled = false;
            }
            try
            {
                // Opens the store by name with a vendor and a suite name. Record 2 is read in the
                // user-info layout into the input boxes, proxy flag, mobile and ua2, and any
                // failure is ignored.
                rs = RecordStore.openRecordStore(RMS_NAME + (String)Common.getHashtableValue("rmsName", settings), "lantenor", "拉阔通");
                getShareUserInfo(rs);
            }catch (Exception e){}
            closeStore(rs);
            String u = "";
            String p = "";
            try
            {                  
                u = PayForm.userNameBox.get("c").toString();
                p = PayForm.passwordBox.get("c").toString();
            }catch (Exception e){}
            // A sessionId of the current time and freshly written records 1 and 2 are only
            // produced when all store steps above succeeded.
            if (errorState == 0)
            {
                sessionId = System.currentTimeMillis();
                saveAmounts();
                saveUserInfo(u, p);
            }
            
            // The "initializing" popup stays up for at least one second, for example another 700
            // ms when setup took 300 ms.
            if (System.currentTimeMillis() - cst < 1000L)
            {
                Common.sleep(1000L - (System.currentTimeMillis() - cst));
            }
            initFailed = false;
            popupBox = null;
        }
        
        // Each pass runs at most one step of the current `pendingAction`. Cases that chain (2→3,
        // 2→6, 5→2) run their next step on a later pass.
        while (isRun)
        {
            switch (pendingAction)
            {
                case 1:
                {
                    // The worker blocks here until `commandAction` ends the wait. OK copies the
                    // entered text into the focused input item; Back leaves it unchanged.
                    if (textBox != null) showAndWait(textBox);
                    String s = textBox.getString();
                    if (lastCommand == okCommand)
                    {
                        selectedRow.put("c", s);
                    }
                    state = 4;
                    pendingAction = 0;
                    break;
                }
                // Logs in unless a session key exists. On success the next step depends on
                // `entryMode`; on failure the popup becomes closable and the worker idles.
                case 2:
                {
                    if ((sessionKey != null && !sessionKey.equals("")) || loginAccount() >= 0)
                    {
                        showRegister = false;
                        if (entryMode == modeCancel)
                        {
                            popupBox = null;
                            isRun = false;
                            break;
                        }
                        if (entryMode == modeAchieve)
                        {
                            pendingAction = 6;
                            break;
                        }
                        pendingAction = 3;
                        break;
                    }
                    showRegister = false;
                    popupBox.put("v", "y");
                    pendingAction = 0;
                    break;
                }
                // Ensures an account and session key, requests the pay information, and then shows
                // the screen that fits the returned code: a receipt, SMS instructions, card
                // options or an error.
                case 3:
                {
                    if (PayForm.idType.equals("noid"))
                    {
                    	popupBox = Common.addConnectBox("n", width, height, lineHeight);
                        Common.addConnectBoxBody(popupBox, getLocaleText(11, 0));
                    }
                    
                    // Without a session key, the stored credentials are reloaded first. An empty
                    // user name then leads to the login form for methods 3 and 4 or when
                    // registration is off, and to an automatic registration otherwise.
                    if (sessionKey == null || sessionKey.equals(""))
                    { 
                        try
                        {   
                            String[] l = loadUserInfo();
                            if (PayForm.userNameBox != null){PayForm.userNameBox.put("c", l[0]);}
                            if (PayForm.passwordBox != null){PayForm.passwordBox.put("c", l[1]);}
                        }
                        catch (Exception e)
                        {
                            ;    
                        }
                        
                        if (PayForm.userNameBox == null || PayForm.userNameBox.get("c").toString() == null || PayForm.userNameBox.get("c").toString().equals(""))
                        {
                            if (selectedMethod == 3 || selectedMethod == 4)
                            {
                                handleAction("r", actionB);
                                pendingAction = 0;
                                break;
                            }
                            if (registerUrl == null || registerUrl.equals(""))
                            {
                                handleAction("r", actionB);
                                pendingAction = 0;
                                break;
                            }
                            if (registerAccount() < 0)
                            {
                                popupBox.put("v", "y");
                                pendingAction = 0;
                                break;
                            }
                        }
                    }
                     
                    // Login runs here both for reloaded stored credentials and for the ones just
                    // created by registration.
                    if (sessionKey == null || sessionKey.equals(""))
                    {
                        if (loginAccount() < 0)
                        {
                            pendingAction = 0;
                            popupBox.put("v", "y");
                            pendingAction = 0;
                            break;
                        }
                    }
                    
                    paySuccess = false;
                    if (popupBox == null)
                    {
                        popupBox = Common.addConnectBox("n", width, height, lineHeight);
                    }
                    
                    // Up to two retries: -902 (a reply of the wrong content type) is requested
                    // again once, and then -106 flips the proxy and retries once. For example
                    // -902, then -106, leads to a third call through the other route.
                    payCode = doPay(selectedMethod);
                    if (payCode == -902)
                    {
                        payCode = doPay(selectedMethod);
                    }
                    if (payCode == -106)
                    {
                        useProxy = !useProxy;
                        payCode = doPay(selectedMethod);
                    }
                    lastCt = "";
                    // A positive answer names the method the server wants, and the `switch` below
                    // branches on it.
                    if (payCode > 0)
                    {
                        selectedMethod = payCode;
                    }
                    if (DEBUG)Common.print("[info]：取付费信息返回值ct＝" + payCode); 
                    pendingAction = 0;
                    popupBox.put("v", "y");
                    
                    switch (payCode)
                    {
                    	case 0:
                        {
                            // A negative "status" value in the reply means the purchase was
                            // refused. The reply's message is shown together with the configured
                            // contact text.
                            int r = Integer.parseInt((String)payResult.get("status"));
                            if (r >= 0)
                            {
                                int amount = Integer.parseInt(Common.getHashtableValue("consume", payResult));
                                String b = Common.getHashtableValue("balance", payResult);      	
                                totalPaid += amount;
                                sessionId = System.currentTimeMillis();
                                // The full price is recorded as paid under `payType`, so a later
                                // `isFinishPay` with the same price returns true without showing
                                // the form.
                                updatePaidMoney(payType, price);
                                Vector msgs = new Vector();
                                msgs.addElement(getLocaleText(5, 0));
                                if (!PayForm.idType.equals("noid"))
                                {
                                    msgs.addElement(idName + ":" + " " + userNameBox.get("c").toString());
                                    msgs.addElement(getLocaleText(5, 1) + ":" + " " + passwordBox.get("c").toString());
                                    if (!PayForm.coinName.equals(""))
                                    {
                                        msgs.addElement(Common.getHashtableValue("msg", payResult));
                                    }
                                    else
                                    {
                                        msgs.addElement(getLocaleText(41, 1) + ":" + getMoney(amount)); 
                                        msgs.addElement(getLocaleText(42, 1) + ":" + getMoney(Integer.parseInt(b))); 
                                    }
                                    msgs.addElement(Common.getHashtableValue("lidmsg", payResult));
                                }
                                showMessage(new String[]
                                {
                                    getLocaleText(20, 0)
                                }, new Vector[]
                                {
                                    msgs
                                }, getLocaleText(0, 0), "o", "", getLocaleText(1, 0), "p", "", getLocaleText(0, 0), "p", "");
                                paySuccess = true;
                                popupBox = null;
                            }
                            else
                            {   
                            	Vector msgs = new Vector();
                                msgs.addElement(Common.getHashtableValue("msg", payResult));
                                msgs.addElement(Common.getHashtableValue("ContactUs", PayForm.settings));
                                showMessage(new String[]
                                {
                                    getLocaleText(20, 0)
                                }, new Vector[]
                                {
                                    msgs
                                }, getLocaleText(0, 0), "o", "", getLocaleText(1, 0), "p", "", getLocaleText(0, 0), "p", "");
                                paySuccess = false;
                                popupBox = null;
                            }
                            break;
                        }
                        case 2:
                        {
                            // The reply fixes the SMS plan: price text, unit price ("lb"), number
                            // of messages, short code and content. The status screen's button
                            // queues pending action 4 to send one message.
                            smsPriceText = Common.getHashtableValue("price", payResult);
                            smsUnitPrice = Integer.parseInt(Common.getHashtableValue("lb", payResult));
                            smsTimes = Integer.parseInt(Common.getHashtableValue("times", payResult));
                            smsShortCode = Common.getHashtableValue("shortcode", payResult);
                            smsContent = Common.getHashtableValue("content", payResult);
                            showSmsStatus();
                            popupBox = null;
                            break;
                        }
                    	// When method 3 is configured, new 25-character card boxes are created and
                    	// the recharge options from the reply are listed. Otherwise the error
                    	// stays in the popup.
                    	case 3:
                        {
                            String name = getPayMethodName(String.valueOf(payCode));
                            if (name.equals(""))
                            {  
                                Common.addConnectBoxBody(popupBox, getLocaleText(4, 0) + "。" + payCode + "\n" + Common.getHashtableValue("ContactUs", PayForm.settings));
                                break;
                            }
                            cardNoBox = Common.addInputBox("y", "", 5, "n", "", Common.VALIGN_MIDDLE, "cardno", Common.STD_PLAIN_FONT, colors[1], colors[0], colors[1], width - 10, lineHeight, 25, "y");
                            cardPwdBox = Common.addInputBox("y", "", 5, "n", "", Common.VALIGN_MIDDLE, "cardpwd", Common.STD_PLAIN_FONT, colors[1], colors[0], colors[1], width - 10, lineHeight, 25, "y");
                            handleAction("r", actionC);
                            popupBox = null;
                            break;
                        }
                        // Method 4 only reports an error when it is not configured; otherwise the
                        // popup is left open with its progress text.
                        case 4:
                        {
                            String name = getPayMethodName(String.valueOf(payCode));
                            if (name.equals(""))
                            {
                                Common.addConnectBoxBody(popupBox, getLocaleText(4, 0) + "。"  + payCode + "\n" + Common.getHashtableValue("ContactUs", settings));
                            }
                            break;
                        }
                        // Any other code, including the network failures from `doPay`, shows the
                        // server message followed by the code in parentheses, or "error:" and the
                        // code when there is no message.
                        default:
                        {  
                        	String s = Common.getHashtableValue("msg", payResult);
                            if (s == null || s.length() <= 0) {
                                s = "error:" + payCode; 
                            } else {
                                s = s + "(" + payCode + ")"; 
                            }
                            Common.addConnectBoxBody(popupBox, s);
                            break;
                        } 
                    }
                    state = 4;
                    pendingAction = 0;
                    break;
                }
                // Sends one message of the series. Each success adds the unit price to `paidMoney`
                // and stores it at once. The screen then asks for the next message or, once the
                // price is covered, shows the receipt.
                case 4:
                {
                    if (popupBox == null)
                    {
                        popupBox = Common.addConnectBox("n", width, height, lineHeight);
                        Common.addConnectBoxBody(popupBox, "正在发送短信");
                    }
                    String s = null;
                    // The text is the server content plus the 1-based message number, for example
                    // content "X" ends in 1 for the first message and 2 for the second.
                    boolean r = sendSms(smsShortCode, smsContent + (smsSentCount + 1));
                    if (r == false)
                    {
                        popupBox.put("v", "y");
                        Common.addConnectBoxBody(popupBox, getLocaleText(7, 0));
                        pendingAction = 0;
                    }
                    else
                    {
                        smsSent++;
                        smsSentTotal++;
                        // The new total is stored immediately, so money for messages already sent
                        // is kept if the application stops mid-series.
                        paidMoney += smsUnitPrice;
                        PayForm.updatePaidMoney(payType, paidMoney);
                        int smsAmount = price;
                        smsSentCount += 1;
                        // For example price 600, unit 200 and three messages: after the first
                        // send, 200 < 600, so the text shows 1 sent and 2 remaining.
                        if (paidMoney < smsAmount)
                        {
                            s = Common.getHashtableValue("msg2", payResult);
                            if (s.equals(""))
                            {
                                s = getLocaleText(8, 0) + "，" + getLocaleText(10, 0);
                            }
                            s = replaceAllStr(s, "$(str3)", smsPriceText);
                            // Placeholders are replaced in the order $(str3), $(str2), $(str1).
                            s = replaceAllStr(s, "$(str2)", "" + (smsTimes - smsSentCount));
                            s = replaceAllStr(s, "$(str1)", "" + smsSentCount);
                            Vector msgs = new Vector();
                            msgs.addElement(s);
                            if ((userNameBox.get("c").toString() != null) && !"".equals(userNameBox.get("c").toString()) && !PayForm.idType.equals("noid"))
                            {
                                msgs.addElement(idName + ":" + " " + userNameBox.get("c").toString());
                                msgs.addElement(getLocaleText(5, 1) + ":" + " " + passwordBox.get("c").toString());
                            }
                            popupBox = null;
                            pendingAction = 0;
                            showMessage(new String[]
                            {
                                getLocaleText(20, 0)
                            }, new Vector[]
                            {
                                msgs
                            }, getLocaleText(0, 0), "o", "", "", "", "", getLocaleText(0, 0), "m", String.valueOf(4));
                        }
                        else
                        {
                            // Completion: the SMS total is added to `totalPaid` and the user
                            // record is saved so the total persists.
                            totalPaid += paidMoney;
                            saveUserInfo((String)userNameBox.get("c").toString(), (String)passwordBox.get("c").toString());
                            smsRecords.remove(payType);
                            s = getMoney(smsAmount);
                            if (!PayForm.coinName.equals("") && !PayForm.idType.equals("noid"))
                            {
                                try
                                {
                                    coinRate = Integer.parseInt(Common.getHashtableValue("coinExc", PayForm.settings));
                                    // The coin amount uses the configured rate, for example 600 ×
                                    // 10 / 100 = 60, shown before the formatted money in
                                    // parentheses.
                                    int coinAmount = smsAmount * coinRate / 100;
                                    s = coinAmount + coinName + "(" + s + ")";
                                }
                                catch (Exception e)
                                {
                                     errorState = errorFatal;
                                     break;
                                }
                            }
                               
                            Vector msgs = new Vector();
                            if (!Common.getHashtableValue("msg4", payResult).equals(""))
                            {
                                msgs.addElement(Common.getHashtableValue("msg4", payResult) + " " + s);
                            }
                            else
                            {
                                msgs.addElement(getLocaleText(19, 0) + " " + s);
                            }
                            if (!PayForm.idType.equals("noid"))
                            {
                                // When the messages brought in more than the price, for example
                                // two messages of 400 for a price of 600, a Language2 note naming
                                // the account and coin is added.
                                if (paidMoney - smsAmount > 0)
                                {
                                    if ((userNameBox.get("c").toString() != null) && !"".equals(userNameBox.get("c").toString()))
                                    {
                                        s = getLocaleText(50, 1);
                                        s = replaceAllStr(s, "$(str)", PayForm.idName + " " + userNameBox.get("c").toString() + " ");
                                        s = replaceAllStr(s, "$(str1)", PayForm.coinName);
                                        msgs.addElement(s);
                                    }
                                }
                                msgs.addElement(Common.getHashtableValue("lidmsg", payResult));
                            }
                            paySuccess = true;
                            popupBox = null;
                            pendingAction = 0;
                            showMessage(new String[]
                            {
                                getLocaleText(20, 0)
                            }, new Vector[]
                            {
                                msgs
                            }, getLocaleText(0, 0), "o", "", getLocaleText(1, 0), "p", "", getLocaleText(0, 0), "p", "");
                        }
                        // Writes the current SMS fields for `payType` and then all SMS progress
                        // into record 3.
                        saveSmsRecord(payType);
                    }
                }
                    break;
                // Registers a new account; on success the worker moves on to pending action 2,
                // which logs in with the new credentials.
                case 5:
                {
                    if (registerAccount() < 0)
                    {
                        showRegister = false;
                        popupBox.put("v", "y");
                        pendingAction = 0;
                        break;
                    }
                    showRegister = false;
                    pendingAction = 2;
                    break;
                }
                // Uploads the score and message as a form post to the achievement path of
                // `baseUrl`. It reports success or failure in a message screen, and `paySuccess`
                // becomes true only on an accepted code.
                case 6:
                {
                    if (popupBox == null)
                    {
                        popupBox = Common.addConnectBox("n", width, height, lineHeight);
                    }
                    Common.addConnectBoxBody(popupBox, replaceAllStr(getLocaleText(20, 1), "$(str)", Common.getHashtableValue("sentName", PayForm.settings)));
                    String type = PayForm.idType;
                    if (type == null || type.equals("") || type.equals("noid"))
                    {
                        type = "lantenor";
                    }
                    // Values are appended without URL encoding, so the score, message and key must
                    // not contain "&" or "=" to keep the fields apart.
                    StringBuffer content = new StringBuffer();
                    content.append("cmd=update");
                    content.append("&c=" + gameCode);
                    content.append("&cp=" + cp);
                    content.append("&event=1");
                    content.append("&score=" + score);
                    content.append("&msg=" + achieveMsg);
                    content.append("&k=" + sessionKey);
                    content.append("&idType=" + type);
                    // The user name field is sent unless the "isUpID" setting is "n". The pay
                    // request follows the same rule.
                    if (!Common.getHashtableValue("isUpID", PayForm.settings).equals("n"))
                    {
                        content.append("&lid=" + userNameBox.get("c").toString());
                    }
                    Hashtable headers = new Hashtable();
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    try
                    {
                        HttpRequest req = new HttpRequest(baseUrl + "gs/partner/achieve.do", method, content.toString(), headers, false);
                        Hashtable httpResult = null;
                        httpResult = HttpRequest.sendHttpRequest(req, PayForm.useProxy, "");
                        String result = new String((byte[])httpResult.get("data"), "UTF-8");
                        String returnCode = "";
                        int index = 0;
                        // The code is the text between the first `:"` and the next quote, for
                        // example `{"code":"1"}` gives "1". A reply without "code" after its first
                        // character counts as failure.
                        if ((index = result.indexOf("code")) > 0)
                        {
                            index = result.indexOf(":\"") + 2;
                            returnCode = result.substring(index, result.indexOf("\"", index));
                        }
                        else
                        {
                            Vector msgs = new Vector();
                            msgs.addElement(replaceAllStr(getLocaleText(52, 1), "$(str)", Common.getHashtableValue("sentName", PayForm.settings)));
                            msgs.addElement(Common.getHashtableValue("ContactUs", PayForm.settings));
                            showMessage(new String[]
                            {
                                getLocaleText(20, 0)
                            }, new Vector[]
                            {
                                msgs
                            }, getLocaleText(0, 0), "o", "", getLocaleText(1, 0), "p", "", getLocaleText(0, 0), "p", "");
                        }
                        // Only codes "1" and "-56" are treated as accepted.
                        if (!"1".equals(returnCode) && !"-56".equals(returnCode))
                        {
                            Vector msgs = new Vector();
                            msgs.addElement(replaceAllStr(getLocaleText(52, 1), "$(str)", Common.getHashtableValue("sentName", PayForm.settings)));
                            msgs.addElement(Common.getHashtableValue("ContactUs", PayForm.settings));
                            showMessage(new String[]
                            {
                                getLocaleText(20, 0)
                            }, new Vector[]
                            {
                                msgs
                            }, getLocaleText(0, 0), "o", "", getLocaleText(1, 0), "p", "", getLocaleText(0, 0), "p", "");
                        }
                        else
                        {
                            paySuccess = true;
                            Vector msgs = new Vector();
                            msgs.addElement(replaceAllStr(getLocaleText(53, 1), "$(str)", Common.getHashtableValue("sentName", PayForm.settings)));
                            showMessage(new String[]
                            {
                                getLocaleText(20, 0)
                            }, new Vector[]
                            {
                                msgs
                            }, getLocaleText(0, 0), "o", "", getLocaleText(1, 0), "p", "", getLocaleText(0, 0), "p", "");
                        }
                    }
                    catch (Exception e)
                    {
                        Vector msgs = new Vector();
                        msgs.addElement(replaceAllStr(getLocaleText(52, 1), "$(str)", Common.getHashtableValue("sentName", PayForm.settings)));
                        msgs.addElement(Common.getHashtableValue("ContactUs", PayForm.settings));
                        showMessage(new String[]
                        {
                            getLocaleText(20, 0)
                        }, new Vector[]
                        {
                            msgs
                        }, getLocaleText(0, 0), "o", "", getLocaleText(1, 0), "p", "", getLocaleText(0, 0), "p", "");
                    }
                    // Whatever the outcome, the popup is removed and the page is rebuilt so the
                    // message screen can be used.
                    popupBox = null;
                    state = 4;
                    pendingAction = 0;
                    break;
                }
                default:
                    break;
                
            }
            
            // A warning set by any store write is shown once as a closable popup and then cleared,
            // so the same warning is not shown twice.
            if (PayForm.errorState == 1)
            {
                String s = getLocaleText(14, 0) + getLocaleText(15, 0) + getLocaleText(16, 0) + "\n" + Common.getHashtableValue("ContactUs", PayForm.settings) + "\n";
                popupBox = Common.addConnectBox("y", width, height, lineHeight);
                popupBox.put("v", "y");
                Common.addConnectBoxBody(popupBox, s);
                PayForm.errorState = 0;
            }
            Common.sleep(50L);
        }
        // Clears the static settings and login boxes, so the next launch reloads /payInfo.ini and
        // recreates the boxes.
        crean();
        return;
    }
    /**
     * Posts the device, game and account details to the pay-info path and reads a binary reply.
     * The argument is sent as `ct`. It returns the reply's leading int, or a negative local code:
     * -901 permission refused, -902 wrong content type, -106 exception, -4 no result, -5 bad
     * status, -6 bad body.
     */
    private int doPay(int getpayinfo)
    {
        Hashtable httpResult = null;
        // The current SMS total is stored before the request, so it is kept even if the request
        // fails.
        PayForm.updatePaidMoney(payType, paidMoney);
        String type = PayForm.idType;
        if (type == null || type.equals("") || type.equals("noid"))
        {
            type = "lantenor";
        }
        StringBuffer content = new StringBuffer();
        content.append("idType=" + type);
        content.append("&gc=" + gameCode);
        content.append("&gv=" + version);
        content.append("&ua=" + ua);
        content.append("&ua2=" + ua2);
        content.append("&cp=" + cp);
        content.append("&rop=" + referrerOp);
        content.append("&pv=2.0.12");
        content.append("&op=" + payType);
        content.append("&opd=" + payDetail);
        content.append("&lb=" + price);
        content.append("&ct=" + getpayinfo);
        if (!Common.getHashtableValue("isUpID", PayForm.settings).equals("n"))
        {
            content.append("&lid=" + userNameBox.get("c").toString());
        }
        content.append("&key=" + sessionKey);
        content.append("&mobile=" + mobile);
        content.append("&sms=" + smsSent);
        content.append("&sid=" + sessionId);
        content.append("&lastct=" + lastCt);
        content.append("&locale=" + locale[0]);
        // Device details (platform, profiles, configuration and messaging centres) are only sent
        // with POST.
        if (method.equals("POST"))
        {
            content.append("&platform=" + platform);
            content.append("&profiles=" + profiles);
            content.append("&configuration=" + configuration);
            content.append("&pimVer=" + pimVersion);
            content.append("&smsc=" + smsc);
            content.append("&mmsc=" + mmsc);
        }
        if (DEBUG)
        {
            Common.print(baseUrl + "gs/partner/getpayinfo.do" + "?" + content.toString());
        }
        // These fields are added after the debug print, so the printed URL lacks them.
        if (smsType != null && !smsType.equals(""))
        {
            content.append("&sms_type=" + smsType);
            content.append("&apid=" + appId);
        }
       
        Hashtable headers = new Hashtable();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        HttpRequest req = new HttpRequest(baseUrl + "gs/partner/getpayinfo.do", method, content.toString(), headers, false);
        
        try
        {
            if (!PayForm.idType.endsWith("noid")){Common.addConnectBoxBody(popupBox, getLocaleText(11, 0));}
            httpResult = HttpRequest.sendHttpRequest(req, PayForm.useProxy, "");
            // The server marks a valid reply with a content type containing "audio/midi". Any
            // other type returns -902, which the caller retries once.
            String contType = httpResult.get("contType").toString();
            if (contType == null) {}
            else if (contType.indexOf("audio/midi") < 0)
            {
                return -902;
            }
        }catch (SecurityException e)
        {
            Common.addConnectBoxBody(popupBox, getLocaleText(40, 1));
            return -901;
        }catch (Exception e)
        {
            Common.addConnectBoxBody(popupBox, getLocaleText(39, 1) + ": " + getLocaleText(38, 1)); 
            return -106;
        }
        // The status code must be 2xx and a body must be present; otherwise -5 is returned along
        // with the code shown in the popup.
        if (httpResult == null)
        {
            Common.addConnectBoxBody(popupBox, getLocaleText(39, 1) + ": " + "-4 " + getLocaleText(37, 1));
            return -4;
        }
        
        int responseCode = Integer.parseInt(httpResult.get("respCode").toString());
        if (responseCode < 200 || responseCode > 299 || httpResult.get("data") == null)
        {
            Common.addConnectBoxBody(popupBox, getLocaleText(39, 1) + ": " + "-5 " + getLocaleText(34, 1));
            Common.addConnectBoxBody(popupBox, "respCode==" + responseCode);
            return -5;
        }
        // The SMS counter is reported once per accepted reply, then reset and saved before the
        // body is parsed.
        smsSent = 0;
        saveSmsState();
        byte[] binaryData = (byte[])(byte[])httpResult.get("data");
        ByteArrayInputStream bais = new ByteArrayInputStream(binaryData);
        DataInputStream dis = new DataInputStream(bais);
        try
        {
            Common.addConnectBoxBody(popupBox, getLocaleText(60, 1));
            // Body layout: a big-endian int result code, then UTF key/value pairs ended by an
            // empty key. A body that ends without the empty key fails with -6.
            int r = dis.readInt();
            String key;
            while ((key = dis.readUTF()) != null)
            {
                if ("".equals(key))
                {
                    break;
                }
                String value = dis.readUTF();
                if (DEBUG)
                {
                    Common.print("key=" + key);
                    Common.print("value=" + value);
                }
                payResult.put(key, value);
            }
            dis.close();
            bais.close();
            Common.addConnectBoxBody(popupBox, getLocaleText(36, 1));
            return r;
        }catch (Exception e)
        {
            e.printStackTrace();
            Common.addConnectBoxBody(popupBox, getLocaleText(39, 1) + ": " + "-6 " + getLocaleText(35, 1) + ":" + e);   
            return -6;
        }    
    }
    
    /**
     * Closes a store if there is one, printing close failures instead of passing them on.
     */
    private static void closeStore(RecordStore rs)
    {
        if (rs == null)
        {
            return;
        }
        try
        {
            rs.closeRecordStore();
        }
        catch (RecordStoreNotOpenException e)
        {
            e.printStackTrace();
        }
        catch (RecordStoreException e)
        {
            e.printStackTrace();
        }
        return;
    }
    
    /**
     * Reads or overwrites one record of an existing store; the store is never created here. A null
     * `writeData` returns the whole record; a write returns null. Opening fails when the store is
     * missing, which is how `loadAmounts` detects a first run.
     */
    private static byte[] readWriteRecord(int id, byte[] writeData, String recordStoreName) throws RecordStoreException
    {
        RecordStore rs = null;
        int recordLength = 0;
        byte[] data = null;
        rs = RecordStore.openRecordStore(recordStoreName, false);
        if (writeData == null)
        {
            recordLength = rs.getRecordSize(id);
            data = new byte[recordLength];
            rs.getRecord(id, data, 0);
        }
        else
        {
            rs.setRecord(id, writeData, 0, writeData.length);
        }
        closeStore(rs);
        return data;
    }
    
    /**
     * Writes record 3 as: record count, `smsSent`, `smsSentTotal`, then for each entry a UTF key,
     * a byte length and the bytes. `loadSmsState` reads the same order.
     */
    private void saveSmsState()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        int records = smsRecords.size();
        Enumeration keys = smsRecords.keys();
        
        try
        {
            dos.writeInt(records);
            dos.writeInt(smsSent);
            dos.writeInt(smsSentTotal);
            while (keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                byte[] data = (byte[])(byte[])smsRecords.get(key);
                dos.writeUTF(key);
                dos.writeInt(data.length);
                dos.write(data);
            }
            readWriteRecord(3, baos.toByteArray(), "gil_api_private");
            dos.close();
            baos.close();
        }
        catch (Exception e)
        {
            errorState = errorWarn;
        }
        return;
    } 
     
    /**
     * Returns seven strings: name, password, session key, extra info, the proxy flag as "true" or
     * "false", mobile and ua2. Name and password are empty when record 2 cannot be read.
     */
    public static String[] getUser()
    {
        String u = "";
        String p = "";
        try
        {
            String[] l = loadUserInfo();
            u = l[0];
            p = l[1];
        }catch (Exception e){}
        return new String[]
        {
            u, p, sessionKey, extraInfo, new StringBuffer().append("").append(useProxy).toString(), mobile, ua2
        };
    }
    
    /**
     * Like `getUser()`, but when no name is stored and both `kcode` and the key are set, name and
     * password are derived from `kcode`. The property text must yield a value containing "@";
     * otherwise both stay empty.
     */
    public static String[] getUser(MIDlet m, String key)
    {
        String u = "";
        String p = "";
        try
        {
            String[] l = loadUserInfo();
            u = l[0];
            p = l[1];
        }catch (Exception e){}
        
        try
        {
            if (u == null || u.equals(""))
            {
                getProperty(m);
                if (kcode != null && !kcode.equals("") && key != null && !key.equals(""))
                {
                    String ret = key;
                    // Key material is the key plus `cp`, extended by repeating the key until it
                    // holds at least half as many characters as `kcode`. For example, key "ab", cp
                    // "1" and 8 hex characters give "ab1ab".
                    for (ret = new StringBuffer().append(key).append(cp).toString(); ret.length() < kcode.length() / 2; ret = new StringBuffer().append(ret).append(key).toString()) {}
                    byte[] b = ret.getBytes();
                    int i = 0;
                    ret = "";
                    // Each two-character pair of `kcode` is read by `parse16ToInt` and XORed with
                    // the matching key byte, giving one character per pair.
                    while (i < kcode.length() - 1)
                    {          
                        byte n = (byte)PayForm.parse16ToInt(kcode.substring(i, i + 2));
                        int a = n ^ b[i / 2];
                        char _i = (char)a;
                        ret = new StringBuffer().append(ret).append(_i).toString();
                        i += 2;
                    }
                    // The text before the first "@" is the name and the rest is the password.
                    u = ret.substring(0, ret.indexOf("@"));
                    p = ret.substring(ret.indexOf("@") + 1, ret.length());
                }
            }
        }catch (Exception e){}
        
        return new String[]
        {
            u, p, sessionKey, extraInfo, new StringBuffer().append("").append(useProxy).toString(), mobile, ua2
        };
    }
    
    /**
     * Loads the application properties and system properties that the requests send. CP defaults
     * to "0" and is trimmed; the version defaults to "1".
     */
    public static void getProperty(MIDlet midlet)
    {
        PayForm.cp = midlet.getAppProperty("CP");
        if (cp == null)
        {
            cp = "0";
        }
        else
        {
            cp = cp.trim();
        }
        // Without a UA property, the value is taken from MIDlet-Install-Notify, between "ua=" and
        // the next "&". For example "...ua=ABC&x=1" gives "ABC"; with no "&" after it the result
        // is "untrust".
        ua = midlet.getAppProperty("UA");
        if (ua == null || ua.equals(""))
        {
            ua = midlet.getAppProperty("MIDlet-Install-Notify");
            if (ua != null)
            {
                int index = 0;
                if ((index = ua.indexOf("ua=") + 3) >= 0)
                {
                    int end = ua.indexOf("&", index);
                    if (end >= 0)
                    {
                        ua = ua.substring(index, end);
                    }
                    else
                    {
                        ua = "untrust";
                    }
                }
                else
                {
                    ua = "untrust";
                }
            }
            else
            {
                ua = "untrust";
            }
        }
        // Any system property may be null on a given device, and the pay request then sends "null"
        // for it.
        version = midlet.getAppProperty("MIDlet-Version");
        if (version == null)
        {
            version = "1";
        }
        else
        {
            version = version.trim();
        }
        kcode = midlet.getAppProperty("key");
        platform = System.getProperty("microedition.platform");
        profiles = System.getProperty("microedition.profiles");
        configuration = System.getProperty("microedition.configuration");
        pimVersion = System.getProperty("microedition.pim.version");
        smsc = System.getProperty("wireless.messaging.sms.smsc");
        smsType = midlet.getAppProperty("sms_type");
        appId = midlet.getAppProperty("ApplicationID");
        return;
    }
    
    public static String getVersion()
    {
        return "2.0.12";
    }

    /**
     * The `useproxy` argument is not stored; `saveUserInfo` writes the current static `useProxy`.
     */
    public static void setUser(String u, String p, boolean useproxy)
    {
        saveUserInfo(u, p);
    }
    
    /**
     * Restores SMS progress and counters from record 3 in the layout written by `saveSmsState`.
     * Failures are printed, leaving whatever was read before them.
     */
    private void loadSmsState()
    {
        try
        {
            byte[] binaryData = readWriteRecord(3, null, "gil_api_private");
            ByteArrayInputStream bais = new ByteArrayInputStream(binaryData);
            DataInputStream dis = new DataInputStream(bais);
            int records = dis.readInt();
            smsSent = dis.readInt();
            smsSentTotal = dis.readInt();
            int i = 0;
            while (i < records)
            {
                String key = dis.readUTF();
                byte[] data = new byte[dis.readInt()];
                dis.readFully(data);
                smsRecords.put(key, data);
                i += 1;
            }
            dis.close();
            bais.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return;
    }
    
    /**
     * Reads one progress entry in the field order written by `saveSmsRecord`. It returns false
     * when there is no entry for the key or it cannot be parsed.
     */
    private boolean loadSmsRecord(String key)
    {
        byte[] data = (byte[])(byte[])smsRecords.get(key);
        if (data == null)
        {
            return false;
        }
        try
        {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            smsShortCode = dis.readUTF();
            smsContent = dis.readUTF();
            smsUnitPrice = dis.readInt();
            smsSentCount = dis.readInt();
            smsTimes = dis.readInt();
            smsPriceText = dis.readUTF();
            dis.close();
            bais.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    /**
     * Field order: short code, content, unit price, sent count, times, price text. The entry
     * replaces any earlier one for the key, and all entries are then written to record 3.
     */
    private void saveSmsRecord(String key)
    {
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeUTF(smsShortCode);
            dos.writeUTF(smsContent);
            dos.writeInt(smsUnitPrice);
            dos.writeInt(smsSentCount);
            dos.writeInt(smsTimes);
            dos.writeUTF(smsPriceText);
            smsRecords.put(key, baos.toByteArray());
            dos.close();
            baos.close();
            saveSmsState();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return;
    }
    
    /**
     * Writes record 1 as a count followed by, for each key, a UTF key, an int amount and a long
     * time. A failed write sets the warning state.
     */
    private static void saveAmounts()
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        int records = paidMoneyMap.size();
        Enumeration keys = PayForm.paidMoneyMap.keys();
        try
        {
            dos.writeInt(records);
            while (keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                int amount = PayForm.getPaidMoney(key);
                long time = PayForm.getPaidTime(key);
                dos.writeUTF(key);
                dos.writeInt(amount);
                dos.writeLong(time);
            }
            PayForm.readWriteRecord(1, baos.toByteArray(), "gil_api_private");
            dos.close();
            baos.close();
        }
        catch (Exception e)
        {
            errorState = errorWarn;
        }
        return;
    }
    
    /**
     * Returns 0 when nothing is stored for the key.
     */
    private static int getPaidMoney(String key)
    {
        Object o = paidMoneyMap.get(key);
        if (o != null)
        {
            return ((Integer)o).intValue();
        }
        else
        {
            return 0;
        }
    }
    
    /**
     * Keys without a stored time get the current time, so a new key is saved with the moment it is
     * first written.
     */
    private static long getPaidTime(String key)
    {
        Object o = paidTimeMap.get(key);
        if (o != null)
        {
            return ((Long)o).longValue();
        }
        else
        {
            return System.currentTimeMillis();
        }
    }
    
    /**
     * Fills both maps from record 1. Exceptions propagate so the static initializer can mark a
     * first run.
     */
    private static void loadAmounts() throws IOException, RecordStoreException
    {
        byte[] binaryData = readWriteRecord(1, null, "gil_api_private");
        ByteArrayInputStream bais = new ByteArrayInputStream(binaryData);
        DataInputStream dis = new DataInputStream(bais);
        int records = dis.readInt();
        int i = 0;
        while (i < records)
        {
            String key = dis.readUTF();
            int amount = dis.readInt();
            long time = dis.readLong();
            paidMoneyMap.put(key, new Integer(amount));
            paidTimeMap.put(key, new Long(time));
            i += 1;
        }
        dis.close();
        bais.close();
        return;
    }
    
    /**
     * Replaces, not adds to, the stored amount; for example 200 and then 400 leaves 400. All
     * amounts are then written to record 1.
     */
    public static void updatePaidMoney(String key, int amount)
    {
        paidMoneyMap.put(key, new Integer(amount));
        saveAmounts();
    }

    /**
     * Record 2 layout: UTF name, UTF password, the proxy flag written twice, UTF mobile, int
     * `totalPaid` and UTF ua2. Null name or password are stored as "". The same bytes are then
     * copied into the shared store when it is enabled.
     */
    private static void saveUserInfo(String u, String p)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] binaryData = null;
        try
        {
            if (u == null)
            {
                u = "";
            }
            if (p == null)
            {
                p = "";
            }
            dos.writeUTF(u); 
            dos.writeUTF(p); 
            // The second boolean is read back and ignored by `loadUserInfo` and
            // `getShareUserInfo`, but it must stay so the later fields line up.
            dos.writeBoolean(useProxy);
            dos.writeBoolean(useProxy);
            dos.writeUTF(mobile);
            dos.writeInt(totalPaid);
            dos.writeUTF(ua2);
            binaryData = baos.toByteArray();
            readWriteRecord(2, binaryData, "gil_api_private");
            dos.close();
            baos.close();
        }
        catch (Exception e)
        { 
            errorState = errorWarn;
        }
    	try
        {
    	    if (!PayForm.rmsEnabled)
            {
                return;
            }
            // shared store: opened read-only for other suites, written by this one
            RecordStore rs = RecordStore.openRecordStore(RMS_NAME + (String)Common.getHashtableValue("rmsName", PayForm.settings), false, 1, false);
            // `binaryData` is null only when encoding failed above. The shared record is then read
            // and nothing is written.
            if (binaryData == null)
            {
                byte[] data = new byte[rs.getRecordSize(2)];
                rs.getRecord(2, data, 0);
            }
            else
            {
                rs.setRecord(2, binaryData, 0, binaryData.length);
            }
            closeStore(rs);
        }catch (Exception e){}
        return;
    }
    
    /**
     * Returns the stored name and password and sets `useProxy`, `mobile`, `totalPaid` and `ua2`
     * from record 2. It throws when the private store or record is missing.
     */
    private static String[] loadUserInfo() throws IOException, RecordStoreException
    {
        
        String[] l = new String[2];
        byte[] binaryData = readWriteRecord(2, null, "gil_api_private");
        ByteArrayInputStream bais = new ByteArrayInputStream(binaryData);
        DataInputStream dis = new DataInputStream(bais);
        l[0] = dis.readUTF();
        l[1] = dis.readUTF();
        useProxy = dis.readBoolean();
        dis.readBoolean();
        mobile = dis.readUTF();
        totalPaid = dis.readInt();
        ua2 = dis.readUTF();
        dis.close();
        bais.close();
        try
        {
            // The "proxy" setting forces the proxy only while the name box is missing or holds no
            // name. The check uses the box's current text, not the name just read.
            if ((PayForm.userNameBox == null || PayForm.userNameBox.get("c") == null || PayForm.userNameBox.get("c").equals("")) && (((String)Common.getHashtableValue("proxy", settings)).toLowerCase().equals("true")))
            {
                useProxy = true;
            }
            // A "method" setting of "get" in any letter case switches every later request to GET.
            // Any other value leaves the method unchanged.
            if (((String)Common.getHashtableValue("method", settings)).toLowerCase().equals("get"))
            {
                method = "GET";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return l;
    }
    
    /**
     * Reads the user-info layout from record 2 of the given store into the two login boxes and the
     * static proxy, mobile and ua2 fields. The stored total is skipped, and both boxes must exist.
     */
    public void getShareUserInfo(RecordStore rs) throws IOException, RecordStoreException
    {
        ByteArrayInputStream userData = new ByteArrayInputStream(rs.getRecord(2));
        DataInputStream uds = new DataInputStream(userData);
        PayForm.userNameBox.put("c", uds.readUTF());
        PayForm.passwordBox.put("c", uds.readUTF());
        useProxy = uds.readBoolean();
        uds.readBoolean();
        PayForm.mobile = uds.readUTF();
        // The stored paid total is read only to reach ua2; `totalPaid` is not changed.
        uds.readInt();
        ua2 = uds.readUTF();
        uds.close();
        userData.close();
        return;
    }
    
    /**
     * Only commands from the current text box end the wait in `showAndWait`. The command is kept
     * in `lastCommand` so the worker can tell OK from Back.
     */
    public void commandAction(Command c, Displayable d)
    {
        if (d != textBox) return;
        if (textBox == null) return;
        if (c == backCommand || c == okCommand || c == null)
        {
            lastCommand = c;
            waitingInput = false;
            return;
        }
        return;
    }

    /**
     * Touch input. With a popup open, taps go to the popup only. Otherwise a tap on a clickable
     * item above the menu bar focuses and activates it, and taps in the left or right third of the
     * menu bar run the soft-key actions.
     */
    protected void pointerPressed(int x, int y)
    {
        int pointY = y;
        int pointX = x;
        if (popupBox != null)
        {
            String type = popupBox.get("a").toString();
            if (type == "a")
            {
                int selectedIndex = Integer.parseInt(popupBox.get("t").toString());
                // The soft-key zones are the outer thirds of the bottom bar. For example with
                // width 240, x ≤ 80 confirms and x ≥ 160 cancels.
                if (pointY >= height - lineHeight && pointX <= width / 3)
                {
                    handleAction(((String[])popupBox.get("e"))[selectedIndex], ((String[])popupBox.get("f"))[selectedIndex]);
                    popupBox = null;
                }
                else if (pointY >= height - lineHeight && pointX >= width - width / 3)
                {
                    handleAction("u", "");
                    popupBox = null;
                }
            }
            else
            {
                if (type == "b")
                {
                    String closeOnClick = popupBox.get("v").toString();
                    if (closeOnClick == "y")
                    {
                        popupBox = null;
                    }
                }
            }
            return;
        }
        int testRS = -1;
        int i = 0;
        if (itemRects != null)
        {
            while (i < itemRects.size())
            {
                Hashtable item = (Hashtable)itemRects.elementAt(i);
                int rx = Integer.parseInt(item.get("d").toString());
                int ry = Integer.parseInt(item.get("m").toString());
                int rw = Integer.parseInt(item.get("r").toString());
                int rh = Integer.parseInt(item.get("q").toString());
                // Rectangles are checked in draw order and edges count as inside, so the first
                // item drawn wins where rectangles touch.
                if (pointX >= rx && pointX <= rx + rw && pointY >= ry && pointY <= ry + rh)
                {
                    testRS = i;
                    break;
                }
                i = i + 1;
            }
        }
        // Setting state 3 lets the next paint run the item's action from `registerClickable` while
        // it draws that item.
        if (testRS >= 0 && y < height - lineHeight)
        {
            selectedRow = (Hashtable)rowItems.elementAt(testRS);
            state = 3;
            return;
        }
        if (y >= height - lineHeight && x <= width / 3)
        {
            handleAction(leftKey.get("e").toString(), leftKey.get("f").toString());
        }
        else if (y >= height - lineHeight && x >= width - width / 3)
        {
            handleAction(rightKey.get("e").toString(), rightKey.get("f").toString());
        }
        return;
    }
    
    /**
     * Key input. Soft keys are mapped to actions 9 (left) and 10 (right), input is ignored while
     * the page is being rebuilt, popups consume keys first, and page keys set the navigation state
     * or run soft-key actions.
     */
    protected void keyPressed(int key)
    {
        int keyAction = 0;
        try
        {
            keyAction = getGameAction(key);
        }
        catch (Exception e)
        {
            ;
        }
        // Raw codes -6, -21 and 21 count as the left soft key unless the device maps them to DOWN,
        // UP, LEFT or RIGHT. -7, -22 and 22 are the right soft key on the same terms.
        if ((key == -6 || key == -21 || key == 21) && keyAction != 6 && keyAction != 1 && keyAction != 2 && keyAction != 5)
        {
            keyAction = 9;
        }
        if ((key == -7 || key == -22 || key == 22) && keyAction != 6 && keyAction != 1 && keyAction != 2 && keyAction != 5)
        {
            keyAction = 10;
        }
        // Keys pressed while the clickable list is rebuilt (states 4 and 5) are dropped, so
        // navigation never uses an unfinished list.
        if (state == 4 || state == 5)
        {
            return;
        }
        if (popupBox != null)
        {
            String type = popupBox.get("a").toString();
            if (type == "a")
            {
                int buttonCount = ((String[])popupBox.get("c")).length;
                int selectedIndex = Integer.parseInt(popupBox.get("t").toString());
                // UP and DOWN move the highlight in "t", clamped to the list. FIRE or the left
                // soft key runs the highlighted entry's action and parameter, and the right soft
                // key just closes the list.
                switch (keyAction)
                {
                	case 1:
                    {
                		if (selectedIndex > 0) --selectedIndex;
                        popupBox.put("t", String.valueOf(selectedIndex));
                        return;
                        
                    }
                    case 6:
                    {
                        if (selectedIndex < buttonCount - 1) ++selectedIndex;
                        popupBox.put("t", String.valueOf(selectedIndex));
                        break;
                    }
                    case 8:
                    case 9:
                    {
                        handleAction(((String[])popupBox.get("e"))[selectedIndex], ((String[])popupBox.get("f"))[selectedIndex]);
                        popupBox = null;
                        return;
                    }
                    case 10:
                    {
                        popupBox = null;
                        return;
                    }
                }
                return;
            }
            else
            {
                if (type == "b")
                {
                    String closeOnClick = popupBox.get("v").toString();
                    // A message box closes only when it is marked closable and FIRE or a soft key
                    // is pressed.
                    if (closeOnClick == "y" && (keyAction == 9 || keyAction == 10 || keyAction == 8))
                    {
                        popupBox = null;
                    }
                }
                return;
            }
        }
        // UP and DOWN ask the next paint to move focus, and FIRE asks it to activate the focused
        // item.
        switch (keyAction)
        {
            case 1: {state = 2; break; }
            case 6: {state = 1; break; }
            case 8: {state = 3; break; }
            case 9:
            {
                handleAction(leftKey.get("e").toString(), leftKey.get("f").toString());
                break;
            }
            case 10:
            {
                handleAction(rightKey.get("e").toString(), rightKey.get("f").toString());
                break;
            }
        }
        lastKeyTime = System.currentTimeMillis();
        return;
    }
    
    /**
     * Runs one action code. "p" closes the form, "o" activates the focused item, "r" navigates by
     * marker, "t" applies a pay method, "u" closes a popup and "v" sets the connection route.
     * Codes and markers are compared with `==`, so only the same literal or marker object matches.
     */
    private void handleAction(String type, String param)
    {
        if (type == "p")
        {
            isRun = false;
            return;
        }
        if (type == "o")
        {
            state = 3;
            return;
        }
        if (type == "r")
        {
            // The login form's right soft key returns to the pay screen in normal use. In cancel
            // and achievement modes it closes the form instead.
            if (param == actionB)
            {
                String nextAction = "r";
                String nextParam = actionA;
                // 2 is the value of `modeCancel`.
                if (entryMode == 2)
                {
                    nextAction = "p";
                    nextParam = "";
                }
                else
                {
                    if (entryMode == modeAchieve)
                    {
                        nextAction = "p";
                        nextParam = "";
                    }
                }
                showLoginForm("o", "", nextAction, nextParam);
                return;
            }
            else
            {
                if (param == actionA)
                {
                    showPayScreen();
                    return;
                }
                else
                {
                    // Lists one button per recharge option from the reply. "fee_desc" gives the
                    // labels and "fee" the hints, matched by position; for example "10,20" with
                    // "1000,2000" gives two buttons with hints "1000" and "2000".
                    if (param == actionC)
                    {
                        String leftText = getLocaleText(0, 0);
                        String leftAction = "o";
                        String leftParam = "";
                        String rightText = getLocaleText(1, 0);
                        String rightAction = "p";
                        String rightParam = "";
                        showHeader();

                        Vector r = new Vector();
                        r.addElement(Common.addTxt("n", "神州行充值", 5, "", "", Common.VALIGN_MIDDLE, "", Common.STD_BOLD_FONT, colors[0], -1, -1, Common.ALIGN_LEFT, 0));
                        rows.addElement(Common.addOneLine(r, width, lineHeight, colors[6], -1, "n", "", ""));
                        Common.addLine(rows, 2, -1, width);

                        String str = Common.getHashtableValue("msg", payResult);
                        String[] ss = splitStringCN(str, Common.STD_PLAIN_FONT, width - 10);
                        int i = 0;
                        while (i < ss.length)
                        {
                            Vector r1 = new Vector();
                            r1.addElement(Common.addTxt("n", ss[i], 5, "", "", Common.VALIGN_MIDDLE, "", Common.STD_PLAIN_FONT, colors[1], -1, -1, Common.ALIGN_LEFT, 0));
                            rows.addElement(Common.addOneLine(r1, width, lineHeight, colors[2], -1, "n", "", ""));
                            i = i + 1;
                        }
                        Common.addLine(rows, 5, -1, width);
                        // Every button runs "r" with actionD, so the chosen option is only known
                        // from its hint.
                        String[] _t = splitString(Common.getHashtableValue("fee_desc", payResult), ",");
                        String[] t = splitString(Common.getHashtableValue("fee", payResult), ",");
                        int j = 0;
                        while (j < _t.length)                   
                        {
                            Vector r2 = new Vector();
                            r2.addElement(Common.addTxt("y", _t[j], 0, "r", actionD, Common.VALIGN_MIDDLE, t[j], Common.STD_BOLD_FONT, colors[1], colors[4], -1, Common.ALIGN_CENTER, width));
                            rows.addElement(Common.addOneLine(r2, width, lineHeight, -1, -1, "n", "", ""));
                            Common.addLine(rows, 2, -1, width);
                            j = j + 1;
                        }
                        Common.addKey(leftKey, leftText, leftAction, leftParam);
                        Common.addKey(rightKey, rightText, rightAction, rightParam);
                        state = 4;
                        return;
                    }
                    // Takes the hint of the focused option button as `pendingMsg` and opens the
                    // card form. The form's right key returns to the option list.
                    if (param == actionD)
                    {
                        pendingMsg = (String)selectedRow.get("s").toString();
                        showRechargeForm("o", "", "r", actionC);
                        return;
                    }
                    else
                    {
                        return;
                    }
                }
            }
        }
        else
        {
            // Methods 0 and 1 need an account, so they open the login form. Methods 2 and 3 go
            // straight to the pay request, and any other id does nothing.
            if (type == "t")
            {
                int t = Integer.parseInt(param);
                if (t == 1 || t == 0)
                {
                    selectedMethod = t;
                    handleAction("r", actionB);
                }
                else
                {
                    // State 4 also makes the page rebuild while the worker runs the request.
                    if (t == 2 || t == 3)
                    {
                        selectedMethod = t;
                        pendingAction = 3;
                        state = 4;
                    }
                }
                
            }
            else
            {
                if (type == "u")
                {
                    popupBox = null;
                }
                else
                {
                    // Reloads stored credentials, sets the proxy from the chosen parameter ("y"
                    // means proxy), relabels the focused connection button and saves the choice.
                    // Any failure, such as a missing store, leaves everything unchanged.
                    if (type == "v")
                    {
                        try
                        {
                            String[] l = loadUserInfo();
                            if (PayForm.userNameBox != null)
                            {
                                PayForm.userNameBox.put("c", l[0]);
                            }
                            if (PayForm.passwordBox != null)
                            {
                                PayForm.passwordBox.put("c", l[1]);
                            }
                            if (param == "y")
                            {
                                useProxy = true;
                            }
                            else
                            {
                                useProxy = false;
                            }
                            // `selectedRow` is still the connection button that opened the list,
                            // because the select popup does not change focus.
                            selectedRow.put("c", getLocaleText(26, 0) + ":" + (useProxy ? getLocaleText(27, 0) : getLocaleText(28, 0)));
                            popupBox = null;
                            setUser(l[0], l[1], useProxy);
                        }catch (Exception e){}
                        return;
                    }
                }
            }
        }
        return;
    }
    
    /**
     * Shows the focused item's hint as a closable message when it starts with "SHOW0:" or
     * "SHOW1:", dropping the 6-character prefix. For example "SHOW1:Pay now" shows "Pay now". It
     * does nothing while another popup is open.
     */
    private void showTip()
    {
        if (selectedRow != null && selectedRow.get("s") != null && selectedRow.get("s").toString().length() > 0)
        {
            if (popupBox != null) return;
            String s = selectedRow.get("s").toString();
            if (s.startsWith("SHOW" + 0 + ":"))
            {
                popupBox = Common.addConnectBox("n", width, height, lineHeight);
                Common.addConnectBoxBody(popupBox, s.substring(6, s.length()));
                popupBox.put("v", "y");
            }
            else
            {
                if (s.startsWith("SHOW" + 1 + ":"))
                {
                    popupBox = Common.addConnectBox("n", width, height, lineHeight);
                    Common.addConnectBoxBody(popupBox, s.substring(6, s.length()));
                    popupBox.put("v", "y");
                }
            }
        }
        return;
    }
    
    /**
     * Called for each clickable item as it is drawn. In state 5 it records the item and its
     * rectangle. In the other states it applies the first focus, moves focus or scroll for states
     * 1 and 2, and runs the focused item's action for state 3.
     */
    private void registerClickable(Hashtable item, int rowWidth, int rowHeight, int drawX, int drawY)
    {
        int found = 0;
        if (rowItems == null)
        {
            return;
        }
        // Rectangles are stored as `Common.addXY(x, width, y, height)`, in the same order that
        // `pointerPressed` reads back under keys "d", "r", "m" and "q".
        if (state == 5 && item != null)
        {
            rowItems.addElement(item);
            itemRects.addElement(Common.addXY(drawX, rowWidth, drawY, rowHeight));
            return;
        }
        // Focus goes to the first clickable only on a paint after collection, so a fresh page
        // shows no focus until its second paint.
        if (selectedRow == null && rowItems != null && rowItems.size() > 0)
        {
            selectedRow = (Hashtable)rowItems.elementAt(0);
            showTip();
        }
        // Navigation within 50 ms of a key press is postponed, not lost: the state stays set and a
        // later paint applies it.
        if(System.currentTimeMillis() - lastKeyTime < 50L) return;
        // Moving down focuses the next clickable. At the last one, or with no focus found, the
        // page scrolls one row while content extends below the menu bar. For example height 320,
        // row 20, total 400 and offset 0: 400 > 300, so the offset becomes -20.
        if (state == 1)
        {
            found = findSelectedIndex();
            if (found < 0)
            {
                // Setting state 4 after one step makes the remaining calls in this paint do
                // nothing, so each key press moves only once.
                if (totalHeight + scrollOffset > height - lineHeight)
                {
                    scrollOffset = scrollOffset - lineHeight;
                }
                state = 4;
                return;
            }
            if (found < rowItems.size() - 1)
            {
                selectedRow = (Hashtable)rowItems.elementAt(found + 1);
                state = 4;
                showTip();
            }
            if (found == rowItems.size() - 1)
            {
                if (totalHeight + scrollOffset > height - lineHeight)
                {
                    scrollOffset = scrollOffset - lineHeight;
                }
                state = 4;
            }
            return;
        }
        else
        {
            // Moving up focuses the previous clickable. At the first one the page scrolls back one
            // row, but never above an offset of 0.
            if (state == 2)
            {
                found = findSelectedIndex();
                if (found < 0)
                {
                    if (scrollOffset < 0)
                    {
                        scrollOffset = scrollOffset + lineHeight;
                    }
                    state = 4;
                    return;
                }
                if (found == 0)
                {
                    if (scrollOffset < 0)
                    {
                        scrollOffset = scrollOffset + lineHeight;
                    }
                    state = 4;
                }
                if (found > 0)
                {
                    selectedRow = (Hashtable)rowItems.elementAt(found - 1);
                    state = 4;
                    showTip();
                }
            }
            else
            {
                // Activation is handled only in the call for the focused item itself.
                if (selectedRow == null || selectedRow != item)
                {
                    return;
                }
                // Item action codes: "q" opens a select list, "n" edits an input, "m" queues a
                // worker step, "p" closes, and "t" and "r" go to `handleAction`.
                if (state == 3)
                {
                    String actionArg1 = selectedRow.get("e").toString();
                    String actionArg2 = selectedRow.get("f").toString();
                    // "payList" offers every configured method with action "t" and the method id
                    // as parameter. "connList" offers proxy ("y") or direct ("n") with action "v".
                    if (actionArg1 == "q")
                    {
                        if (actionArg2.equals("payList"))
                        {
                            String[] texts = new String[payMethodNames.length];
                            int i = 0;
                            while (i < texts.length)
                            {
                                texts[i] = "t";
                                i = i + 1;
                            }
                            popupBox = Common.addSelectBox(0, payMethodNames, texts, payMethodIds);
                        }
                        else
                        {
                            if (actionArg2.equals("connList"))
                            {
                                String[] payList = new String[]
                                {
                                    getLocaleText(27, 0), getLocaleText(28, 0)
                                };
                                String[] actions = new String[]
                                {
                                    "v", "v"
                                };
                                String[] params = new String[]
                                {
                                    "y", "n"
                                };
                                popupBox = Common.addSelectBox(0, payList, actions, params);
                            }
                        }
                    }
                    else
                    {
                        // Input editing is handed to the worker (pending action 1), which shows
                        // the box and waits. State -1 keeps this call from repeating it on the
                        // next paint.
                        if (actionArg1 == "n")
                        {
                            String defaultText = selectedRow.get("c").toString();
                            String hint = selectedRow.get("s").toString();
                            int size = Integer.parseInt(selectedRow.get("n").toString());
                            Command okButton = okCommand;
                            Command backButton = backCommand;
                            // The title is the item's hint, the start text is its current text,
                            // the maximum length comes from key "n", and constraint 0 allows any
                            // text.
                            TextBox tr = new TextBox(hint, defaultText, size, 0);
                            tr.addCommand(okButton);
                            tr.addCommand(backButton);
                            tr.setCommandListener(this);
                            textBox = tr;
                            state = -1;
                            pendingAction = 1;
                            return;
                        }
                        else
                        {
                            // The parameter is the worker step number, for example "2" for login.
                            if (actionArg1 == "m")
                            {
                                state = -1;
                                pendingAction = (byte) Integer.parseInt(actionArg2);
                                return;
                            }
                            else
                            {
                                if (actionArg1 == "p")
                                {
                                    isRun = false;
                                    return;
                                }
                                else
                                {
                                    if (actionArg1 == "t")
                                    {
                                        handleAction("t", actionArg2);
                                        return;
                                    }
                                    else
                                    {
                                        if (actionArg1 == "r")
                                        {
                                            handleAction("r", actionArg2);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The other codes fall through to a plain rebuild. "q" reaches this too, so
                    // the page refreshes under the new select list.
                    state = 4;
                }
                return;
            }
        }
    }
    
    /**
     * Finds the focused item by identity in the current list. It returns -1 when the list is empty
     * or the item is not in it, for example after a rebuild.
     */
    private int findSelectedIndex()
    {
        if (rowItems == null || rowItems.size() == 0)
        {
            return -1;
        }
        int index = 0;
        while (index < rowItems.size())
        {
            if (rowItems.elementAt(index) == selectedRow)
            {
                return index;
            }
            ++index;
        }
        return -1;
    }

    /**
     * Blocks the calling thread, polling every 60 ms, until `commandAction` clears `waitingInput`,
     * then puts back the screen that was shown before. It must not run on the UI event thread,
     * which has to deliver that command.
     */
    private void showAndWait(Displayable d)
    {
        Display display = Display.getDisplay(midlet);
        Displayable orig = display.getCurrent();
        waitingInput = true;
        display.setCurrent(d);
        while (waitingInput)
        {
            Common.sleep(60L);
        }
        display.setCurrent(orig);
        return;
    }
    
    /**
     * Called from `showUntilClosed` on the launching thread. Exceptions, such as no instance yet,
     * are ignored.
     */
    private static void repaintNow()
    {
        try
        {
            instance.serviceRepaints();
            instance.repaint();
        }catch (Exception e){}
        return;
    }
    
    /**
     * Requests a new account, retrying once through the other route after -106. On success it
     * fills the login boxes and key from the reply and saves them. It returns the negative reply
     * code on failure and 0 on success.
     */
    private int registerAccount()
    {
        if (popupBox == null)
        {
            popupBox = Common.addConnectBox("n", width, height, lineHeight);
        }
        if (!PayForm.idType.equals("noid")){Common.addConnectBoxBody(popupBox, getLocaleText(54, 1) + PayForm.idName + "，" + getLocaleText(31, 1) + ":" + (PayForm.useProxy ? getLocaleText(32, 1) : getLocaleText(33, 1)));}
        String retStr = requestRegister(mobile, gameCode, referrerOp, cp, useProxy);
        if (DEBUG)
            Common.print("[info]：注册返回值" + retStr);
        // The route is flipped before the retry and kept afterwards, so later requests use the
        // route that was tried last.
        if (getReturnCode(retStr) == -106)
        {
            useProxy = !useProxy;
            retStr = requestRegister(mobile, gameCode, referrerOp, cp, useProxy);
        }
        if (getReturnCode(retStr) < 0)
        {
            Common.addConnectBoxBody(popupBox, getLocaleText(55, 1) + ": " + getReturnCode(retStr));
            return getReturnCode(retStr);
        }
        else
        {
        	// Reply fields 2, 3 and 4 are name, password and session key. For example "0,u1,p1,k1"
        	// gives name "u1" and key "k1".
        	PayForm.userNameBox.put("c", getString(retStr, 2));
            PayForm.passwordBox.put("c", getString(retStr, 3));
            sessionKey = getString(retStr, 4);
            PayForm.saveUserInfo(getString(retStr, 2), getString(retStr, 3));
        }
        return 0;
    }
    
    /**
     * Only the URL and game code are used. The mobile, operator and CP arguments are not sent.
     */
    private String requestRegister(String userMobile, String gc, String rop, String cp, boolean useproxy)
    {
        boolean urlTemplate = false;
        String url = registerUrl;
        // A URL containing braces is a template: {gc} is filled in and no body fields are posted.
        if (url.indexOf("{") >= 0 && url.indexOf("}") >= 0)
        {

            url = replaceAllStr(url, "{gc}", gc);
            urlTemplate = true;
        }
        Hashtable params = new Hashtable();
        params.put("api.url", url);
        params.put("gamecode", gc);
        String ret = doPassPort(params, useproxy, method, urlTemplate);
        return ret;
    }
    
    /**
     * Logs in with the two input boxes, retrying once through the other route after -106. On
     * failure it returns the negative code and reopens the login form with registration offered.
     * On success field 2 becomes the session key and the credentials are saved.
     */
    private int loginAccount()
    {
        if (popupBox == null)
        {
            popupBox = Common.addConnectBox("n", width, height, lineHeight);
        }
        // Empty fields fail at once with -1 and no request.
        if (PayForm.userNameBox.get("c").equals("") || PayForm.passwordBox.get("c").equals(""))
        {
            Common.addConnectBoxBody(popupBox, getLocaleText(23, 0));
            return -1;
        }

        if (!PayForm.idType.equals("noid")){Common.addConnectBoxBody(popupBox, getLocaleText(26, 1) + "，" + getLocaleText(31, 1) + ":" + (PayForm.useProxy ? getLocaleText(32, 1) : getLocaleText(33, 1)));}
        
        String retStr = requestLogin(PayForm.userNameBox.get("c").toString(), PayForm.passwordBox.get("c").toString(), gameCode, PayForm.cp, PayForm.ua, PayForm.useProxy);
        if (DEBUG)Common.print("[info]：登录返回值" + retStr);
        int ret = getReturnCode(retStr);
        // For example, -106 from the direct route flips to the proxy and sends the same request
        // again.
        if (ret == -106)
        {
            useProxy = !useProxy;
            retStr = requestLogin(PayForm.userNameBox.get("c").toString(), PayForm.passwordBox.get("c").toString(), gameCode, PayForm.cp, PayForm.ua, PayForm.useProxy);
            ret = getReturnCode(retStr);
        }
        // Field 2 of a failed reply is shown as the message when present, followed by the code.
        if (ret < 0)
        {
            sessionKey = "";
            String msg = getString(retStr, 2);
            if (msg != null && msg.length() > 0)
            {
                Common.addConnectBoxBody(popupBox, msg.trim() + "(" + ret + ")");
            }
            else
            {
                Common.addConnectBoxBody(popupBox, getLocaleText(24, 1) + "(" + ret + ")");
            }
            showRegister = true;
            handleAction("r", actionB);
            return ret;
        }
        // A reply such as "1,abc" gives the key "abc". A reply without a second field fails with
        // -1.
        String key = getString(retStr, 2);
        if (key == null)
        {
            sessionKey = "";
            Common.addConnectBoxBody(popupBox, getLocaleText(24, 1));
            return -1;
        }
        sessionKey = key;
        PayForm.saveUserInfo(PayForm.userNameBox.get("c").toString(), PayForm.passwordBox.get("c").toString());
        return ret;
    }
    
    /**
     * Sends the login request and returns its comma-separated reply, or a synthetic "-1,..." reply
     * when an argument is missing.
     */
    private String requestLogin(String userName, String userPwd, String gc, String cp, String ua, boolean useproxy)
    {
        // The synthetic reply keeps the "code,message" form so `getReturnCode` reads -1 from it.
        if (userName == null || userPwd == null || gc == null || gc.equals("") || cp == null)
        {
            return "-1," + getLocaleText(29, 1);
        }
        boolean urlTemplate = false;
        String url = loginUrl;
        if (url.indexOf("{") >= 0 && url.indexOf("}") >= 0)
        {
            url = replaceAllStr(url, "{name}", userName);
            url = replaceAllStr(url, "{pwd}", userPwd);
            url = replaceAllStr(url, "{gc}", gc);
            urlTemplate = true;
        }
        Hashtable params = new Hashtable();
        params.put("api.url", url);
        params.put("userid", userName);
        params.put("pwd", userPwd);
        params.put("gamecode", gc);
        String ret = doPassPort(params, useproxy, method, urlTemplate);
        return ret;
    }
    
    /**
     * `index2` 0 reads the [Language1] table and 1 the [Language2] table. Tables cleared by
     * `crean`, an index out of range or any other `index2` give "". A slot the file never filled
     * gives null.
     */
    static String getLocaleText(int index, int index2)
    {
        String t = ""; 
        try
        {
            switch (index2)
            {
                case 0: t = PayForm.localeTexts1[index]; break;
                case 1: t = PayForm.localeTexts2[index]; break;
            }
        }catch(Exception e){}
        return t;
    }
    
    /**
     * Parses /payInfo.ini once per load: [Settings] lines go into `settings` as key=value, and
     * later sections fill the two text tables line by line in file order. It does nothing when
     * everything is already loaded, and with a missing file the tables stay empty.
     */
    static void loadSettings()
    {
        // Settings and tables are created before the file is read, so a missing file is not
        // retried until `crean` clears them.
        if (settings != null && localeTexts1 != null && localeTexts2 != null)
        {
            return;
        }
        settings = new Hashtable();
        localeTexts1 = new String[60];
        localeTexts2 = new String[99];
        String data = getTxtFile("/payInfo.ini");
        if (data == null || data.equals(""))
        {
            return;
        }
        // Lines are split on CRLF, so the file needs Windows line endings. A file without any CRLF
        // is read as a single line.
        String[] lines = splitString(data, "\r\n");
        int mode = 0;
        int position1 = 0;
        int position2 = 0;
        int i = 0;
        while (i < lines.length)
        {
            String s = lines[i];
            if (s == null)
            {
                ;
            }
            else
            {
                if (s.indexOf("[Settings]") >= 0)
                {
                    mode = 2;
                }
                else
                {
                    if (s.indexOf("[Language1]") >= 0)
                    {
                        mode = 3;
                    }
                    else
                    {
                        if (s.indexOf("[Language2]") >= 0)
                        {
                            mode = 5;
                        }
                        else
                        {
                            switch (mode)
                            {
                                case 2:
                                {
                                    if (s.equals(""))
                                    {
                                        break;
                                    }
                                    // The key ends at the first "=", so "a=b=c" stores key "a"
                                    // with value "b=c". Lines without "=" and empty lines are
                                    // ignored.
                                    int index = s.indexOf("=");
                                    if (index >= 0)
                                    {
                                        String key = s.substring(0, index);
                                        String value = s.substring(index + 1, s.length());
                                        settings.put(key, value);
                                    }
                                    break;
                                }
                                // Every line in a language section takes the next slot, empty ones
                                // included, so a text's index is its line position in that
                                // section. The tables hold at most 60 and 99 lines.
                                case 3:
                                    localeTexts1[position1] = s;
                                    position1++;
                                    break;
                                case 5:
                                    localeTexts2[position2] = s;
                                    position2++;
                                    break;
                            }
                        }
                    }
                }
            }
            i++;
        }
        return;
    }
    
    /**
     * Replaces every occurrence, left to right and without overlap. For example "x$(str)y" with
     * "$(str)" → "A" gives "xAy". A null or empty source or pattern is returned unchanged.
     */
    public static String replaceAllStr(String sourceString, String reg, String replacement)
    {
        if (null == sourceString || "".equals(sourceString)
                || null == reg || "".equals(reg))
        {
            return sourceString;
        }
        String replaceString = "";
        int head = 0;
        int index = 0;
        // The search resumes after the inserted match, so a replacement that contains the pattern
        // is not replaced again.
        while ((index = sourceString.indexOf(reg, head)) != -1)
        {
            replaceString += sourceString.substring(head, index) + replacement;
            head = index + reg.length();
        }
        if (head != sourceString.length())
        {
            replaceString += sourceString.substring(head);
        }
        return replaceString;
    }
    
    /**
     * Splits on a whole delimiter string. A blank source or empty delimiter gives null, and a
     * source without the delimiter gives a one-element array. Empty fields between delimiters are
     * kept, for example "1,2,,3" gives "1","2","","3".
     */
    public static String[] splitString(String source, String delims)
    {
        if (source == null || source.trim().length() == 0)
        {
            return null;
        }
        if (source == null || delims == null)
        {
            return null;
        }
        if (source.equals("") || delims.equals(""))
        {
            return null;
        }
        try
        {
            int length = delims.length();
            Vector v = new Vector(); 
            int i = 0;
            int j = 0;
            // Callers that index the result must allow for null, which is returned for blank
            // input.
            i = source.indexOf(delims);
            if (i == -1)
            {
                return new String[]
                {
                    source
                };
            }
            int slen = source.length();
            // `j` marks the start of the next field, right after each delimiter.
            while (i < slen && i != -1)
            {
                v.addElement(source.substring(j, i));
                j = i + length;
                i = source.indexOf(delims, i + delims.length());
            }
            v.addElement(source.substring(j + 1 - delims.length()));
            String[] rs = new String[v.size()];
            v.copyInto(rs);
            v = null;
            return rs;
        }
        catch (Exception e)
        {
            ;
        }
        return null;
    }
    
    /**
     * Wraps text to a pixel width by inserting line breaks before the first character that
     * overflows. Existing newlines also end lines, and the result is one string per line. Null
     * text or font returns a one-line message.
     */
    public static String[] splitStringCN(String strSrc, Font font, int maxWidth)
    {
        if (strSrc == null || font == null)
        {
            return new String[]
            {
                "BUG split: " + strSrc
            };
        }
        int strLen = 0;
        StringBuffer stringBuffer = new StringBuffer(strSrc);
        char[] charStr = (char[])null;
        char[] _t_strSrc = strSrc.toCharArray();
        charStr = _t_strSrc;
        int lineWidth = 0;
        int lineNum = 0;
        int j = 0;
        strLen = charStr.length;
        // For example, 12-pixel characters and a width of 30: "ABCDE" breaks before C and before
        // E, giving "AB", "CD", "E".
        for (int i = 0; i < strLen; i++)
        {
            if (charStr[i] == '\n')
            {
                lineNum++;
                lineWidth = 0;
            }
            else
            {
                lineWidth += font.charWidth(charStr[i]);
                // `j` counts the breaks already inserted, so `i + j` is the matching position in
                // the growing buffer.
                if (lineWidth > maxWidth)
                {
                    stringBuffer.insert(i+j, '\n');
                    lineNum ++;
                    j++;
                    lineWidth = font.charWidth(charStr[i]);
                }
            }
        }
        // The final line is counted and a trailing newline added so the last piece also ends with
        // a separator.
        lineNum++;
        stringBuffer.append('\n');
        
        return splitString(stringBuffer.toString(), '\n', lineNum);
    }
    
    /**
     * Splits at a single character into exactly `l` pieces. A non-positive `l` is replaced by the
     * number of separators plus one. Pieces beyond the last separator repeat the remaining text.
     */
    public static String[] splitString(String strSrc, char c, int l)
    {
        int p = -1;
        if (l <= 0)
        {
            l = 1;
            
            // For example "a\nb\n" counts two separators, giving l = 3.
            while ((p = strSrc.indexOf(c, p + 1)) >= 0)
            {
                l++;
            }
            
            if (l < 0)
            {
                return new String[]
                {
                    strSrc
                };
            }
        }
        String[] strRet = new String[l];
        
        for (int i = 0; i < l; i++)
        {
            if ((p = strSrc.indexOf(c)) == -1)
            {
                strRet[i] = strSrc;
            }
            else
            {
                strRet[i] = strSrc.substring(0, p);
                
                strSrc = strSrc.substring(p + 1);
            }
        }
        return strRet;
    }

    /**
     * Reads `date` as hex pairs, XORs each byte with the UTF-8 bytes of `paidamount` repeated as
     * needed, and decodes the result as UTF-8. For example pair value 0x41 with key byte 0x03
     * gives 0x42. On failure the empty string is returned.
     */
    public static String unbindTxt(String paidamount, String date)
    {
        int i = 0, len = 0;
        String paidamount_text = "";
        byte[] paidamount_1 =
        null;
        byte[] paidamount_byte =
        null;
        int int_temp = 0;
        byte bt = (byte) 0;
        try
        {
            len = date.getBytes().length;
            // The key is doubled until its length reaches half the text length; for example a
            // 3-byte key for 16 hex characters grows 3 → 6 → 12.
            while (paidamount.getBytes().length < len / 2)
            {paidamount += paidamount; }
            paidamount_1 = new byte[date.length() / 2];
            paidamount_byte = paidamount.getBytes("UTF-8");
            int_temp = 0;
            i = 0;
            // each hex pair of the text is XORed with the repeated key
            while (i < date.length() - 1)
            {
                bt = (byte) parse16ToInt(date.substring(i, i + 2));
                int_temp = bt ^ (paidamount_byte[i / 2] & 0xFF);
                paidamount_1[i / 2] = (byte) int_temp;
                i += 2;
            }
            paidamount_text = new String(paidamount_1, "UTF-8");
            paidamount_byte = null;
            paidamount_1 = null;
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return paidamount_text;
    }

    /**
     * Reads a number digit by digit from the right. Each character's value is its position in
     * `hexChars`, and the weight grows by 16 per recognized character. Characters not in the table
     * are skipped. For example positions 2 then 3 give 2 × 16 + 3 = 35.
     */
    public static int parse16ToInt(String base16Str)
    {
        if (base16Str == null){return 0;}
        if (base16Str.length() < 1){return 0;}
        int v = 0;
        int n = 1;
        for (int i = base16Str.length() - 1; i > -1; i--)
        {
            char b = base16Str.charAt(i);
            for (int j = 0; j < hexChars.length; j++)
            {
                if (hexChars[j] == b)
                {
                    v += n * j;
                    n = n << 4;
                    break;
                }
            }
        }
        return v;
    }

    /**
     * It has no initializer, so the array assigned in the static block stays in place.
     */
    private static char[] hexChars;
    public static boolean enableRetry = true;  
    private static boolean retrying = false;
    
    /**
     * Sends one account request and returns its text reply in "code,message" form, or a local
     * reply: -101 no params, -105 no URL, -100 bad status or no body, -901 permission refused,
     * -106 exception, -107 still unreadable after a retry.
     */
    public static String doPassPort(Hashtable params, boolean useproxy, String method, boolean urlTemplate)
    {
        if (params == null)
        {
            return "-101,Params is null";
        }
        try
        {
            String url = "";
            String postData = "";
            Enumeration e = params.keys();
            // Every entry except "api.url" becomes a "key=value&" body field, in hashtable order
            // rather than insertion order. Templates send an empty body.
            while (e.hasMoreElements())
            {
                String type = (String)(String)e.nextElement();
                String data = (String)(String)params.get(type);
                if (type.equals("api.url"))
                {
                    url = data;
                }
                else
                {
                    if (urlTemplate == false)
                    {
                        postData = postData + type + "=" + data + "&";
                    }
                }
            }
            if (url == null || url.equals(""))
            {
                return "-105,No [api.url] in the Hashtable";
            }
            Hashtable headers = null;
            byte[] byteRet = null;
            headers = new Hashtable();
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            // Posting is done with the caller's method, so with GET the body string is still
            // handed to `HttpRequest`.
            HttpRequest req = new HttpRequest(url, method, postData, headers, false);
            Hashtable httpResult = null;
            try
            {
                httpResult = HttpRequest.sendHttpRequest(req, useproxy, "");
                int responseCode = Integer.parseInt(httpResult.get("respCode").toString());
                if (httpResult == null || responseCode < 200 || responseCode > 299)
                {
                    return "-100,ResponseCode=" + responseCode;
                }
                byteRet = (byte[])httpResult.get("data");
            }
            catch (SecurityException e2)
            {
                return "-901,user canceled";
            }catch (Exception e1)
            {
                e1.printStackTrace();
                return "-106,Exception:" + e1.toString();
            }
            if (byteRet == null)
            {
                return "-100,byteRet==null";
            }
            
            try
            {
                String returnString;
                try
                {
                    returnString = new String(byteRet, "UTF-8");
                }catch (Exception e3)
                {
                    returnString = new String(byteRet);
                }
                // With retries turned off, the raw reply is returned even when it cannot be
                // parsed.
                if (!enableRetry)
                {
                    return returnString;
                }
                int retCode = getReturnCode(returnString);
                // an unparsable answer is requested once more before giving up
                if (-110 == retCode)
                {
                    if (!retrying)
                    {
                        retrying = true;
                        return doPassPort(params, useproxy, method, urlTemplate);
                    }
                    retrying = false;
                    return "-107,Get The Wrong Data:" + returnString;
                }
                // The flag is static and shared by all callers. It is reset on every parsed reply,
                // so each request gets one retry.
                retrying = false;
                return returnString;
            }catch (Exception e4)
            {
                e4.printStackTrace();
                return "-106,Excepion:" + e4.toString();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
            return "-106,Excepion:" + e.toString();
        }
    }
    
    public static final int ERR_GETRETURNCODE = -110;
    /**
     * Returns the first comma field as an int, for example 1 for "1,abc". A reply without a comma,
     * an empty reply or a non-numeric first field gives -110.
     */
    public static int getReturnCode(String returnval)
    {
        try
        {
            if (returnval.equals("") || returnval == null){return ERR_GETRETURNCODE;}
            String retCode = getString(returnval, 1);
            if (retCode == null) return ERR_GETRETURNCODE;
            try
            {
                return Integer.parseInt(retCode);
            }catch (Exception e){return ERR_GETRETURNCODE;}
        }catch (Exception e){return ERR_GETRETURNCODE;}
    }
    
    /**
     * Returns the 1-based comma field, for example field 4 of "0,u,p,k" is "k". Text without a
     * comma, an index below 1 or an index past the last field gives null.
     */
    public static String getString(String csvData, int index)
    {
        if (index <= 0) return null;
        if (csvData.indexOf(",") < 0) return null;
        String[] list = splitString(csvData, ",");
        if (list == null){return null;}
        if (index > list.length) return null;
        return list[index - 1];
    }
    
    /**
     * `isRun` is set before the thread starts, so the launcher's wait loop cannot see false before
     * the worker begins.
     */
    private void startThread()
    {
        isRun = true;
        (new Thread(this)).start();
        return;
    }
    
    /**
     * Formats an amount with the "locale" setting. When the unit is 元 it prints minor units as a
     * decimal, for example 1205 → 12.05. Otherwise it scales by locale[2]/100 and rounds half up.
     * It also replaces the static `locale` array.
     */
    public static String getMoney(int money)
    {
    	loadSettings();
        String localeSetting = Common.getHashtableValue("locale", PayForm.settings);
        if (localeSetting.equals(""))
        {
            errorState = errorFatal;
            return "";
        }
        String[] l = null;
        l = splitString(localeSetting, ",");
        if (l.length < 3) {errorState = errorFatal;return "";}
        locale = l;
        String localeText = null;
        int div = 0;
        int j = 0;
        int moneyPerVelcro = Integer.parseInt(locale[2]);
        // Two decimal places are kept by padding, so 305 gives "3.05" rather than "3.5".
        if (locale[1].equals("元"))
        {
            div = money / 100;
            j = money % 100;
            if (j < 10)
            {
                localeText = div + ".0" + j + locale[1]; 
            }
            else
            {
                localeText = div + "." + j + locale[1]; 
            }
        }
        else
        {
            // For example 199 with multiplier 10 → 1990 → 19 remainder 90, which rounds up to 20
            // shown after the unit.
            int momey_temp = money * moneyPerVelcro;
            div = momey_temp / 100;
            j = momey_temp % 100;
            if (j >= 50){div += 1;}
            localeText = locale[1] + " " + div;  
        }
        // Called with no form yet, as `isFinishPay` users may do, the settings loaded for this
        // call are dropped again.
        if (PayForm.midlet == null)
        {
            crean();
        }
        return localeText;
    }
    
    /**
     * Clears the text tables, settings and login boxes so the next `loadSettings` reloads
     * everything. Forms still in use must not call text, settings or box lookups afterwards.
     */
    public static void crean()
    {
        PayForm.localeTexts1 =null;
        PayForm.localeTexts2 = null;
        PayForm.settings = null;
        PayForm.userNameBox = null;
        PayForm.passwordBox = null;
        return;
    }
    
    /**
     * Returns the display name of a configured method id, or "" when the id is not configured. The
     * pay flow uses the "" result to report unsupported methods.
     */
    private String getPayMethodName(String methodId)
    {
        int i = 0;
        while (i < payMethodIds.length)
        {
            if (payMethodIds[i].equals(methodId))
            {
                return payMethodNames[i];
            }
            ++i;
        }
        return "";
    }
    
    /**
     * Reads a resource completely and decodes it as UTF-8. A missing resource gives "".
     */
    public static String getTxtFile(String filePath)
    {
        String data = "";
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] buf = new byte[1024];
        int bytesRead = 0;
        try
        {
            // The lookup goes through the `String` class, so the path must be absolute from the
            // JAR root, as "/payInfo.ini" is.
            InputStream isr = data.getClass().getResourceAsStream(filePath);
            if (isr != null)
            {
                while ((bytesRead = isr.read(buf, 0, buf.length)) > 0)
                {
                    dos.write(buf, 0, bytesRead);
                }
                data = new String(baos.toByteArray(), "UTF-8");
                isr.close();
            }
            dos.close();
            baos.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return data;
    }
    
    /**
     * Sends one text message to the short code through a messaging connection. Blank code or text
     * fails at once. Any error in opening or sending gives false, and the connection is closed in
     * every case.
     */
    public static boolean sendSms(String shortCode, String msg)
    {
        if (shortCode == null || ("".equals(shortCode.trim())))
        {
            return false;
        }
        if (msg == null || ("".equals(msg.trim())))
        {
            return false;
        }
        
        boolean result = false;
        String url = "sms://" + shortCode;
        MessageConnection smsConn = null;
        try
        {
            smsConn = (MessageConnection)Connector.open(url);
            TextMessage m = (TextMessage)smsConn.newMessage(MessageConnection.TEXT_MESSAGE);
            m.setAddress(url);
            m.setPayloadText(msg);
            smsConn.send(m);
            // sending null must fail; only then the message counts as sent
            try
            {
                smsConn.send(null);
            }catch (Exception e)
            {
                result = true;
            }
        }catch (Throwable e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (smsConn != null)
                {
                    smsConn.close();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }
    
    /**
     * Builds the SMS instruction screen. A partly paid series shows "msg2" with sent and remaining
     * counts, and otherwise "msg1" with price text and number of messages. An optional
     * "areaTitle1" section goes first, and the select button queues pending action 4.
     */
    private void showSmsStatus()
    {
        Vector messages = new Vector();
        String msg = null;
        // Only a series with some but not all of the price paid counts as in progress. `paidMoney`
        // 0 or ≥ price uses the start text.
        if (paidMoney > 0 && paidMoney < price)
        {
            msg = Common.getHashtableValue("msg2", payResult);
            if (msg.equals(""))
            {
                msg = getLocaleText(8, 0) + "，" + getLocaleText(10, 0); 
            }
            msg = replaceAllStr(msg, "$(str3)", smsPriceText);
            msg = replaceAllStr(msg, "$(str2)", "" + (smsTimes - smsSentCount));
            msg = replaceAllStr(msg, "$(str1)", "" + smsSentCount);
            messages.addElement(msg);
        }
        else
        {
            // In the start text $(str2) is the price text and $(str1) the total number of
            // messages, so three messages show "3".
            msg = Common.getHashtableValue("msg1", payResult);
            if (msg.equals(""))
            {
                msg = getLocaleText(9, 0) + "，" + getLocaleText(10, 0);
            }
            msg = replaceAllStr(msg, "$(str2)", smsPriceText);
            msg = replaceAllStr(msg, "$(str1)", "" + smsTimes);
            messages.addElement(msg);
        }
        if ((userNameBox.get("c").toString() != null) && !"".equals(userNameBox.get("c").toString()) && !PayForm.idType.equals("noid"))
        {
            messages.addElement(idName + ":" + " " + userNameBox.get("c").toString());
            messages.addElement(getLocaleText(5, 1) + ":" + " " + passwordBox.get("c").toString());
        }
        String[] texts = null;
        Vector[] msgArrays = null;
        // With "areaTitle1" in the reply, the page gets two sections: "areaMsg" under the first
        // title, and the SMS text under "areaTitle2".
        if (Common.getHashtableValue("areaTitle1", payResult).equals("") == false)
        {
            texts = new String[2];
            texts[0] = Common.getHashtableValue("areaTitle1", payResult);
            texts[1] = Common.getHashtableValue("areaTitle2", payResult);
            Vector v = new Vector();
            v.addElement(Common.getHashtableValue("areaMsg", payResult));
            msgArrays = new Vector[2];
            msgArrays[0] = v;
            msgArrays[1] = messages;
        }
        else
        {
            texts =
            new String[1];
            texts[0] = getLocaleText(20, 0);
            msgArrays = new Vector[1];
            msgArrays[0] = messages;
        }
        String rightlText = "r";
        String rightAction = actionA;
        String sid = "";
        sid = Common.getHashtableValue("sids", settings);
        // With an "sids" setting, the right soft key closes the form. Otherwise it returns to the
        // pay screen.
        if (!sid.equals(""))
        {
            rightlText = "p";
            rightAction = "";
        }
        showMessage(texts, msgArrays, getLocaleText(0, 0), "o", "", getLocaleText(1, 0), rightlText, rightAction, getLocaleText(0, 0), "m", String.valueOf(4));
    }
    
    /**
     * Plans an SMS payment from the "sids" setting instead of a server reply, then shows the
     * status screen. Fields are content template, short code, unit price and type. With fewer than
     * two fields it shows the pay screen instead.
     */
    public void initSMS()
    {
        String[] s = splitString(Common.getHashtableValue("sids", settings), ",");
        if (s == null || s.length < 2)
        {
            showPayScreen();
            return;
        }
        // It reads `instance`, the current form, for the unit price and status screen, so it is
        // meant to be called on that same form.
        int type = Integer.parseInt(s[3]); 
        // Type -1 splits the price into messages of the unit price, rounding up. For example price
        // 500 and unit 200 give 3 messages. Any other type sends one message for the whole price.
        if (type == -1)
        {
            smsUnitPrice = Integer.parseInt(s[2]); 
            smsPriceText = getMoney(smsUnitPrice);
            smsTimes = price / instance.smsUnitPrice;
            if ((price % instance.smsUnitPrice) > 0)
            {
                smsTimes++;
            }
        }
        else
        {
            smsTimes = 1;
            smsUnitPrice = price;
            smsPriceText = getMoney(smsUnitPrice);
        }
        // Placeholders {gc}, {cp}, {op}, {opd} and {lid} are filled from the game code, CP,
        // operation code, operation detail and user name box.
        smsShortCode = s[1];
        smsContent = s[0];
        smsContent = replaceAllStr(smsContent, "{gc}", gameCode);
        smsContent = replaceAllStr(smsContent, "{cp}", cp);
        smsContent = replaceAllStr(smsContent, "{op}", payType);
        smsContent = replaceAllStr(smsContent, "{opd}", payDetail);
        smsContent = replaceAllStr(smsContent, "{lid}", userNameBox.get("c").toString());
        instance.showSmsStatus();
        return;
    }
    
    /**
     * True when the stored amount for the code covers the price. For example 600 stored and a
     * price of 500 gives true; an unknown code counts as 0.
     */
    public static boolean isFinishPay(String optCode, int price)
    {
        int m = getPaidMoney(optCode);
        if (m >= price)
        {
            return true;
        }
        return false;
    }
    
    /**
     * 启动 instance 的线程并显示它，页面关闭后才返回，并把 backScreen 设回当前画面。
     */
    private static void showUntilClosed(MIDlet midlet, Displayable backScreen)
    {
        // The worker starts before the form is shown, and the loop repaints about every 33 ms
        // because the worker changes screens without asking for repaints.
        Display display = Display.getDisplay(midlet);
        instance.startThread();
        display.setCurrent(instance);
        // The launching thread polls the worker's `isRun` flag; only a "p" action, a cancel-mode
        // login or the end of the worker's work clears it.
        while (instance.isRun)
        {
            repaintNow();
            Common.sleep(33L);
        }
        display.setCurrent(backScreen);
    }
    
    /**
     * Returns true at once, without a screen, when the stored amount for `payType` already covers
     * the price. Otherwise it shows the pay screen with `title` as the message and returns whether
     * payment succeeded. The `body` and `rop` arguments are not used.
     */
    public static boolean launchPay(MIDlet midlet, Displayable backScreen, String title, String body, String gameCode, String payType, int price, boolean rop)
    {
        // Each call builds a new form, so settings, input boxes and counters start fresh for each
        // purchase.
        if (isFinishPay(payType, price))
        {
            return true;
        }
        instance = new PayForm(midlet, gameCode, 0, 0, 0, 0);
        instance.entryMode = instance.modeNormal;
        instance.message = title;
        instance.payType = payType;
        instance.price = price;
        instance.showPayScreen();
        showUntilClosed(midlet, backScreen);
        return instance.paySuccess;
    }
    /**
     * Shows only the login form in cancel mode. A successful login or the right soft key ends the
     * form.
     */
    public static void launchLogin(MIDlet midlet, Displayable backScreen, String gameCode)
    {
        instance = new PayForm(midlet, gameCode, 0, 0, 0, 0);
        instance.entryMode = instance.modeCancel;
        instance.showLoginForm("o", "", "p", "");
        showUntilClosed(midlet, backScreen);
        return;
    }
    /**
     * Shows a single message with OK and close. The empty game code means no request can be made
     * from this screen, and the result is always true.
     */
    public static boolean launchInfo(MIDlet midlet, Displayable backScreen, String msg)
    {
        instance = new PayForm(midlet, "", 0, 0, 0, 0);
        Vector msgArray = new Vector();
        msgArray.addElement(msg);
        instance.showMessage(new String[]
        {
            getLocaleText(24, 0)
        }, new Vector[]
        {
            msgArray
        }, getLocaleText(0, 0), "o", "", getLocaleText(1, 0), "p", "", getLocaleText(0, 0), "p", "");
        showUntilClosed(midlet, backScreen);
        return true;
    }
    /**
     * Shows the message first. Its select button opens the login form, and after login the worker
     * uploads the score in achievement mode. It returns true only when the upload was accepted.
     */
    public static boolean launchAchive(MIDlet midlet, Displayable backScreen, String msg, String gameCode, String score, String achieveMsg)
    {
        instance = new PayForm(midlet, gameCode, 0, 0, 0, 0);
        instance.entryMode = instance.modeAchieve;
        instance.score = score;
        instance.achieveMsg = achieveMsg;
        Vector msgArray = new Vector();
        msgArray.addElement(msg);
        // The select action "r" with actionB leads to the login form, whose right key closes the
        // form in achievement mode.
        instance.showMessage(new String[]
        {
            getLocaleText(24, 0)
        }, new Vector[]
        {
            msgArray
        }, getLocaleText(0, 0), "o", "", getLocaleText(1, 0), "p", "", getLocaleText(0, 0), "r", instance.actionB);
        showUntilClosed(midlet, backScreen);
        return instance.paySuccess;
    }
    
}
