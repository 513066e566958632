// Stand-in for the key service (app_dy.php) and the file server on smartcity.host:80 (the real ones can't be had):
// the key of a registered account, and the files of stubs/files/<type>/ (property smartcity.stubs.files overrides).
package com.alroria.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class KeyServer {
    private static final Pattern FILE = Pattern.compile("/smartcity/(update|fujian)/([^/]+)");

    static void start() throws IOException {
        HttpServer server = Servers.http(80);
        server.createContext("/webos/software/ygws/app_dy.php", ex -> {
            Map<String, String> q = Servers.query(ex);
            String u = q.getOrDefault("u", ""), p = q.getOrDefault("p", "");
            if (DataServer.user(u, Servers.md5(p)).isEmpty()) {
                Servers.answer(ex, 403, new byte[0]);
            } else {
                Servers.answer(ex, MsgServer.keyFor(u));
            }
        });
        server.createContext("/smartcity/", ex -> {
            Matcher m = FILE.matcher(ex.getRequestURI().getPath());
            Path file = m.matches()
                    ? Paths.get(System.getProperty("smartcity.stubs.files", "stubs/files"), m.group(1), m.group(2)) : null;
            if (file != null && Files.isRegularFile(file)) {
                Servers.answer(ex, 200, Files.readAllBytes(file));
            } else {
                Servers.answer(ex, 404, new byte[0]);
            }
        });
        server.start();
    }
}
