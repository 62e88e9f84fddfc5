/*
 * Opens the more-games page twice through menu entry 5: first with the local platform server up,
 * when its three games fill the page, then with the server stopped, when the page shows an error
 * and still closes with -7.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import lantenor.MainIntro;

import org.junit.Test;

public class MoreGamesTest {
    @Test
    public void showsTheServersListAndClosesWithTheRightSoftKey() throws Exception {
        Menu m = Game.menuList();
        MainIntro page = open(m);
        Vector<?> names = (Vector<?>) Game.get(page, "names");
        assertEquals(3, names.size());
        assertEquals("泡泡龙", names.elementAt(0));
        Game.key(page, -2);
        assertEquals(1, Game.get(page, "index"));
        // From index 1, two presses of -1 give 2, so the cursor wraps from 0 to the last entry.
        Game.key(page, -1);
        Game.key(page, -1);
        assertEquals(2, Game.get(page, "index"));
        Game.key(page, -7);
        Game.waitFor("back to the menu", () -> ThisMIDlet.dis.getCurrent() == ThisMIDlet.tm.ic);

        // with the stand-in down, the page tells why and still closes
        page = open(m);
        assertEquals(0, ((Vector<?>) Game.get(page, "names")).size());
        assertTrue((String) Game.get(page, "message"), ((String) Game.get(page, "message")).startsWith("错误"));
        Game.key(page, -7);
        Game.waitFor("back to the menu", () -> ThisMIDlet.dis.getCurrent() == ThisMIDlet.tm.ic);
    }

    static PlatformServer server;

    static MainIntro open(Menu m) throws Exception {
        // The first call starts the server on 18080; a later call stops it, so the second open
        // meets no server.
        if (server == null) {
            server = new PlatformServer(18080);
            server.start();
        } else {
            server.stop();
        }
        Game.choose(m, 5);
        Game.waitFor("the more-games page", () -> ThisMIDlet.dis.getCurrent() instanceof MainIntro
                && !Game.get(ThisMIDlet.dis.getCurrent(), "message").equals("正在连接服务器，请稍候"));
        return (MainIntro) ThisMIDlet.dis.getCurrent();
    }
}
