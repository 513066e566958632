/*
 * Tests the app shell around the web portal: the splash screen, the portal WebView and its
 * JavaScript bridge, notifications, boot and screen broadcasts, the one-pixel activity, the job
 * that restarts the message service, and the looping music service. Each test builds what it needs
 * with Robolectric and moves the paused main looper on by whole seconds through idle, so delayed
 * posts such as the splash timer fire. Tests that log in start the stub servers, store credentials
 * in shared preferences and reuse MsgServiceTest.await to poll for the session key.
 */
package com.alroria.smartcity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.alroria.interfaces.JsInterface;
import com.alroria.server.AliveJobService;
import com.alroria.server.MsgService;
import com.alroria.server.MsgServiceTest;
import com.alroria.server.PlayerMusicService;
import com.alroria.stubs.DataServer;
import com.alroria.stubs.Servers;
import com.alroria.utils.MyProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void idle(int seconds) {
        // Advances the main looper clock and runs every task due within that many seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void splashOpensPortalOrStartsServiceWhenAutoLogin() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Three seconds lets the splash delay pass; with no login flags stored it opens the portal
        // and finishes.
        idle(3);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        Servers.start();
        DataServer.addUser("13800000000", "secret", "赵六", "", "0");
        // With both flags set, the splash starts the message service instead of going straight to
        // the portal.
        app.getSharedPreferences("smartcity_text", Context.MODE_PRIVATE).edit().putBoolean("ISCHECK", true)
                .putBoolean("AUTO_ISCHECK", true).putString("username", "13800000000").putString("account", "13800000000")
                .putString("password", "secret").commit();
        MsgService.key = "";
        WelcomeActivity autoLogin = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle(2);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MsgService.class.getName(), started.getComponent().getClassName());
        // The recorded service Intent is built into a live service so the login really takes
        // place.
        ServiceController<MsgService> service = Robolectric.buildService(MsgService.class, started).create();
        MsgServiceTest.await(() -> !MsgService.key.isEmpty());
        // Moves the clock on a second per poll until the splash, seeing the key, finishes and
        // opens the portal.
        MsgServiceTest.await(() -> {
            idle(1);
            return autoLogin.isFinishing();
        });
        assertEquals(MainActivity.class.getName(), shadowOf(autoLogin).getNextStartedActivity().getComponent().getClassName());
        // The service was started only once.
        assertNull(shadowOf(app).getNextStartedService());
        service.destroy();
        idle(1);
    }

    @Test
    public void portalLoadsStoredAccountAndBridgeStoresValues() {
        app.getSharedPreferences("smartcity_text", Context.MODE_PRIVATE).edit().putString("account", "13800000000")
                .putString("password", "se&cret#1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView webView = main.findViewById(R.id.webview);
        // The portal URL carries the stored account and the password with & and # percent-encoded.
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("&a=13800000000&b=se%26cret%231&l=1"));
        // A portal link loads in the WebView, while an outside link is handed to another activity
        // as its data and the WebView stays on the last portal page.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://portal.example/zhlvyou/news.php");
        assertEquals("http://portal.example/zhlvyou/news.php", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://outside.example/");
        assertEquals("http://portal.example/zhlvyou/news.php", shadowOf(webView).getLastLoadedUrl());
        assertEquals("http://outside.example/", shadowOf(main).getNextStartedActivity().getDataString());

        JsInterface bridge = (JsInterface) shadowOf(webView).getJavascriptInterface("AndroidWebView");
        // setKey takes a name and value pair, getKey stores each device's address under its id,
        // and getAccount keeps the part before the bar as the account.
        bridge.setKey(new String[]{"city", "莱西"});
        bridge.getKey("k1", new String[]{"dev1"}, new String[]{"127.0.0.1:9000"});
        bridge.getAccount("13900000000|pw");
        assertEquals("莱西", bridge.getValue("city"));
        assertEquals("127.0.0.1:9000", bridge.getValue("dev1"));
        assertEquals("13900000000", bridge.getValue("account"));
        // delKey removes a device entry and clearMsg clears the account; both then read back as
        // empty strings.
        bridge.delKey(new String[]{"dev1"});
        bridge.clearMsg();
        assertEquals("", bridge.getValue("dev1"));
        assertEquals("", bridge.getValue("account"));

        // Before any fix the bridge returns an empty string; after one it returns latitude and
        // longitude joined by a bar.
        assertEquals("", bridge.getLocation());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.8889);
        fix.setLongitude(120.5178);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        assertEquals("36.8889|120.5178", bridge.getLocation());
    }

    @Test
    public void bridgeShowsProgressNotificationAndExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JsInterface bridge = (JsInterface) shadowOf((WebView) main.findViewById(R.id.webview))
                .getJavascriptInterface("AndroidWebView");
        bridge.openD();
        // The dialog appears through a posted task, so the clock moves on before it is looked up.
        idle(1);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof MyProgressDialog && progress.isShowing());
        bridge.closeD();
        idle(1);
        assertFalse(progress.isShowing());

        bridge.showNotification("水表读数已更新");
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("水表读数已更新", shadowOf(notification).getContentText());
        // Pins the resource id that the expected sound URI below is built from.
        assertEquals(2131165184, R.raw.notice);
        assertEquals("android.resource://com.alroria.smartcity/" + R.raw.notice, notification.sound.toString());
        // Each call uses its number as the notification id, so the second is found under id 8 and
        // its tap Intent carries its URL.
        bridge.showNotifications("张三", "http://portal.example/a", 7);
        bridge.showNotifications("李四", "http://portal.example/b", 8);
        notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(8);
        assertEquals("http://portal.example/b", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("url"));

        bridge.tccx();
        // The finish runs through a posted task, so the clock moves on before it is checked.
        idle(1);
        assertTrue(main.isFinishing());
    }

    @Test
    public void bootStartsMsgService() {
        // A boot broadcast alone is enough to start the message service.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(1);
        assertEquals(MsgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void portalAsksForRefusedPermissionsAndRefusalBringsDialog() {
        // Storage is granted beforehand, so only camera and phone state are requested; denying
        // both shows a dialog naming the camera permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE},
                request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()
                .contains(Manifest.permission.CAMERA));
    }

    @Test
    public void screenOffStartsOnePixelActivityAndScreenOnFinishesIt() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Screen off starts the one-pixel activity, whose window is one pixel wide, and screen on
        // finishes it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SinglePixelActivity.class.getName(), started.getComponent().getClassName());
        SinglePixelActivity pixel = Robolectric.buildActivity(SinglePixelActivity.class, started).setup().get();
        assertEquals(1, pixel.getWindow().getAttributes().width);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(1);
        assertTrue(pixel.isFinishing());
    }

    @Test
    public void jobServiceRestartsStoppedMsgService() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        // The process list holds only the app's main process; with that list the job must start
        // the message service and mark itself finished.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        AliveJobService job = Robolectric.buildService(AliveJobService.class).create().get();
        // Called directly with null parameters, outside any scheduler.
        job.onStartJob(null);
        idle(1);
        assertEquals(MsgService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(shadowOf(job).getIsJobFinished());
    }

    @Test
    public void musicServicePlaysWhileStarted() {
        // Every source gets empty media info, so the player can prepare without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        android.media.MediaPlayer[] media = new android.media.MediaPlayer[1];
        // Captures the player the service creates so its state can be read after the start
        // command.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            media[0] = mediaPlayer;
            player[0] = shadow;
        });
        ServiceController<PlayerMusicService> controller = Robolectric.buildService(PlayerMusicService.class).create()
                .startCommand(0, 1);
        assertTrue(player[0].isReallyPlaying());
        assertTrue(media[0].isLooping());
        controller.destroy();
        // Destroying the service releases the player, leaving it in the END state.
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
    }
}
