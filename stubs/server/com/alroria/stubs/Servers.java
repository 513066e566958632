// Stand-in: starts the stand-ins of the servers at smartcity.host (data service 20007, SMS code service 22000,
// message server 23000, key service + files on 80), which can't be had here. Tests call Servers.start();
// run alone (mvn -o -B test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.alroria.stubs.Servers)
// each line of standard input is pushed to every client of the message server.
package com.alroria.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class Servers {
    static final String HOST = "127.0.0.1";

    /** 启动全部服务，每个JVM只启动一次（Robolectric的多个沙箱类加载器之间也只一次） */
    public static synchronized void start() {
        Map<String, Boolean> started = shared("started", ConcurrentHashMap::new);
        if (started.putIfAbsent("all", true) != null) {
            return;
        }
        try {
            DataServer.start();
            SmsServer.start();
            MsgServer.start();
            KeyServer.start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in servers on " + HOST + ": data 20007, sms 22000, msg 23000, key/files 80;"
                + " each line typed here is pushed to the message server's clients");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.trim().isEmpty()) {
                MsgServer.push(line.trim());
            }
        }
        Thread.currentThread().join();
    }

    /** 状态放在JVM全局（System properties）里，只用JDK的类型：不同沙箱类加载器看到同一份 */
    @SuppressWarnings("unchecked")
    static synchronized <T> T shared(String name, Supplier<T> make) {
        String key = "com.alroria.stubs." + name;
        Object value = System.getProperties().get(key);
        if (value == null) {
            value = make.get();
            System.getProperties().put(key, value);
        }
        return (T) value;
    }

    static HttpServer http(int port) throws IOException {
        return HttpServer.create(new InetSocketAddress(HOST, port), 0);
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        // A length of -1 tells HttpServer that there is no response body, so empty answers go out
        // with no content.
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void answer(HttpExchange ex, String body) throws IOException {
        answer(ex, 200, body.getBytes(StandardCharsets.UTF_8));
    }

    /** 与应用的Encode.Md5相同：32位小写十六进制 */
    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
