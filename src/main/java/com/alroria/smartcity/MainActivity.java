/*
 * Hosts a web portal in a WebView and connects it to native features such as file upload, code
 * scanning, update checks and a message service. onCreate restores the saved login, registers a
 * screen-state listener and starts a job scheduler, then firstView builds the portal URL from the
 * credentials and the locale and hands it to init, which configures the WebView. Calls from the
 * page arrive through a JsInterface named AndroidWebView, whose IJSCallBack mostly posts numbered
 * messages to the hd handler, so the work runs on the main looper. Results go back to the page by
 * loading javascript: URLs that call app_get_msg, app_get_key or app_scan_result. The WebView and
 * two handlers sit in public static fields, and onDestroy clears them only while they still belong
 * to the instance being destroyed.
 */
package com.alroria.smartcity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ZoomButtonsController;

import com.alroria.interfaces.IJSCallBack;
import com.alroria.interfaces.JsInterface;
import com.alroria.receiver.ScreenReceiverUtil;
import com.alroria.server.MsgService;
import com.alroria.server.PlayerMusicService;
import com.alroria.utils.ExitApplication;
import com.alroria.utils.JobSchedulerManager;
import com.alroria.utils.MyProgressDialog;
import com.alroria.utils.ScreenManager;
import com.alroria.utils.UpdateManager;
import com.alroria.utils.Utils;

import org.json.JSONObject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Runtime-retained annotation that attaches the storage, camera and phone-state permission names
 * to this screen.
 */
@WelcomeActivity.QueryPermission(permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE})
public class MainActivity extends AppCompatActivity {

    // Static so it can be reached without an activity reference; onCreate assigns it before
    // building the page, and onDestroy nulls it only if it still holds this instance's view.
    public static WebView webview;
    // True from onStop until the next onResume, that is, while this screen is not in the
    // foreground.
    public static boolean bl_show=false;
    // Main-thread handler for codes 3, 4 and 6 to 11: an alarm dialog, a network message, or data
    // forwarded to the page.
    public static Handler handler;
    // Main-thread handler whose only case, code 1, runs an UpdateManager check.
    public static Handler handler1;
    // Request code for the file chooser; it must differ from 0, which the scan request uses, or
    // onActivityResult could not tell the two results apart.
    private static final int FILECHOOSER_RESULTCODE=1;
    private String type_update = "update";
    // Set to true by hd case 1 when the page asks for an update, passed to checkUpdate, then reset
    // to false so later checks run without the version dialog flag.
    private boolean bl_showmsg=false;//是否弹出版本信息
    private MyProgressDialog myProgressDialog;
    private String TAG="智慧城市公众版";
    // Read from preferences in onCreate and again by hd case 6; changePWD only replaces the
    // in-memory value and never writes it back.
    private String account="";//账号
    private String password="";//密码
    private String type_fujian="fujian";
    // Base portal address; firstView appends the login and language query to this same field.
    public String _url = "http://portal.example/zhlvyou/index.php?f=zhyg_dl&action=index";
    // While true, the next page-finished call (hd case 8) asks the page for its key; it is then
    // cleared, and changeAccount sets it again.
    private boolean bl_first=true;//首次进入
    // Upload callback for the older openFileChooser path; onActivityResult hands it a single Uri
    // and then drops it.
    private ValueCallback<Uri> mUploadMessage;
    // Upload callback for onShowFileChooser; onActivityResult hands it a one-element array, or
    // null on cancel, and then drops it.
    private ValueCallback<Uri[]> mFilePathCallback;
    private ScreenReceiverUtil mScreenListener;
    // Screen off starts the ScreenManager activity and screen on finishes it, so that activity
    // only exists while the screen is dark.
    private ScreenReceiverUtil.SreenStateListener mScreenStateListener=new ScreenReceiverUtil.SreenStateListener() {
        @Override
        public void onSreenOn() {
            // 亮屏
            mScreenManager.finishActivity();
        }

        @Override
        public void onSreenOff() {
            // 灭屏
            mScreenManager.startActivity();
        }

        @Override
        public void onUserPresent() {
        }
    };
    private JobSchedulerManager mJobManager;
    private ScreenManager mScreenManager;

