/*
 * Shared helpers: a toast callable from any thread, service lookup, string joining, status bar
 * styling, HTTP file download through one shared OkHttpClient that signals MainActivity's
 * handlers, and request builders for the data service whose command is AES-encrypted with a key
 * derived from the server time string.
 */
package com.alroria.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.WindowManager;
import android.widget.Toast;

import com.alroria.smartcity.MainActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Utils {
    /**
     * One client for all downloads, so connections and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 提示信息（可在任意线程调用）
     */
    public static void showMsg(final Context context, final String msg) {
        // Posting to the main looper lets background threads, such as a download thread, show a
        // toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 判断服务是否在运行
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; the class name must match exactly,
        // package included.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 用分隔符拼接数组
     */
    public static String convertStringArrayToString(String[] strArr, String delimiter) {
        StringBuilder sb = new StringBuilder();
        // The delimiter goes before every element but the first, so {"a","b","c"} with "," gives
        // "a,b,c"; an empty array gives an empty string.
        for (int i = 0; i < strArr.length; i++) {
            if (i > 0) {
                sb.append(delimiter);
            }
            sb.append(strArr[i]);
        }
        return sb.toString();
    }

    /**
     * 下载文件到smartcity目录：update -> smartcity/update/，fujian -> smartcity/attachment/
     * update的version.xml下载完成后通知主界面检查更新；失败时提示网络连接
     */
    public static boolean download(String type, String name) {
        // fujian downloads go to attachment and any other type uses its own name as folder; the
        // URL path always uses type itself.
        String folder = "fujian".equals(type) ? "attachment" : type;
        // Host comes from the smartcity.host system property, with a built-in fallback.
        String url = "http://" + System.getProperty("smartcity.host", "10.0.0.123") + "/smartcity/" + type + "/" + name;
        // try-with-resources closes the response on every path; a non-success status becomes an
        // exception so it takes the same failure path.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }
            File file = new File(Environment.getExternalStorageDirectory() + "/smartcity/" + folder + "/" + name);
            // Creates missing folders; the whole body is read into memory before writing.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(response.body().bytes());
            }
            // Only a successful version.xml download of type update sends message 1 to
            // MainActivity.handler1, so the file already exists when that message is handled.
            if ("update".equals(type) && "version.xml".equals(name) && MainActivity.handler1 != null) {
                MainActivity.handler1.sendEmptyMessage(1);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, I/O or non-success status, sends message 4 to MainActivity.handler when
            // it exists and returns false.
            if (MainActivity.handler != null) {
                MainActivity.handler.sendEmptyMessage(4);
            }
            return false;
        }
    }

    /**
     * 透明状态栏
     */
    public static void translucentStatusBar(Activity activity, boolean translucent) {
        if (translucent) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 设置状态栏颜色，如"#0099ff"
     */
    public static void setStatusBarColor(Activity activity, String color) {
        // The translucent flag is cleared and system bar backgrounds enabled, since the color has
        // no effect otherwise; Color.parseColor throws on a malformed string.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(Color.parseColor(color));
    }

    /**
     * 数据服务的GET地址：命令用服务器时间(/t)派生的密钥加密
     */
    public static String encryptData4SQL(JSONObject time, String command, int type) throws Exception {
        // The same t string is sent in clear beside d and is also the key source for encrypt.
        String t = time.getString("t");
        // Port 20007 on the host from the smartcity.host property; type is passed unchanged.
        return "http://" + System.getProperty("smartcity.host", "10.0.0.222") + ":20007/?t=" + t + "&type=" + type
                + "&d=" + encrypt(t, command);
    }

    /**
     * 数据服务的POST内容，加密方式同encryptData4SQL
     */
    public static String encryptData4SQLPost(JSONObject time, String command, int type) throws Exception {
        String t = time.getString("t");
        // The same three values as the GET form, as a JSON body: t, type and the encrypted d.
        return new JSONObject().put("t", t).put("type", type).put("d", encrypt(t, command)).toString();
    }

    /**
     * AES加密，密钥为时间串的MD5，结果为URL安全的Base64
     */
    private static String encrypt(String t, String command) throws Exception {
        // MD5 yields 16 bytes, so the cipher runs as AES-128.
        byte[] key = java.security.MessageDigest.getInstance("MD5").digest(t.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // URL-safe alphabet without padding or line breaks lets d go straight into a query string;
        // a 20-byte command pads to 32 bytes and encodes to 43 characters.
        return Base64.encodeToString(cipher.doFinal(command.getBytes("UTF-8")),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
