/*
 * Tests the background message service against local stub servers: login on connect, bridge sends
 * reaching the server, pushed lines reaching the page as javascript calls, alarms as dialogs or
 * notifications, reconnection after the server drops, and logout on destroy. setUp starts the
 * servers, registers one user once, clears the static session key and builds the portal activity
 * whose WebView gets the pushes. Tests store credentials before creating the service, then poll
 * with await, which mixes main-looper idling with short sleeps since the socket work runs on other
 * threads. tearDown restores the static port and destroys any service still running.
 */
package com.alroria.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.alroria.interfaces.JsInterface;
import com.alroria.nettySocket.NettySocket;
import com.alroria.smartcity.MainActivity;
import com.alroria.smartcity.R;
import com.alroria.stubs.DataServer;
import com.alroria.stubs.MsgServer;
import com.alroria.stubs.Servers;
import com.alroria.utils.Datum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MsgServiceTest {
    /**
     * Static, so the user is registered only on the first setUp and reused by later tests in this
     * class.
     */
    private static long userId;
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MsgService> service;
    private WebView webView;

    @Before
    public void setUp() {
        Servers.start();
        if (userId == 0) {
            userId = DataServer.addUser("13700000001", "secret", "张三", "", "0");
        }
        // The key is static on the service and outlives a test; tests wait for it to turn
        // non-empty as the sign that login finished.
        MsgService.key = "";
        webView = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.webview);
    }

    @After
    public void tearDown() {
        // Some tests point the static port at a closed socket; resetting it keeps later tests on
        // the real server port.
        NettySocket.PORT = 23000;
        if (service != null) {
            service.destroy();
            // Runs main-thread work queued by destroy so it finishes before the next test.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void startService(String password) {
        startService("13700000001", password);
    }

    private void startService(String account, String password) {
        // commit writes the values synchronously, before the service that reads them is created.
        app.getSharedPreferences("smartcity_text", Context.MODE_PRIVATE).edit().putString("account", account)
                .putString("password", password).commit();
        service = Robolectric.buildService(MsgService.class).create();
    }

    public static void await(BooleanSupplier condition) {
        // Up to 200 rounds of idling plus a 25 ms sleep, about five seconds, before the final
        // assert fails; a condition already true returns at once.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Remembers the page's last URL, pushes one server line, and waits until the page loads
     * something new, returning that URL.
     */
    private String pushAndAwaitPage(String line) {
        String before = shadowOf(webView).getLastLoadedUrl();
        MsgServer.push(line);
        await(() -> !shadowOf(webView).getLastLoadedUrl().equals(before));
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void logsInOnConnectBridgeSendReachesBoardAndLogsOutOnDestroy() throws Exception {
        startService("secret");
        await(() -> !MsgService.key.isEmpty());
        assertEquals(userId, Datum.getUserId());
        String key = MsgService.key;

        JsInterface bridge = (JsInterface) shadowOf(webView).getJavascriptInterface("AndroidWebView");
        // Registers key k for device 10001 at that address, which send later puts into its w2b
        // line.
        bridge.getKey("k", new String[]{"10001"}, new String[]{"127.0.0.1:9000"});
        bridge.send("say \"open\"", "10001");
        shadowOf(Looper.getMainLooper()).idle();
        String line = MsgServer.await("\"cmd\":\"w2b\"", 5000);
        assertNotNull(line);
        // The quotes in the command are escaped inside the JSON, and the line carries the session
        // key and stored account along with device and address.
        assertTrue(line.contains("\"a\":\"say \\\"open\\\"\",\"b\":\"" + key + "\",\"c\":\"10001\",\"d\":\"13700000001\",\"e\":\"127.0.0.1:9000\""));

        String before = shadowOf(webView).getLastLoadedUrl();
        // A device id not registered through getKey makes the page get an app_get_msg call with 9,
        // 0 and "2".
        bridge.send("open", "20002");
        await(() -> !shadowOf(webView).getLastLoadedUrl().equals(before));
        assertEquals("javascript:app_get_msg(9,0,\"2\")", shadowOf(webView).getLastLoadedUrl());

        service.destroy();
        service = null;
        shadowOf(Looper.getMainLooper()).idle();
        // Destroying the service sends a logout carrying the account and the session key.
        assertNotNull(MsgServer.await("\"cmd\":\"logout\",\"a\":\"13700000001\",\"b\":\"" + key + "\"", 5000));
    }

    @Test
    public void pushedCommandsReachThePageAlarmAndReconnect() {
        startService("secret");
        await(() -> !MsgService.key.isEmpty());
        // Each numerical push becomes an app_get_msg call whose first two numbers depend on the
        // payload; e.g. the six-field line becomes 11, 2 and keeps only the device id and its last
        // two fields.
        assertEquals("javascript:app_get_msg(11,2,\"10001,7,8\")",
                pushAndAwaitPage("{\"cmd\":\"numerical\",\"a\":\"10001,0,21,45,7,8\"}"));
        assertEquals("javascript:app_get_msg(6,1,\"10001,3,1\")", pushAndAwaitPage("{\"cmd\":\"numerical\",\"a\":\"10001,3,1\"}"));
        assertEquals("javascript:app_get_msg(8,0,\"10001,6,26\")", pushAndAwaitPage("{\"cmd\":\"numerical\",\"a\":\"10001,6,26\"}"));
        assertEquals("javascript:app_get_msg(9,0,\"1\")", pushAndAwaitPage("{\"cmd\":\"b2w\",\"status\":\"1\"}"));
        // A device status push reaches the page as escaped JSON text; the regex checks only the
        // device id and a b field of "0".
        assertTrue(pushAndAwaitPage("{\"cmd\":\"devstatus\",\"status\":\"1003\",\"a\":\"20002\"}")
                .matches("javascript:app_get_msg\\(10,0,\".*20002.*\\\\\"b\\\\\":\\\\\"0\\\\\".*"));

        MsgServer.push("{\"cmd\":\"alarm_msg\",\"a\":\"烟雾报警\"}");
        // While the static flag is false the alarm shows as a dialog with the pushed text as its
        // message.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("烟雾报警", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // With the flag true the next alarm becomes a notification instead; the flag is reset so
        // later tests get dialogs.
        MainActivity.bl_show = true;
        MsgServer.push("{\"cmd\":\"alarm_msg\",\"a\":\"门锁报警\"}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(manager).size() == 1);
        assertEquals("门锁报警", shadowOf(manager.getActiveNotifications()[0].getNotification()).getContentText());
        MainActivity.bl_show = false;

        // An alive reply with status 1 replaces the session key, and status 1002 brings the close
        // toast.
        MsgServer.push("{\"cmd\":\"alive\",\"status\":\"1\",\"a\":\"k2\"}");
        await(() -> MsgService.key.equals("k2"));
        MsgServer.push("{\"cmd\":\"alive\",\"status\":\"1002\"}");
        await(() -> app.getString(R.string.close).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static long logins() {
        // Counts login lines the server has received so far, so an increase shows a new login.
        return MsgServer.RECEIVED.stream().filter(line -> line.contains("\"cmd\":\"login\"")).count();
    }

    /** 活着的连接线程组（线程名 nioEventLoopGroup-组号-线程号）的个数 */
    private static long eventLoopGroups() {
        // Groups are counted by the middle number in the thread name, so several threads of one
        // group count once.
        return Thread.getAllStackTraces().keySet().stream().map(Thread::getName)
                .filter(name -> name.startsWith("nioEventLoopGroup-")).map(name -> name.split("-")[1]).distinct().count();
    }

    /** 服务器断开连接，且连接的端口上不再有服务器 */
    private void serverGoesAway() throws Exception {
        // Binding port 0 and closing it again gives a port with nothing listening, so reconnects
        // fail until the port is restored.
        try (ServerSocket closed = new ServerSocket(0)) {
            NettySocket.PORT = closed.getLocalPort();
        }
        MsgServer.dropAll();
        // The close toast shows that the service noticed the drop.
        await(() -> app.getString(R.string.close).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void droppedConnectionIsTriedAgainAfterAPauseUntilTheServerAnswers() throws Exception {
        startService("secret");
        await(() -> !MsgService.key.isEmpty());
        long logins = logins(), groups = eventLoopGroups();
        serverGoesAway();
        Thread.sleep(1000);
        // After a second of failed retries at most one new group is alive, so failed attempts do
        // not leave their thread groups behind.
        assertTrue(eventLoopGroups() <= groups + 1);
        // Restoring the port lets a later retry connect, which shows as a new login.
        NettySocket.PORT = 23000;
        await(() -> logins() > logins);
    }

    @Test
    public void stoppingTheServiceWhileTheServerIsAwayEndsTheRetries() throws Exception {
        startService("secret");
        await(() -> !MsgService.key.isEmpty());
        serverGoesAway();
        Thread.sleep(2500);
        service.destroy();
        service = null;
        shadowOf(Looper.getMainLooper()).idle();
        // The connection thread must end within a second of destroy, so no retry outlives the
        // service.
        NettySocket.socketServer.join(1000);
        assertFalse(NettySocket.socketServer.isAlive());
    }

    @Test
    public void keyFetchKeepsAnAmpersandInThePassword() throws Exception {
        // This password holds an ampersand; calling the private getKey by reflection repeats the
        // key fetch, which must still return a key.
        DataServer.addUser("13700000002", "se&cret", "李四", "", "0");
        startService("13700000002", "se&cret");
        await(() -> !MsgService.key.isEmpty());
        MsgService.key = "";
        Method getKey = MsgService.class.getDeclaredMethod("getKey");
        getKey.setAccessible(true);
        getKey.invoke(service.get());
        await(() -> !MsgService.key.isEmpty());
    }

    @Test
    public void refusedLoginBringsReconnectMessage() {
        // A wrong password brings the close toast and leaves the key empty.
        startService("wrong");
        await(() -> app.getString(R.string.close).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", MsgService.key);
    }
}
