/*
 * Keeps a logged-in socket session with the server inside an Android Service and turns the
 * server's JSON replies into Handler messages for the app's screens. onCreate loads the stored
 * credentials, builds the main-thread handler, initialises NettySocket and creates the heartbeat
 * thread without starting it. A login is sent when the handler gets what 3, and the first
 * successful login reply starts the thread, which then sends a heartbeat every minute. Replies
 * arrive as what 1 and go through Resolve_data to per-command parsers. These update the shared
 * static key and forward results to MainActivity.handler or UserSearchResultActivity.handler.
 * Failures become what 0, which rebuilds the socket and sets bl_send so the next tick logs in
 * again, first fetching a key over HTTP when none is stored.
 */
package com.alroria.server;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.alroria.base.MyApplication;
import com.alroria.enity.UserInfo;
import com.alroria.nettySocket.NettySocket;
import com.alroria.smartcity.MainActivity;
import com.alroria.smartcity.R;
import com.alroria.smartcity.UserSearchResultActivity;
import com.alroria.utils.Datum;
import com.alroria.utils.Encode;
import com.alroria.utils.NetworkAvailable;
import com.alroria.utils.Notifications;
import com.alroria.utils.TDate;
import com.alroria.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class MsgService extends Service {
    private static String TAG = "莱西智慧城市";
    /**
     * Session key sent with heartbeats, logout and web_send. It is replaced by login, alive and
     * w2b replies and by the HTTP key fetch, and set to "" on reconnect, which makes web_send skip
     * sending.
     */
    public static String key = "";
    /**
     * Account echoed by the server in a successful login reply; heartbeat sends nothing while it
     * is empty.
     */
    private static String rec_account = "";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Read from preferences once in onCreate and used only by getKey, so later changes to the
     * stored account reach getKey only after the service is recreated.
     */
    private String account = "";
    private String password = "";
    /**
     * Static so login can start it; it is created in initHeart and started only after a successful
     * login reply.
     */
    public static Thread heartThread;
    /**
     * Set by the reconnect path (what 0) so that the next heartbeat tick sends a login instead of
     * a heartbeat; cleared after that tick and after a login is sent.
     */
    private boolean bl_send = false;
    /**
     * Heartbeats sent since the last successful login or alive reply; heartbeat uses it to decide
     * when to force a reconnect. It is also shared by the heart thread and the handler thread.
     */
    int count = 0;
    /*标记用于控制线程是否被禁用：false永不停止，true停止*/
    private volatile boolean threadDisable = false;
    /**
     * Host comes from the smartcity.host system property with a fallback; getKey appends the
     * encoded account and the p= password parameter.
     */
    private String url_getKey = "http://" + System.getProperty("smartcity.host", "10.0.0.123") + "/webos/software/ygws/app_dy.php?u=";
    public static Handler handler;
    /**
     * Static so the static web_send can look up per-device values, which requires onCreate to have
     * run first.
     */
    private static SharedPreferences preferences;
    /**
     * True while a key fetch was started as part of logging in, so that case 5 continues with
     * sendLogin once the key arrives.
     */
    private boolean bl_sendLogin = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "-长连接服务正在启动-");
        // UserInfo is filled here because sendLogin reads the account and password from UserInfo,
        // not from these fields.
        preferences = getSharedPreferences("smartcity_text", MODE_MULTI_PROCESS);
        account = preferences.getString("account", "");
        password = preferences.getString("password", "");
        UserInfo.setAccount(account);
        UserInfo.setPassword(password);

        // Created without a Looper argument, so it binds to the thread running onCreate, the main
        // thread; every case below, including UI toasts, runs there, and the heart thread and the
        // OkHttp callback post to it.
        handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0://切换网络或者一直都没收到回复时提示
                        Utils.showMsg(MsgService.this, getResources().getString(R.string.close));
                        try {
                            // Reconnect: destroy and rebuild the socket, then clear key and set
                            // bl_send so the heart thread logs in on its next tick. count is not
                            // reset here; a successful login reply resets it.
                            NettySocket.destroy();
                            Thread.sleep(1000);
                            NettySocket.connected();
                            Thread.sleep(200);
                            bl_send = true;
                            key = "";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1://返回的数据
                        try {
                            // obj must be JSON text; parse errors are caught and that reply is
                            // dropped.
                            String rec_data = msg.obj.toString();
                            JSONObject json_data = new JSONObject(rec_data);
                            Resolve_data(json_data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2: {//告警信息
                        // When MainActivity.bl_show is set the alarm becomes a system
                        // notification; otherwise it is forwarded to MainActivity as what 3, and
                        // it is dropped if that handler is null.
                        if (MainActivity.bl_show) {
                            Notifications.showNotifications(MsgService.this, msg.obj.toString(), getResources().getString(R.string.alarm_title), TDate.getDate(TDate.getDate()) + "", 1);
                        } else if (MainActivity.handler != null) {
                            Message message = new Message();
                            message.what = 3;
                            message.obj = msg.obj.toString();
                            MainActivity.handler.sendMessage(message);
                        }
                        break;
                    }
                    case 3://重连登录
                        sendLogin();
                        break;
                    case 4://没连网络
                        Utils.showMsg(MsgService.this, getResources().getString(R.string.wllj));
                        break;
                    case 5://获取key
                        try {
                            key = msg.obj.toString();
                            Log.i(TAG, "-php返回key值-");
                            //保存到本地文件
                            preferences.edit().putString("ygwskey", key).commit();
                            // sendLogin clears ygwskey again, so after a login-triggered fetch the
                            // stored key is empty and the next reconnect fetches a new one.
                            if (bl_sendLogin){//在发送登录的时候进行取值的
                                sendLogin();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "后台服务更新key值失败");
                        }
                        break;
                    case 6://长时间没有进行数据的传输
                        // Tells MainActivity about a long silence as what 9 with obj 0, the same
                        // what the b2w and w2b results use.
                        Message message = new Message();
                        message.what = 9;
                        message.obj = 0;
                        if (MainActivity.handler != null) {
                            MainActivity.handler.sendMessage(message);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // NettySocket must be initialised before any handler case that sends; initHeart only
        // creates the thread.
        NettySocket.init(this);
        initHeart();
    }

    /**
     * Routes one reply by its cmd field; unknown commands are ignored and a reply without cmd
     * throws, is caught, and is dropped.
     */
    private void Resolve_data(JSONObject json_data) {
        try {
            String cmd = json_data.getString("cmd");
            switch (cmd) {
                case "login":
                    login(json_data);
                    break;
                case "alive":
                    alive(json_data);
                    break;
                case "alarm_msg":
                    alarm_msg(json_data);
                    break;
                case "numerical":
                    numerical(json_data);
                    break;
                case "w2b":
                    w2b(json_data);
                    break;
                case "b2w":
                    b2w(json_data);
                    break;
                case "devstatus":
                    devstatus(json_data);
                    break;
                case "status":
                    status(json_data);
                    break;
                case "add_friend":
                    addFriendResult(json_data);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps status to what: "1" to 1, "1003" to 2, "1004" to 3; any other status leaves what at 0,
     * the value an obtained Message starts with, and that is still sent.
     */
    private void addFriendResult(JSONObject json_data) {
        try {
            String status = json_data.getString("status");
            Message msg = Message.obtain();
            switch (status) {
                case "1":
                    msg.what = 1;
                    break;
                case "1003":
                    msg.what = 2;
                    break;
                case "1004":
                    msg.what = 3;
                    break;

            }
            // If UserSearchResultActivity.handler is null the exception is caught and the result
            // is lost.
            UserSearchResultActivity.handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析数值型数据
     */
    private void numerical(JSONObject json_data) {
        try {
            // Field "a" is comma-separated and its second item selects the type; for example
            // "D1,3,..." is sent as what 6 with arg1 1. Fewer than two items throws and is caught.
            String msg = json_data.getString("a");
            Message message = new Message();
            String[] str_msg = msg.split(",");
            switch (str_msg[1]) {
                case "0"://监测类
                    rec_data(str_msg);
                    break;
                case "1"://版本更新
                    message.what = 7;
                    break;
                case "3"://门锁
                    message.what = 6;
                    message.arg1 = 1;
                    break;
                case "4"://新风
                    message.what = 6;
                    message.arg1 = 1;
                    break;
                case "6"://空调
                    message.what = 8;
                    break;
            }
            // Every type except monitoring data forwards the raw "a" string; an unlisted type is
            // still sent, with what 0.
            if (!str_msg[1].equals("0")) {
                message.obj = msg;
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储和发送监测类数据
     */
    private void rec_data(String[] rec_data) {
        try {
            String shebeiid = rec_data[0];
            // With input D1,0,25,60 this builds "D1,3,25,D1,4,60". At least four items are needed,
            // otherwise the exception is caught before anything is sent.
            String cgq_data = shebeiid + ",3," + rec_data[2] + "," + shebeiid + ",4," + rec_data[3];
            Message message = new Message();
            message.what = 6;
            message.obj = cgq_data;
            message.arg1 = 2;
            if (MainActivity.handler != null) {
                MainActivity.handler.sendMessage(message);
            }
            // With D1,0,25,60,7,8 (6 items) mcc_data has 3 slots: D1 followed by items 5 and 6,
            // i.e. D1,7,8, which is sent as what 11 with arg1 2.
            if (rec_data.length > 4) {
                String[] mcc_data = new String[rec_data.length - 3];
                mcc_data[0] = shebeiid;
                // 设备ID之后接上第5项起的全部数据
                System.arraycopy(rec_data, 4, mcc_data, 1, mcc_data.length - 1);
                String msg_data = Utils.convertStringArrayToString(mcc_data, ",");
                Message mcc_message = new Message();
                mcc_message.arg1 = message.arg1;
                mcc_message.what = 11;
                mcc_message.obj = msg_data;
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendMessage(mcc_message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*单片机发到外网的指令，解析结果——用于判断发送数据是否成功*/
    private void w2b(JSONObject json_data) {
        try {
            String msg = json_data.getString("status");
            // The key is taken from every w2b reply, whatever its status; a reply without "a"
            // throws before anything else happens.
            key = json_data.getString("a");
            Message message = new Message();
            message.what = 9;
            // Only status 1003 reaches MainActivity, always with obj "2"; other statuses are
            // dropped.
            if (msg.equals("1003")) {
                msg = "2";
                message.obj = msg;
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*外网发到单片机的指令，解析结果——用于判断发送数据是否成功*/
    private void b2w(JSONObject json_data) {
        try {
            String msg = json_data.getString("status");
            Message message = new Message();
            message.what = 9;
            // Unlike w2b, every status is forwarded unchanged as obj.
            message.obj = msg;
            if (MainActivity.handler != null) {
                MainActivity.handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析在线离线数据
     */
    private void devstatus(JSONObject json_data) {
        try {
            String msg = json_data.getString("status");
            // The value is not kept, but getString throws when "a" is absent, so such a reply is
            // dropped.
            json_data.getString("a");
            if (msg.equals("1003")) {
                Message message = new Message();
                message.what = 10;
                // The same JSONObject is changed in place and handed on, with status removed and b
                // set to "0", for MainActivity's what 10.
                json_data.remove("status");
                json_data.put("b", "0");
                message.obj = json_data;
                if (MainActivity.handler != null) {
                    MainActivity.handler.sendMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析设备对应的用户名和在线离线信息——用于设备排序信息
     */
    private void status(JSONObject json_data) {
        try {
            Message message = new Message();
            message.what = 10;
            // The whole reply is forwarded unchanged under the same what 10 that devstatus uses.
            message.obj = json_data;
            if (MainActivity.handler != null) {
                MainActivity.handler.sendMessage(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析告警信息
     */
    private void alarm_msg(JSONObject json_data) {
        try {
                String alarm_msg = json_data.getString("a");
                Message msg1 = new Message();
                msg1.what = 2;
                msg1.obj = alarm_msg;
                // Posted to this service's own handler so that case 2 decides between a
                // notification and MainActivity.
                handler.sendMessage(msg1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析心跳返回
     */
    private void alive(JSONObject json_data) {
        try {
            String status = json_data.getString("status");
            if (status.equals("1")) {//心跳返回成功
                key = json_data.getString("a");
                // A successful reply sets count back to 0, the only way heartbeats avoid the
                // reconnect threshold apart from login.
                count = 0;
            } else {
                if (status.equals("1001")) {//设备ID不存在
                    Utils.showMsg(this, getResources().getString(R.string.sbid_error));
                } else if (status.equals("1002")) {
                    Utils.showMsg(this, getResources().getString(R.string.key_error));
                }
                // Any non-1 status, shown or not, forces a reconnect through what 0.
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void login(JSONObject json_data) {
        try {
            String status = json_data.getString("status");
            if (status.equals("1")) {//登录返回成功
                key = json_data.getString("a");
                rec_account = json_data.getString("account");
                // getInt throws if id is missing or not numeric, and that skips starting the
                // heartbeat and resetting count.
                Datum.setUserId(json_data.getInt("id"));
                // Checked because login repeats after each reconnect while the thread is already
                // running.
                if (!heartThread.isAlive()) {
                    heartThread.start();
                    Log.i(TAG, "-第一次开启心跳线程-");
                }
                count = 0;
            } else {
                if (status.equals("1001")) {//用户不存在或错误
                    Utils.showMsg(this, getResources().getString(R.string.sbid_error));
                }
                // A failed login triggers another reconnect, so a wrong password repeats the
                // reconnect and login cycle once per tick.
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 心跳线程
     */
    private void initHeart() {
        heartThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset at the start of run; onDestroy sets it to true and interrupts the sleep,
                // the InterruptedException is caught below, and the loop then exits.
                threadDisable = false;
                while (!threadDisable) {
                    try {
                        Thread.sleep(60 * 1000);
                        if (bl_send) {//当前向服务器发送登陆信息标识
                            try {
                                // No stored key: mark the fetch as part of logging in and let case
                                // 5 send the login once the HTTP reply arrives.
                                if (preferences.getString("ygwskey","").equals("")){
                                    bl_sendLogin = true;
                                    getKey();
                                }else {
                                    sendLogin();
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "--Exception---" + e + "-----");
                            }
                            // Cleared even while getKey is still in flight; if that fetch fails,
                            // login waits for the next what 0.
                            bl_send = false;
                        } else {
                            heartbeat();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "线程--" + e.toString() + "--");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 发送心跳信息
     */
    private void heartbeat() {
        if (NetworkAvailable.isNetworkAvailable(this)) {
            try {
                // The check 300 ms after sending lets a prompt alive reply reset count first.
                // Tracing from 0 with no replies: ticks 1 to 3 raise it to 3, and tick 4 sees 3
                // and posts what 0, about four minutes after the last good reply.
                if (rec_account != null && !"".equals(rec_account)) {
                    String sendMsgs = "{\"cmd\":\"alive\",\"a\":\"" + rec_account + "\",\"b\":\"" + key + "\"}";
                    NettySocket.sendMessage(sendMsgs);
                }
                Thread.currentThread().sleep(300);
                if (count >= 3) {
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
                Log.e(TAG, "-------count-------" + count);
                count++;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Offline ticks warn each time and share count: from 0, the second offline tick
            // reaches 2 and posts what 0.
            Message msg = new Message();
            msg.what = 4;
            handler.sendMessage(msg);
            count++;
            if (count >= 2) {
                Message msg1 = new Message();
                msg1.what = 0;
                handler.sendMessage(msg1);
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Order matters: the heart thread is stopped first, and logout is sent before stopSocket
        // destroys the connection it uses.
        super.onDestroy();
        threadDisable = true;
        heartThread.interrupt();
        logout();
        stopSocket();
    }

    public void stopSocket() {
        try {
            NettySocket.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出登录信息
     */
    private void logout() {
        // Sent with the current account and key, even if these are empty.
        String sendMsgs = "{\"cmd\":\"logout\",\"a\":\"" + rec_account + "\",\"b\":\"" + key + "\"}";
        try {
            NettySocket.sendMessage(sendMsgs);
        } catch (Exception e1) {
            e1.printStackTrace();
            Utils.showMsg(getApplicationContext(), getResources().getString(R.string.yfwqljsb));
        }
    }

    /*
    * 发送登录信息
    * */
    private void sendLogin() {
        // Built from UserInfo, with the password passed through Encode.Md5, mid set from the
        // current date, and version from MyApplication.versionCode.
        String sendMsgs = "{\"appid\":\"1\",\"version\":\"" + MyApplication.versionCode + "\",\"mid\":\"" + TDate.getDate(TDate.getDate()) + "\",\"cmd\":\"login\",\"account\":\"" + UserInfo.getAccount() + "\",\"pwd\":\"" + Encode.Md5(UserInfo.getPassword()) + "\"}";
        // The stored key is cleared before each login, so a later reconnect fetches a new one over
        // HTTP.
        preferences.edit().putString("ygwskey", "").commit();
        try {
            NettySocket.sendMessage(sendMsgs);
            // The flags are cleared only when sending does not throw, so a failed send is retried
            // at the next tick when bl_send was set.
            bl_send = false;
            bl_sendLogin = false;
        } catch (Exception e1) {
            e1.printStackTrace();
            Utils.showMsg(getApplicationContext(), getResources().getString(R.string.yfwqljsb));
        }
    }

    /**
     * type 1 sends a devstatus query for device "b"; any other type sends "a" as a w2b command to
     * that device. Both include the ip/port stored in preferences under the device id, or "" if
     * none.
     */
    public static void web_send(String web_data, int type) {
        try {
            JSONObject jsonObject = new JSONObject(web_data);
            String data = jsonObject.getString("a");
            String shebeiid = jsonObject.getString("b");
            String ipport = preferences.getString(shebeiid, "");
            String sendMsgs;
            if (type == 1) {
                //在线离线
                sendMsgs = "{\"cmd\":\"devstatus\",\"a\":" + JSONObject.quote(shebeiid) + ",\"b\":\"" + key + "\",\"d\":\"" + rec_account + "\",\"e\":\"" + ipport + "\"}";
            } else {
                sendMsgs = "{\"cmd\":\"w2b\",\"a\":" + JSONObject.quote(data) + ",\"b\":\"" + key + "\",\"c\":" + JSONObject.quote(shebeiid) + ",\"d\":\"" + rec_account + "\",\"e\":\"" + ipport + "\"}";
            }
            // Nothing is sent while key is empty, which is the case from a reconnect until the
            // next login or alive reply.
            if (!key.equals("")) {
                NettySocket.sendMessage(sendMsgs);
            } else {
                Log.e(TAG, "-网页指令发送，key没有值，不进行发送-");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "-网页指令发送到服务器失败-" + e);
        }
    }

    /**
     * 从php获取key值
     */
    private void getKey() {
        // Asynchronous: OkHttp runs the callback on its own thread, so the body is posted as what
        // 5 and the key is stored on the main thread.
        try {
            Request request = new Request.Builder()
                    .url(url_getKey + Uri.encode(account) + "&p=" + Uri.encode(password))
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    Log.i(TAG, "-php请求失败：" + e + "-");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx reply is closed and thrown as an IOException, so no what 5 is
                    // posted and login waits for the next reconnect.
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("Unexpected code " + response);
                    }
                    ResponseBody resBody = response.body();
                    try {
                        String resB = resBody.string();
                        Log.i(TAG, "-php返回值-");
                        Message message = new Message();
                        message.what = 5;
                        message.obj = resB;
                        handler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(TAG, "-php返回值出错：" + e + "-");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
