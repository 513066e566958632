// Stand-in for the SMS code service at smartcity.host:22000 (the real one sends SMS and can't be had): getcaptcha
// makes a 6-digit code for the phone and prints it in place of an SMS; validate checks it.
package com.alroria.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class SmsServer {
    private static final Map<String, String> codes = Servers.shared("codes", ConcurrentHashMap::new);

    static void start() throws IOException {
        HttpServer server = Servers.http(22000);
        server.createContext("/getcaptcha", ex -> {
            String phone = Servers.query(ex).getOrDefault("u", "");
            if (!phone.matches("\\d{11}")) {
                Servers.answer(ex, "{\"status\":2}");
                return;
            }
            String code = String.format("%06d", new Random().nextInt(1000000));
            codes.put(phone, code);
            System.out.println("SMS to " + phone + ": 验证码 " + code);
            Servers.answer(ex, "{\"status\":1}");
        });
        server.createContext("/validate", ex -> {
            Map<String, String> q = Servers.query(ex);
            String code = codes.get(q.getOrDefault("u", ""));
            Servers.answer(ex, code != null && code.equals(q.get("captcha")) ? "{\"result\":3}" : "{\"result\":2}");
        });
        server.start();
    }

    /** 供测试：该手机号最近一次的验证码，没有时为null */
    public static String lastCode(String phone) {
        return codes.get(phone);
    }
}
