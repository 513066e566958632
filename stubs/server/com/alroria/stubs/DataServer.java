// Stand-in for the data service at smartcity.host:20007 (the real one can't be had): GET /t gives the time; the
// command that Utils.encryptData4SQL / encryptData4SQLPost encrypt (AES/ECB/PKCS5Padding, key = MD5 of t,
// URL-safe Base64 without padding) is decrypted and its SQL run on an embedded H2 database, the values of its
// "params" array bound to the SQL's ? in order.
package com.alroria.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DataServer {
    static final String URL = "jdbc:h2:mem:smartcity;MODE=MySQL;DB_CLOSE_DELAY=-1";

    static void start() throws IOException {
        db();
        HttpServer server = Servers.http(20007);
        server.createContext("/t", ex -> Servers.answer(ex, "{\"t\":\"" + System.currentTimeMillis() / 1000 + "\"}"));
        server.createContext("/", DataServer::handle);
        server.start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        if ("POST".equals(ex.getRequestMethod())) {
            String result;
            try {
                JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                result = execute(body.getString("t"), body.getString("d"));
            } catch (Exception e) {
                result = error(e);
            }
            Servers.answer(ex, Base64.getEncoder().encodeToString(result.getBytes(StandardCharsets.UTF_8)));
        } else {
            String t = Servers.query(ex).get("t"), d = Servers.query(ex).get("d");
            Servers.answer(ex, t == null || d == null ? error(new IllegalArgumentException("t, d")) : execute(t, d));
        }
    }

    /** 解密命令并执行其中的SQL：{"status":"1000","rows":[[...],...]}，出错 {"status":"1001","msg":...} */
    private static String execute(String t, String d) {
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(t.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            String command = new String(cipher.doFinal(Base64.getUrlDecoder().decode(d)), StandardCharsets.UTF_8);
            System.out.println("data service: " + command);
            JSONObject json = new JSONObject(command);
            JSONArray params = json.optJSONArray("params"), rows = new JSONArray();
            Connection c = db();
            synchronized (c) {
                try (PreparedStatement st = c.prepareStatement(json.getString("data"))) {
                    for (int i = 0; params != null && i < params.length(); i++) {
                        st.setString(i + 1, params.getString(i));
                    }
                    if (st.execute()) {
                        for (String[] row : rows(st.getResultSet())) {
                            rows.put(new JSONArray(List.of(row)));
                        }
                    }
                }
            }
            return new JSONObject().put("status", "1000").put("rows", rows).toString();
        } catch (Exception e) {
            return error(e);
        }
    }

    private static String error(Exception e) {
        try {
            return new JSONObject().put("status", "1001").put("msg", String.valueOf(e)).toString();
        } catch (Exception never) {
            throw new RuntimeException(never);
        }
    }

    /** 供测试：注册一个用户（密码存MD5），返回其id */
    public static long addUser(String username, String password, String realname, String photo, String sex) {
        update("insert into kehui_user (username,userpassword,realname,photo,sex) values (?,?,?,?,?)",
                username, Servers.md5(password), realname, photo, sex);
        return Long.parseLong(rows("select max(id) from kehui_user where username=?", username).get(0)[0]);
    }

    /** 账号和MD5密码相符的用户（id一列），没有时为空 */
    static List<String[]> user(String username, String md5Password) {
        return rows("select id from kehui_user where username=? and userpassword=?", username, md5Password);
    }

    /** 带参数的查询，每行为各列的字符串（null为""） */
    public static List<String[]> rows(String sql, Object... args) {
        Connection c = db();
        synchronized (c) {
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                for (int i = 0; i < args.length; i++) {
                    ps.setObject(i + 1, args[i]);
                }
                return rows(ps.executeQuery());
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void update(String sql, Object... args) {
        Connection c = db();
        synchronized (c) {
            try (PreparedStatement ps = c.prepareStatement(sql)) {
                for (int i = 0; i < args.length; i++) {
                    ps.setObject(i + 1, args[i]);
                }
                ps.executeUpdate();
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static List<String[]> rows(ResultSet rs) throws SQLException {
        List<String[]> list = new ArrayList<>();
        int n = rs.getMetaData().getColumnCount();
        while (rs.next()) {
            String[] row = new String[n];
            for (int i = 0; i < n; i++) {
                String v = rs.getString(i + 1);
                row[i] = v == null ? "" : v;
            }
            list.add(row);
        }
        rs.close();
        return list;
    }

    /** 一个连接（不经DriverManager：它在Robolectric的沙箱类加载器里找不到驱动），表在首次打开时建好 */
    private static Connection db() {
        return Servers.shared("db", () -> {
            try {
                Connection c = new org.h2.Driver().connect(URL, new Properties());
                try (Statement st = c.createStatement()) {
                    st.execute("create table if not exists kehui_user (id int auto_increment primary key,"
                            + " username varchar(64), userpassword varchar(64), realname varchar(64),"
                            + " useremail varchar(128), user_cardid varchar(32), photo varchar(255), sex varchar(8))");
                    st.execute("create table if not exists laixi_rybmgxb (phone varchar(64), bmid varchar(16),"
                            + " rootid varchar(16), grank varchar(16), permission varchar(16), quanxian varchar(16),"
                            + " g_type varchar(16))");
                }
                return c;
            } catch (SQLException e) {
                throw new RuntimeException(e);
            }
        });
    }
}
