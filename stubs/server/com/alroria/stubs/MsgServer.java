// Stand-in for the message server at smartcity.host:23000 (it relays to the boards and can't be had): one JSON
// object a line; login against the data service's users, alive, logout, w2b/devstatus (a device is online when its
// id is in ONLINE), add_friend; push(line) sends a line to every client, dropAll() closes their connections.
package com.alroria.stubs;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Accepts socket clients on port 23000 of the loopback host and reads one JSON command per line.
 * Each non-blank line is added to RECEIVED, and the server writes back at most one reply line per
 * command. Issued keys, friend requests, online ids and open client streams are held in state kept
 * through Servers.shared, so every class loader sees the same sets.
 */
public class MsgServer {
    /** 在线的设备id，测试可增删 */
    public static final Set<String> ONLINE = Servers.shared("online", () -> {
        Set<String> set = ConcurrentHashMap.newKeySet();
        set.add("10001");
        return set;
    });
    /** 收到的每一行，按到达顺序 */
    public static final List<String> RECEIVED = Servers.shared("received", CopyOnWriteArrayList::new);
    private static final Map<String, String> keys = Servers.shared("keys", ConcurrentHashMap::new);
    private static final Set<String> friendAsks = Servers.shared("friendAsks", ConcurrentHashMap::newKeySet);
    private static final Set<OutputStream> clients = Servers.shared("clients", ConcurrentHashMap::newKeySet);

    static void start() throws IOException {
        ServerSocket server = new ServerSocket(23000, 50, InetAddress.getByName(Servers.HOST));
        daemon(() -> {
            while (true) {
                try {
                    Socket s = server.accept();
                    daemon(() -> serve(s));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in msg server");
        t.setDaemon(true);
        t.start();
    }

    private static void serve(Socket s) {
        OutputStream out = null;
        try (s) {
            out = s.getOutputStream();
            clients.add(out);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                RECEIVED.add(line);
                System.out.println("msg server <- " + line);
                String reply;
                try {
                    reply = reply(new JSONObject(line));
                } catch (Exception e) {
                    reply = null;
                    System.out.println("msg server: " + e);
                }
                if (reply != null) {
                    send(out, reply);
                }
            }
        } catch (IOException e) {
            System.out.println("msg server: " + e);
        } finally {
            clients.remove(out);
        }
    }

    private static String reply(JSONObject j) throws Exception {
        String cmd = j.optString("cmd");
        JSONObject r = new JSONObject().put("cmd", cmd);
        switch (cmd) {
            case "login": {
                if (!j.has("account")) {
                    return null; // WelcomeActivity的旧格式登录包（"object"），不作回答
                }
                String account = j.optString("account");
                List<String[]> user = DataServer.user(account, j.optString("pwd"));
                if (user.isEmpty()) {
                    return r.put("status", "1001").toString();
                }
                return r.put("status", "1").put("a", keyFor(account)).put("account", account)
                        .put("id", Long.parseLong(user.get(0)[0])).toString();
            }
            case "alive": {
                String key = keys.get(j.optString("a"));
                return key != null && key.equals(j.optString("b"))
                        ? r.put("status", "1").put("a", key).toString() : r.put("status", "1002").toString();
            }
            case "logout":
                keys.remove(j.optString("a"));
                return null;
            case "w2b":
                return r.put("status", ONLINE.contains(j.optString("c")) ? "1" : "1003").put("a", j.optString("b")).toString();
            case "devstatus":
                return r.put("status", ONLINE.contains(j.optString("a")) ? "1" : "1003").put("a", j.optString("a")).toString();
            case "add_friend":
                // A repeated account|f_phone pair gives 1003, because the set already holds it and
                // add returns false.
                return r.put("status", friendAsks.add(j.optString("account") + "|" + j.optString("f_phone")) ? "1" : "1003").toString();
            default:
                return null;
        }
    }

    /** 该账号的key：已发的那个，没有时新发一个（登录和app_dy.php共用） */
    static String keyFor(String account) {
        return keys.computeIfAbsent(account, a -> UUID.randomUUID().toString().replace("-", ""));
    }

    private static void send(OutputStream out, String line) throws IOException {
        synchronized (out) {
            out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /** 发一行给所有已连接的客户端，返回发到的个数 */
    public static int push(String line) {
        int n = 0;
        for (OutputStream out : clients) {
            try {
                send(out, line);
                n++;
            } catch (IOException e) {
                clients.remove(out);
            }
        }
        return n;
    }

    /** 断开所有客户端的连接，如服务器重启时 */
    public static void dropAll() throws IOException {
        for (OutputStream out : clients) {
            out.close();
        }
    }

    /** 供测试等待：最多等ms毫秒，返回第一条含part的已收行，没有则null */
    public static String await(String part, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; ; Thread.sleep(50)) {
            for (String line : RECEIVED) {
                if (line.contains(part)) {
                    return line;
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
        }
    }
}
