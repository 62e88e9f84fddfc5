/*
 * Runs PayForm's launch methods, which return only when their page closes, on their own threads
 * against the local platform server, and drives the pages with key codes while the test thread
 * watches their private fields. launch waits for a fresh page to be on screen and settled, fill
 * and fire enter credentials and press a row's action, and closed checks the launch thread has
 * returned and the canvas is back. register asks the server for a new account directly over HTTP
 * so a login can succeed.
 */
import static org.junit.Assert.*;

import java.util.Hashtable;

import lantenor.PayForm;

import org.junit.BeforeClass;
import org.junit.Test;

/** PayForm's platform pages: login, a message page and the score upload, against the stand-in. */
public class PlatformPagesTest {
    @BeforeClass
    public static void start() throws Exception {
        Game.platform();
        Game.menuList();
    }

    static Thread launch(Runnable page) throws Exception {
        // The instance from before is kept so the wait can tell the new page from one an earlier
        // test left.
        PayForm before = PayForm.instance;
        Thread t = new Thread(page);
        t.start();
        Game.waitFor("the page", () -> PayForm.instance != before && ThisMIDlet.dis.getCurrent() == PayForm.instance
                && Game.get(PayForm.instance, "popupBox") == null && Game.get(PayForm.instance, "rowItems") != null);
        return t;
    }

    static void closed(Thread t) throws Exception {
        // The launch thread must end within the minute allowed once its page closes.
        t.join(60000);
        assertFalse(t.isAlive());
        Game.waitFor("the game's screen again", () -> ThisMIDlet.dis.getCurrent() == ThisMIDlet.tm.ic);
        // the page's thread clears the shared settings as it ends
        Game.waitFor("the page's thread to end", () -> Game.get(PayForm.instance, "localeTexts1") == null);
    }

    /** Selects the page's row whose action is the given one and presses select on it. */
    static void fire(PayForm p, String action) throws Exception {
        Game.waitFor("a selected row", () -> Game.get(p, "selectedRow") != null);
        // Tries up to ten -2 presses, 150 ms apart, until the selected row's e value is the
        // action; the assert below fails if ten were not enough.
        for (int i = 0; i < 10 && !action.equals(((Hashtable<?, ?>) Game.get(p, "selectedRow")).get("e")); i++) {
            Game.key(p, -2);
            Thread.sleep(150);
        }
        assertEquals(action, ((Hashtable<?, ?>) Game.get(p, "selectedRow")).get("e"));
        Game.key(p, -5);
    }

    static String[] register() throws Exception {
        // register.do answers 1,id,password,key; fields 1 and 2 are returned.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:18080/register.do").openConnection();
        String[] r = new String(c.getInputStream().readAllBytes(), "UTF-8").split(",");
        return new String[] {r[1], r[2]};
    }

    /**
     * Writes the text straight into each box's c entry instead of typing it.
     */
    static void fill(String id, String pwd) throws Exception {
        ((Hashtable<String, String>) Game.get(PayForm.instance, "userNameBox")).put("c", id);
        ((Hashtable<String, String>) Game.get(PayForm.instance, "passwordBox")).put("c", pwd);
    }

    @Test
    public void loginRefusesAnEmptyIdAndLogsARegisteredOneIn() throws Exception {
        Thread t = launch(() -> PayForm.launchLogin(ThisMIDlet.tm, ThisMIDlet.tm.ic, "YOUR_GAME_ID"));
        PayForm p = PayForm.instance;
        fill("", "");
        // With both boxes empty, action m is refused in a popup and the launch thread stays alive;
        // -7 dismisses the popup before the real login.
        fire(p, "m");
        Game.waitFor("the refusal", () -> Game.pageText(p).contains("用户名和密码都不能为空"));
        assertTrue(t.isAlive());
        Game.key(p, -7);
        Game.waitFor("the box closed", () -> Game.get(p, "popupBox") == null);
        String[] user = register();
        fill(user[0], user[1]);
        fire(p, "m");
        closed(t);
        assertEquals(user[0], PayForm.getUser()[0]);
    }

    @Test
    public void aRedirectToAPathStaysOnTheSameServer() throws Exception {
        // A throwaway server on a free port answers /old with a 302 to the relative path /new, and
        // any other path with 200 and the two bytes ok.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            boolean moved = x.getRequestURI().getPath().equals("/old");
            if (moved) x.getResponseHeaders().add("Location", "/new");
            x.sendResponseHeaders(moved ? 302 : 200, moved ? -1 : 2);
            if (!moved) x.getResponseBody().write("ok".getBytes());
            x.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/old";
            // sendHttpRequest must resolve the relative Location against the same host and port
            // and follow it, returning the final 200 and its body.
            Hashtable<?, ?> r = talvetec.HttpRequest.sendHttpRequest(new talvetec.HttpRequest(url, "GET", (byte[]) null, new Hashtable()), false, "");
            assertEquals(200, r.get("respCode"));
            assertEquals("ok", new String((byte[]) r.get("data")));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void infoShowsItsMessageAndReturns() throws Exception {
        Thread t = launch(() -> PayForm.launchInfo(ThisMIDlet.tm, ThisMIDlet.tm.ic, "存档已满"));
        assertTrue(Game.pageText(PayForm.instance).contains("存档已满"));
        Game.key(PayForm.instance, -7);
        closed(t);
    }

    @Test
    public void achieveLogsInUploadsTheScoreAndShowsTheAnswer() throws Exception {
        String[] user = register();
        // Credentials are stored first, yet select still brings up the login form before the
        // upload.
        PayForm.setUser(user[0], user[1], false);
        boolean[] ok = new boolean[1];
        Thread t = launch(() -> ok[0] = PayForm.launchAchive(ThisMIDlet.tm, ThisMIDlet.tm.ic, "上传成绩", "YOUR_GAME_ID", "1234", "endless"));
        PayForm p = PayForm.instance;
        Game.key(p, -5);
        Game.waitFor("the login form", () -> Game.pageText(p).contains("用户登录"));
        fill(user[0], user[1]);
        fire(p, "m");
        Game.waitFor("the server's answer", () -> Game.pageText(p).contains("成绩已上传到游戏排行榜"));
        Game.key(p, -7);
        closed(t);
        assertTrue(ok[0]);
    }
}
