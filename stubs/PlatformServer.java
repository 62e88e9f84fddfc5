/*
 * Answers HTTP requests on the loopback address by the end of the request path. register.do hands
 * out a new id and a password derived from the id's hash, and login.do checks the pair against the
 * map that register.do filled, so login succeeds only for ids registered since this process
 * started. Query and body parameters are merged into one map, with a body value replacing a query
 * value of the same name, and unknown paths get a 404.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the game platform's server (sign-in, billing, score upload, more games), which is
 * not rebuilt here. It serves on 127.0.0.1 only what the lantenor package asks, keeps registered
 * ids in memory and always answers unpaid: it takes no payment and sells nothing.
 * Run: java stubs/PlatformServer.java [port]   (default 18080, the port /payInfo.ini names)
 */
public class PlatformServer {
    private final HttpServer server;
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private int nextId = 1000;

    public PlatformServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080).start();
        System.out.println("platform stand-in on 127.0.0.1:" + (args.length > 0 ? args[0] : "18080"));
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = form(ex);
        String path = ex.getRequestURI().getPath();
        String type = "text/plain; charset=UTF-8";
        byte[] body;
        if (path.endsWith("/register.do")) {
            String id, pwd;
            synchronized (this) {
                id = "u" + (nextId++);
            }
            pwd = String.valueOf(100000 + Math.abs(id.hashCode() % 900000));
            passwords.put(id, pwd);
            body = text("1," + id + "," + pwd + "," + key(id));
        } else if (path.endsWith("/login.do")) {
            String pwd = passwords.get(p.getOrDefault("userid", ""));
            body = text(pwd != null && pwd.equals(p.get("pwd"))
                    ? "1," + key(p.get("userid")) : "-2,用户名或密码错误");
        } else if (path.endsWith("/gs/partner/getpayinfo.do")) {
            type = "audio/midi";
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(0);
            out.writeUTF("status");
            out.writeUTF("-1");
            out.writeUTF("msg");
            out.writeUTF("未付费：这是本机的替身服务器，不能付费，游戏未激活。");
            out.writeUTF("");
            body = bytes.toByteArray();
        } else if (path.endsWith("/gs/partner/achieve.do")) {
            body = text("{\"code\":\"1\",\"msg\":\"score " + p.getOrDefault("score", "") + " saved\"}");
        } else if (path.endsWith("/gs/partner/moregame.do")) {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/game/";
            body = text("1,ok\n泡泡龙," + base + "1\n连连看," + base + "2\n俄罗斯方块," + base + "3\n");
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String key(String id) {
        return "k" + Integer.toHexString(id.hashCode());
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        try (InputStream in = ex.getRequestBody()) {
            String b = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            q = (q == null ? "" : q + "&") + b;
        }
        Map<String, String> m = new HashMap<>();
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }
}