    // Opened with MODE_MULTI_PROCESS, which on older platforms reloads the file on access so that
    // values written by another process are seen.
    private SharedPreferences preferences;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during setup is printed and the rest of setup is skipped, including
        // firstView, which leaves the page unloaded.
        try {
            setContentView(R.layout.activity_main);
            ExitApplication.getInstance().addActivity(this);
            WelcomeActivity.initPromissions(this);//启动获取访问设备权限
            mScreenListener = new ScreenReceiverUtil(this);//锁屏监听
            mScreenManager = ScreenManager.getScreenManagerInstance(this);
            mScreenListener.setScreenReceiverListener(mScreenStateListener);
            mJobManager = JobSchedulerManager.getJobSchedulerInstance(this);
            mJobManager.startJobScheduler();
            preferences = getSharedPreferences("smartcity_text", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
            // Must be assigned before firstView, because init works through this static field and
            // not through a parameter.
            webview = findViewById(R.id.webview);
            account=preferences.getString("account","");
            password=preferences.getString("password","");
            //后台在线更新与弹框处理
            handler1=new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 1:
                            try{
                                UpdateManager manager = new UpdateManager(MainActivity.this);
                                // The flag decides whether the check runs as a user request; it is
                                // cleared right after so a later automatic check does not inherit
                                // it.
                                manager.checkUpdate(bl_showmsg);
                                bl_showmsg=false;
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            };
            //回调显示弹框处理
            handler=new Handler(){
                @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 3://告警信息
                                // obj must be non-null here, because toString is called on it
                                // directly.
                                new AlertDialog.Builder(MainActivity.this).setTitle(R.string.alarm_title)
                                        .setMessage(msg.obj.toString()).setPositiveButton(R.string.confirm, null).show();
                                break;
                            case 4:
                                Utils.showMsg(MainActivity.this, MainActivity.this.getResources().getString(R.string.wllj));
                                break;
                            case 6: case 7: case 8: case 9: case 10: case 11://设备数据和指令回复交给网页
                                // JSONObject.quote escapes quotes and backslashes, so the data
                                // cannot break out of the JavaScript string; for example what 9,
                                // arg1 2 and obj ok become javascript:app_get_msg(9,2,"ok"), and a
                                // null obj arrives as the string "null".
                                webview.loadUrl("javascript:app_get_msg(" + msg.what + "," + msg.arg1 + ","
                                        + JSONObject.quote(String.valueOf(msg.obj)) + ")");
                                break;
                            default:
                                break;
                        }
                    }
                };
            firstView();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 拼接登录参数与语言后加载主页
     */
    public void firstView(){
        // The language code is 0 for Chinese and 1 for every other locale.
        Locale locale = getResources().getConfiguration().locale;
        String language = "";
        if (locale.getLanguage().equals("zh")) {
            language="0";
        } else {
            language="1";
        }
        // The login query is added only when both values are non-empty, and Uri.encode escapes
        // them, so account a b becomes a=a%20b. Because the field itself is extended, each call
        // appends the query again.
        if (!account.equals("") && !password.equals("")) {
            _url=_url+"&a="+Uri.encode(account)+"&b="+Uri.encode(password)+"&l="+language;
        }
        init(_url);
    }
    /**
     * 后台版本更新
     */
    public void AppUpdate(){
        // Runs the download on a new thread so the main thread is not blocked; Utils.download gets
        // the update type and the file name version.xml.
        new Thread(){
            public void run(){
                Utils.download(type_update,"version.xml");
            };
        }.start();
    }
    /**
     * 重启MsgService服务
     */
    private void startServer(){
        try{
            // Stopping before starting makes a running MsgService be destroyed and created again,
            // instead of only receiving another start command.
            Intent serverintent=new Intent(this,MsgService.class);
            stopService(serverintent);
            startService(serverintent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 二维码扫码
     */
    private void QR_Registered() {
        try{
            //扫描二维码
            Intent intent = new Intent(this, CaptureActivity.class);
            // Request code 0 is the one onActivityResult checks to pass the scan result to the
            // page.
            startActivityForResult(intent, 0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * 获取从JavaScript传递的接口调用
     * JavaScript接口调用
     */
    public IJSCallBack callback = new IJSCallBack() {

        // Bridge methods that need the main thread post a numbered message to hd instead of doing
        // the work in place; the numbers here must match hd's switch cases.
        @Override
        public void changePWD(String pwd){
            password=pwd;
        }
        @Override
        public void down(final String name) {
            Utils.showMsg(MainActivity.this,MainActivity.this.getResources().getString(R.string.start));
            // The attachment download runs on its own thread after the start toast is shown.
            new Thread(){
                public void run(){
                    Utils.download(type_fujian,name);

                };
            }.start();
        }
        @Override
        public void openD() {
            startProgressDialog();
        }
        @Override
        public void closeD() {
            stopProgressDialog();
        }
        @Override
        public void bbgx() {
            // Code 1 makes hd mark the check as user-requested and start AppUpdate.
            Message msg = new Message();
            msg.what = 1;
            hd.sendMessage(msg);
        }
        @Override
        public void qhzh() {
            // Code 2 makes hd turn off auto-login and end the process.
            Message msg = new Message();
            msg.what = 2;
            hd.sendMessage(msg);
        }
        @Override
        public void tccx() {
            Message msg = new Message();
            msg.what = 3;
            hd.sendMessage(msg);
        }
        @Override
        public void getShebeiID(String shebeiid) {
            Message msg = new Message();
            msg.what = 4;
            msg.obj =shebeiid;
            hd.sendMessage(msg);
        }
        @Override
        public void getKey(String key) {
            Message msg = new Message();
            msg.what = 5;
            msg.obj =key;
            hd.sendMessage(msg);
        }
        @Override
        public void getAccount(String account, String pwd) {
            // hd case 6 reloads account and password from preferences, not from this message.
            Message msg = new Message();
            msg.what = 6;
            hd.sendMessage(msg);
        }
        @Override
        public void scanning() {
            Message msg = new Message();
            msg.what = 7;
            // Code 7 opens the scanner through QR_Registered.
            hd.sendMessage(msg);
        }
        @Override
        public void webFinish() {
            Message msg = new Message();
            msg.what = 8;
            // Code 8 is the page telling native code it has finished loading; hd uses it to
            // request the key once.
            hd.sendMessage(msg);
        }
        @Override
        public void send(String data, String shebeiid) {
            Message msg = new Message();
            msg.what = 9;
            // Packs both values into one JSON object, each escaped by JSONObject.quote; data x"y
            // and id 7 become {"a":"x\"y","b":"7"}.
            msg.obj = "{\"a\":"+JSONObject.quote(data)+",\"b\":"+JSONObject.quote(shebeiid)+"}";
            hd.sendMessage(msg);
        }

        @Override
        public void changeAccount() {
            // Runs on the bridge caller's thread and only sets the flag, so the next page-finished
            // message requests the key again.
            bl_first=true;//切换账号--可以发送key消息
        }
    };
    /**
     * handle发送
     */
    public Handler hd = new Handler() {
        String sendMsgs="";
        // Created at field initialisation in the activity, so it handles messages on the main
        // looper and may touch the UI and the WebView.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    bl_showmsg=true;
                    AppUpdate();
                    break;
                case 2:
                    //切换账号
                    preferences.edit().putBoolean("AUTO_ISCHECK", false).commit();
                    finish();
                    System.exit(0);
                    break;
                case 3:
                    exit();
                    break;
                case 5:
                    //接受webservice发送消息
                    startServer();
                    break;
                case 6:
                    account=preferences.getString("account","");
                    password=preferences.getString("password","");
                    break;
                case 7://扫码
                    QR_Registered();
                    break;
                case 8://webfinish
                    try{
                        if (bl_first){
                            // Asks the page for its key only on the first finished load of this
                            // session, or the first one after changeAccount.
                            MainActivity.webview.loadUrl("javascript:app_get_key('1')");
                        }
                        bl_first=false;
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 9://发送消息
                    try{
                        // Forwards the JSON built in send to MsgService; any exception is printed
                        // and the message is dropped.
                        MsgService.web_send(msg.obj.toString(),0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 动态加载WebView网页
     *
     * @param _url 网页地址
     */
    public void init(String _url) {
        // Only the part before the first ? is logged, so the appended login query does not reach
        // the log; a null URL logs as null.
        Log.i(TAG,"-加载的网页-"+(_url==null?null:_url.split("\\?")[0])+"--");
        webview.loadUrl("");
        webview.getSettings().setJavaScriptEnabled(true);//支持js
        webview.getSettings().setDefaultTextEncodingName("UTF-8");//设置编码格式
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);//默认缓存模式
        //(1)设置webview推荐使用的窗口
        webview.getSettings().setUseWideViewPort(true);
        //(2)设置webview加载的页面的模式
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //(3)设置webview支持缩放
        webview.getSettings().setSupportZoom(true);
        //(4)设置webview支持使用屏幕控件或手势进行缩放
        webview.getSettings().setBuiltInZoomControls(true);
        //(5)设置webview是否使用预览模式加载界面
        webview.getSettings().setLoadWithOverviewMode(true);
        // 数据库存储
        webview.getSettings().setDatabaseEnabled(true);
        // 开启DomStorage缓存
        webview.getSettings().setDomStorageEnabled(true);
        // 使用localStorage则必须打开
        webview.getSettings().setDomStorageEnabled(true);
        // Together with the empty loadUrl above, this replaces whatever was shown before the
        // settings are applied and the portal is loaded.
        webview.loadData("", "text/html", null); // 清除上次保存的webview
        /*
          * androidH5 js交互
          * 先调用addJavascriptInterface（对象, 名称）加入对象。然后在js里就可以用“名称”调用到这个对象的方法
          * 如：调用名字为AndroidWebView 的JsInterface实例
        */
        webview.addJavascriptInterface(new JsInterface(MainActivity.this, getIntent(), preferences,
                callback), "AndroidWebView");
        // Plugin state is set only from Froyo on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            webview.getSettings().setPluginState(WebSettings.PluginState.ON);//开启网页插件
        }
        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webview.setVerticalScrollBarEnabled(false); //垂直不显示滚动条
        webview.setHorizontalScrollBarEnabled(false); //水平不显示滚动条
        // From Honeycomb on, pinch zoom stays on and the on-screen zoom buttons are hidden; older
        // versions go through getControlls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webview.getSettings().setBuiltInZoomControls(true);
            webview.getSettings().setDisplayZoomControls(false);
        }else{
            getControlls();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //需要API 19或更高版本，只有调试版本可远程调试网页
            webview.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        //当WebView进行手放大、缩小，画面显示不正常，文字重叠、错位
        webview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v,
                                      boolean hasFocus) {
                // Each time the view gains focus, the hidden mDefaultScale field is set back to
                // 1.0 by reflection; where the field is missing, the exception is only logged.
                if (hasFocus) {
                    try {
                        Field field = WebView.class
                                .getDeclaredField("mDefaultScale");
                        field.setAccessible(true);
                        field.setFloat(webview, 1.0f);
                    }catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG,"-加载网页出错-"+e.toString()+"--");
                    }
                }
            }
        });
        webview.loadUrl(_url);
        //WebChromeClient 对from表单的一些操作 例如上传文件
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog shows during loading and closes at 100; startProgressDialog reuses
                // the dialog that already exists, so repeated progress steps do not stack dialogs.
                if (newProgress == 100) {
                    stopProgressDialog();
                } else {
                    startProgressDialog();
                }
            }

            // The three openFileChooser overloads are picked up by older WebView versions by
            // signature rather than through the public API, so they carry no @Override; each
            // stores the callback and opens a chooser for any content type.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Reuses the legacy chooser, which sets mUploadMessage to null, then stores the
                // array callback; returning true promises that onActivityResult will call it back.
                openFileChooser(null);
                mFilePathCallback = filePathCallback;
                return true;
            }

            // Console, alert, confirm, prompt, unload and timeout hooks keep the default
            // WebChromeClient behaviour and only add a log line.
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                Log.i(TAG, "onConsoleMessage-" + cmsg.message() + " -- From line "
                        + cmsg.lineNumber() + " of "
                        + cmsg.sourceId());
                return super.onConsoleMessage(cmsg);
            }

            public boolean onJsAlert(WebView view, String url,
                                     String message, final JsResult result) {
                boolean bl = super.onJsAlert(view, url, message, result);
                Log.i(TAG, "onJsAlert -url-" + url + "-msg-" + message + "- ");
                return bl;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url,
                                       String message, final JsResult result) {
                boolean bl = super.onJsConfirm(view, url, message, result);
                Log.i(TAG, "onJsConfirm -url-" + url + "-msg-" + message + "- ");
                return bl;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url,
                                      String message, String defaultValue, JsPromptResult result) {
                boolean bl = super.onJsPrompt(view, url, message, defaultValue, result);
                Log.i(TAG, "onJsPrompt -url-" + url + "-msg-" + message + "- ");
                return bl;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url,
                                            String message, final JsResult result) {
                boolean bl = super.onJsBeforeUnload(view, url, message, result);
                Log.i(TAG, "onJsBeforeUnload -url-" + url + "-msg-" + message + "- ");
                return bl;
            }

            @Override
            public boolean onJsTimeout() {
                boolean bl = super.onJsTimeout();
                Log.i(TAG, "onJsTimeout- ");
                return bl;
            }

        });
        //WebViewClient主要帮助WebView处理各种通知、请求事件的
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only links on the same host as the loaded URL stay in this WebView. A link whose
                // host parses as null, such as tel:123, compares unequal and goes to an external
                // ACTION_VIEW intent.
                if (Uri.parse(_url).getHost().equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {//门户以外的网页交给浏览器，不带AndroidWebView接口
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                // Returning true means the app has handled every navigation itself, in this view
                // or externally.
                return true;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of going ahead.
                handler.cancel();
            }
            /**
             * 在访问网络出现错误（比方网络连接中断、DNS查找失败、404、有别于http401错误等）时调用，比如连接不到host
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Hides the WebView on any load error; nothing in this class makes it visible
                // again.
                webview.setVisibility(View.GONE);  //不显示webview组件
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * 文件选择结果交给网页的上传框，扫码结果交给网页
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The array callback is checked before the legacy one because onShowFileChooser also
        // passes through the legacy path; the scan result (code 0) is handled only on RESULT_OK
        // with data.
        if (requestCode == FILECHOOSER_RESULTCODE && mFilePathCallback != null) {
            // A cancelled chooser or an empty result sends null, which lets the page's file input
            // reset; a picked file arrives as a one-element array.
            mFilePathCallback.onReceiveValue(data == null || resultCode != RESULT_OK || data.getData() == null
                    ? null : new Uri[]{data.getData()});
            mFilePathCallback = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
            mUploadMessage.onReceiveValue(data == null || resultCode != RESULT_OK ? null : data.getData());
            mUploadMessage = null;
        } else if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            // The scanner's result extra is quoted with JSONObject.quote before it is passed to
            // app_get_result's counterpart app_scan_result.
            webview.loadUrl("javascript:app_scan_result(" + JSONObject.quote(data.getStringExtra("result")) + ")");
        }
    }

    /**
     * 自定义webview缩放控制条方法 针对3.0以下系统
     */
    private void getControlls() {
        // Looks up WebView's getZoomButtonsController by reflection for versions below Honeycomb;
        // any failure is only printed.
        try {
            Class webview = Class.forName("android.webkit.WebView");
            Method method = webview.getMethod("getZoomButtonsController");
            ZoomButtonsController controller = (ZoomButtonsController) method
                    .invoke(MainActivity.webview);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @method startProgressDialog
     * @description 显示Dialog
     */
    private void startProgressDialog() {
        // Created on first use; stopProgressDialog nulls the reference, so the next start builds a
        // new dialog.
        if (myProgressDialog == null) {
            myProgressDialog = MyProgressDialog.createDialog(this);
            myProgressDialog.setMessage("");
            myProgressDialog.show();
        } else {
            myProgressDialog.show();
        }
    }

    /**
     * @method stopProgressDialog
     * @description 关闭Dialog
     */
    private void stopProgressDialog() {
        if (myProgressDialog != null) {
            myProgressDialog.dismiss();
            myProgressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG,"-主界面 onResume-");
        // Coming back to the foreground clears the background flag and stops the music service.
        bl_show=false;
        stopPlayMusicService();//关闭后台音乐播放服务
    }
    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG,"-主界面 onStop-");
        // Leaving the foreground sets the background flag and starts the music service.
        bl_show=true;
        startPlayMusicService();//启动后台音乐播放服务
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG,"-主界面 onDestroy-");
        // A newer instance, for example one made by recreate, may already have replaced the static
        // fields; comparing with this instance's view avoids clearing that newer instance's
        // references.
        if (webview == findViewById(R.id.webview)) {//静态引用不再持有已关闭的界面
            handler.removeCallbacksAndMessages(null);
            webview = null;
            handler = null;
            handler1 = null;
        }
        // Ends through ExitApplication, the registry this activity joined in onCreate.
        exit();
    }

    public void exit() {
        try{
            ExitApplication.getInstance().exit(MainActivity.this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Shows at most one dialog, naming the first denied permission, however many were denied;
        // cancel finishes the screen, and confirm recreates it so onCreate asks for the
        // permissions again.
        boolean isDialogShow = false;//权限对话框，禁止多个提示框
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (!isDialogShow){
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(String.format(getResources().getString(R.string.permission).toString(), permissions[i]))
                            .setTitle(getResources().getString(R.string.notifyTitle)).setNegativeButton(getResources().getString(R.string.qx), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            recreate();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                    isDialogShow = true;
                }

            }
        }
    }
    /**
     * 停止后台音乐播放服务
     */
    private void stopPlayMusicService(){
        // Paired with startPlayMusicService; both build the same explicit intent, so stop affects
        // the service that start launched.
        Intent intent=new Intent(MainActivity.this,PlayerMusicService.class);
        stopService(intent);
        Log.i(TAG,"停止后台音乐播放服务");
    }
    /**
     * 启动后台音乐播放服务
     */
    private void startPlayMusicService(){
        Intent intent=new Intent(MainActivity.this,PlayerMusicService.class);
        startService(intent);
        Log.i(TAG,"开启后台音乐播放服务");
    }
    /**
     * 记录权限注解
     */
    @Target({ElementType.METHOD, ElementType.TYPE})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface QueryPermission{
        // Manifest permission names, such as the three listed on this class.
        String[] permission();
    }
}
