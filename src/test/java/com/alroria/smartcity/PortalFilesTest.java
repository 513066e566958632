/*
 * Drives MainActivity's JavaScript bridge, the object registered on the WebView as
 * "AndroidWebView", through update checks, attachment downloads, QR scanning and file choosing.
 * Servers.start() runs before each test, so downloads have something to fetch. Results of bridge
 * calls can arrive later, so each step waits with MsgServiceTest.await for a dialog, toast, file
 * or started activity before asserting. Activity results are fed back with
 * ShadowActivity.receiveResult, which delivers them as a finished child activity would.
 */
package com.alroria.smartcity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.alroria.base.MyApplication;
import com.alroria.interfaces.JsInterface;
import com.alroria.server.MsgServiceTest;
import com.alroria.stubs.Servers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PortalFilesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private WebView webView;
    private JsInterface bridge;

    @Before
    public void setUp() {
        Servers.start();
        // The permissions are granted before the activity is built, so setup() runs with storage,
        // camera and phone-state access already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = main.findViewById(R.id.webview);
        // The cast holds only if the object registered under "AndroidWebView" is a JsInterface.
        bridge = (JsInterface) shadowOf(webView).getJavascriptInterface("AndroidWebView");
    }

    @Test
    public void updateCheckOffersNewerVersionOrSaysUpToDateAndSkipsAttachments() {
        // The test expects bbgx() to store version.xml under smartcity/update on external storage,
        // then open a dialog offering version 1.1.
        bridge.bbgx();
        MsgServiceTest.await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "smartcity/update/version.xml").isFile());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().contains("发现新版本1.1"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button is expected to download smartcity.apk and start an intent typed as
        // an Android package archive.
        MsgServiceTest.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "smartcity/update/smartcity.apk").isFile());

        // Clearing the recorded dialogs lets the assertNull below show that neither attachment
        // download opened an update dialog.
        ShadowDialog.reset();
        bridge.downfile("version.xml");   // 与更新文件同名的附件：不检查更新
        MsgServiceTest.await(new File(Environment.getExternalStorageDirectory(), "smartcity/attachment/version.xml")::isFile);
        bridge.downfile("missing.txt");
        // R.string.wllj is the toast expected when a download fails; waiting for it also ensures
        // both downloads have ended before the dialog check.
        MsgServiceTest.await(() -> app.getString(R.string.wllj).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());

        // With versionCode raised to 2, the same check is expected to answer with the up-to-date
        // toast instead of a dialog.
        MyApplication.versionCode = 2;
        bridge.bbgx();
        MsgServiceTest.await(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void attachmentIsStoredAndMissingOneBringsNetworkMessage() {
        bridge.downfile("notice.txt");
        File file = new File(Environment.getExternalStorageDirectory(), "smartcity/attachment/notice.txt");
        MsgServiceTest.await(file::isFile);
        bridge.downfile("missing.txt");
        MsgServiceTest.await(() -> app.getString(R.string.wllj).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void scannedTextAndChosenFileReachThePage() {
        ShadowActivity shadow = shadowOf(main);
        bridge.scanning();
        // scanning() is expected to start CaptureActivity for a result.
        MsgServiceTest.await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult scan = shadow.getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanned text returns through onActivityResult and reaches the page as a javascript:
        // URL that calls app_scan_result with the text quoted.
        shadow.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "dev-7"));
        assertEquals("javascript:app_scan_result(\"dev-7\")", shadowOf(webView).getLastLoadedUrl());

        List<Uri[]> answers = new ArrayList<>();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Returning true tells WebView that the app has taken the callback and will answer it;
        // answers::add stands as the ValueCallback and records each answer.
        assertTrue(chrome.onShowFileChooser(webView, answers::add, null));
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri file = Uri.parse("content://files/report.pdf");
        // The chosen file arrives as the result's data URI and is handed on as a one-element
        // array.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, answers.get(0));
        chrome.onShowFileChooser(webView, answers::add, null);
        // WebView takes null as a cancelled choice, so a cancelled chooser must still answer. Two
        // recorded answers show that the callback ran once per request.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, answers.size());
        assertNull(answers.get(1));
    }
}
