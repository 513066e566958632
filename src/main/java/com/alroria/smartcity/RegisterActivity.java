/*
 * Registers an account by phone number through a chain of asynchronous OkHttp calls, whose
 * outcomes reach the UI thread as handler messages. Asking for a code starts a 60-unit countdown
 * on the button and requests a captcha from port 22000; registering validates the form, then
 * checks the captcha on the same port. A captcha result of 3 starts a loop between httpGetTime and
 * registe: each step first fetches url_getTime, wraps the next SQL command with
 * Utils.encryptData4SQL, and sends the returned string. The flag argument picks what the reply
 * does: flag 0 handles the count reply and sends the user insert, flag 1 handles that reply and
 * sends the relation-table insert, and flag 2 reports success.
 */
package com.alroria.smartcity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alroria.utils.CountDownButtonHelper;
import com.alroria.utils.Encode;
import com.alroria.utils.MToast;
import com.alroria.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    /**
     * One client is shared by every instance of this activity, and all four request methods
     * enqueue on it, so replies arrive on OkHttp's background threads rather than the UI thread.
     */
    private static final OkHttpClient client = new OkHttpClient();
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.et_phone)
    EditText etPhone;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.btn_get_code)
    Button btnGetCode;
    @BindView(R.id.et_user_name)
    EditText etUserName;
    @BindView(R.id.et_user_email)
    EditText etUserEmail;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_repassword)
    EditText etRepassword;
    @BindView(R.id.btn_registe)
    Button btnRegiste;
    @BindView(R.id.et_id_card)
    EditText etIdCard;

    /**
     * Fixed values for the relation-table insert in registe's flag 1 step, bound after the phone
     * in this order to bmid, rootid, grank, permission, quanxian and g_type.
     */
    String[] insert = {"1370","1368","3","4","0000","1"};
    private String FLAG = "";
    /**
     * Created in onCreate with the no-argument constructor, so it runs on the main looper.
     * Callbacks report through it with what codes 1 (no connection, also used for unmatched
     * failures), 2 (already registered), 3 (success), 4 (timeout), 5 (captcha send status in obj)
     * and 6 (captcha check result in obj).
     */
    private Handler handler;

    /**
     * The server address comes from the smartcity.host system property when it is set. Every URL
     * below is built from it, using port 22000 for captcha calls and port 20007 for url_getTime.
     */
    private String host = System.getProperty("smartcity.host", "10.0.0.222");
    /**
     * Fetched before every SQL step by httpGetTime; its JSON reply is handed to
     * Utils.encryptData4SQL together with the command.
     */
    private String url_getTime = "http://" + host + ":20007/t";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.translucentStatusBar(this, true);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        MToast.showShort(RegisterActivity.this, "网络连接未打开");
                        break;
                    case 2:
                        MToast.showShort(RegisterActivity.this, "该账号已注册");
                        break;
                    case 3:
                        MToast.showShort(RegisterActivity.this, "注册成功");
                        break;
                    case 4:
                        MToast.showShort(RegisterActivity.this, "服务器连接超时");
                        break;
                    case 5:
                        // obj holds the boxed int parsed from the captcha reply's status field;
                        // values other than 1, 2 and 3 show nothing.
                        int status = (int) msg.obj;
                        switch (status) {
                            case 1:
                                MToast.showShort(RegisterActivity.this, "发送成功");
                                break;
                            case 2:
                                MToast.showShort(RegisterActivity.this, "手机号不存在");
                                break;
                            case 3:
                                MToast.showShort(RegisterActivity.this, "数据处理错误");
                                break;
                        }
                        break;
                    case 6:
                        // obj is the captcha check's result field. Only 2, 3 and 4 are handled and
                        // any other value is ignored, so registration goes on only when the value
                        // is 3.
                        int flag = (int) msg.obj;
                        switch (flag) {
                            case 2:
                                MToast.showShort(RegisterActivity.this, "验证码错误");
                                break;
                            case 3:
                                // The captcha was accepted, so count the users with this phone.
                                // The phone is read now, when the message is handled, and goes
                                // through a JSONArray so that its toString gives a quoted, escaped
                                // JSON array to splice into the command text. Flag 0 routes the
                                // reply to the count check in registe.
                                String sql = "select count(1) from kehui_user where username=?";
                                String select = "{\"cmd\": \"executeQ\",\"data\":\"" + sql + "\",\"params\":"
                                        + new JSONArray().put(etPhone.getText().toString().trim()) + ",\"columns\":\"count(1)\",\"type\":\"query\"}";
                                httpGetTime(select, 0);
                                break;
                            case 4:
                                MToast.showShort(RegisterActivity.this, "数据处理错误");
                                break;
                        }
                }
            }
        };

    }

    @OnClick({R.id.iv_back, R.id.btn_get_code, R.id.btn_registe})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_get_code:
                // Only the length is checked. The number must be exactly 11 characters as typed;
                // otherwise a toast is shown and neither the countdown nor the request starts.
                if (etPhone.getText().toString().length() != 11) {
                    MToast.showShort(RegisterActivity.this, "请填写正确的手机号码");
                    break;
                }
                // The countdown starts before the request is sent and runs whether or not the
                // captcha call succeeds; when it ends, the button shows the retry label.
                CountDownButtonHelper helper = new CountDownButtonHelper(btnGetCode, "倒计时", 60, 1);
                helper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
                    @Override
                    public void finish() {
                        btnGetCode.setText("重新获取");
                    }
                });
                helper.start();
                FLAG = "0";
                // pwd is sent empty and t is fixed at 1; the reply's status comes back as handler
                // message 5.
                String url = "http://" + host + ":22000/getcaptcha?u=" + etPhone.getText().toString().trim() + "&pwd=&t=1";
                getVerificationCode(url);
                break;
            case R.id.btn_registe:
                // The checks run in this order, and the first failure shows its toast and stops:
                // phone non-empty, password at least 6 characters after trimming, confirmation
                // equal after trimming, code non-empty. Name, e-mail and ID card are not checked.
                if (etPhone.getText().toString().trim().equals("")) {
                    MToast.showShort(RegisterActivity.this, "请输入手机号");
                    break;
                }
                if (etPassword.getText().toString().trim().length() < 6) {
                    MToast.showShort(RegisterActivity.this, "密码长度不能小于6位");
                    break;
                }
                if (!etRepassword.getText().toString().trim().equals(etPassword.getText().toString().trim())) {
                    MToast.showShort(RegisterActivity.this, "确认密码与密码不一致");
                    break;
                }
                if (etCode.getText().toString().trim().equals("")) {
                    MToast.showShort(RegisterActivity.this, "请输入验证码");
                    break;
                }

                // Only the captcha check is sent here. Its result (message 6, value 3) starts the
                // database steps, so nothing is written while the code is rejected.
                String getUrl = "http://" + host + ":22000/validate?" + "u=" + etPhone.getText().toString().trim() + "&pwd=&captcha=" + etCode.getText().toString().trim();

                proveVerificationCode(getUrl);

                break;
        }
    }

    /**
     * Sends the captcha request. Connection and timeout failures are told apart by the exception's
     * toString text, and any other failure falls back to code 1.
     */
    private void getVerificationCode(String url) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                String error = e.toString();
                if (error.contains("java.net.ConnectException")) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else if (error.contains("java.net.SocketTimeoutException")) {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is closed and thrown out of the callback, so no handler message
                // is sent and the user sees no toast for it.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpcted code " + response);
                }
                ResponseBody resBody = response.body();
                try {
                    // The status field is read through toString and parseInt, so either a number
                    // or a numeric string works. A missing field, a non-JSON body or a non-numeric
                    // value is only printed, with no message.
                    int status = Integer.parseInt(new JSONObject(resBody.string()).get("status").toString());
                    Message msg = Message.obtain();
                    msg.what = 5;
                    msg.obj = status;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same shape as getVerificationCode, but the reply's result field is forwarded as message 6,
     * which decides whether registration continues.
     */
    private void proveVerificationCode(String url) {
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                String error = e.toString();
                if (error.contains("java.net.ConnectException")) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else if (error.contains("java.net.SocketTimeoutException")) {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpcted code " + response);
                }
                ResponseBody resBody = response.body();
                try {
                    int status = Integer.parseInt(new JSONObject(resBody.string()).get("result").toString());
                    Message msg = Message.obtain();
                    msg.what = 6;
                    msg.obj = status;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One step of the chain: fetches url_getTime, passes its JSON and the command to
     * Utils.encryptData4SQL, and hands the returned string to registe with the same flag. Failures
     * before any reply map to handler codes 1 and 4.
     */
    private void httpGetTime(String command, int flag) {
        Request request = new Request.Builder().url(url_getTime).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                String error = e.toString();
                if (error.contains("java.net.ConnectException")) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else if (error.contains("java.net.SocketTimeoutException")) {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpcted code " + response);
                }
                ResponseBody resBody = response.body();
                try {
                    JSONObject object = new JSONObject(resBody.string());
                    // The third argument is fixed at 0, and registe uses the returned string as a
                    // complete request URL, not as a body.
                    String postbody = Utils.encryptData4SQL(object, command, 0);
                    registe(postbody, flag);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure in parsing, wrapping or building the next request lands here,
                    // and the chain stops at this step.
                    Utils.showMsg(RegisterActivity.this, "数据处理错误");
                }
            }
        });
    }

    /**
     * Sends the prepared URL and acts on the reply according to flag, so each call continues the
     * chain or finishes it.
     */
    private void registe(String body, int flag) {
        Request request = new Request.Builder().url(body).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                String error = e.toString();
                if (error.contains("java.net.ConnectException")) {
                    Message msg = Message.obtain();
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else if (error.contains("java.net.SocketTimeoutException")) {
                    Message msg = Message.obtain();
                    msg.what = 4;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                ResponseBody resBody = response.body();

                try {
                    JSONObject object = new JSONObject(resBody.string());
                    Log.i("object", "onResponse: object" + object);
                    // Every step requires status 1000; any other status ends the chain without a
                    // message.
                    if (object.get("status").toString().equals("1000")) {
                        switch (flag) {
                            case 0:
                                //判断手机号是否已经注册
                                int count = Integer.parseInt(object.getJSONArray("rows").getJSONArray(0).get(0).toString());
                                if (count > 0) {
                                    Message msg1 = new Message();
                                    msg1.what = 2;
                                    handler.sendMessage(msg1);
                                } else {
                                    //正式注册
                                    String sql = "insert into kehui_user (username,userpassword,realname,useremail,user_cardid) " +
                                            "values (?,?,?,?,?)";
                                    // Form fields are read here on OkHttp's thread when the count
                                    // reply arrives, so they hold the text at that moment. The
                                    // password is stored as Encode.Md5 of its trimmed value, and
                                    // the parameter order must match the column list above.
                                    JSONArray params = new JSONArray().put(etPhone.getText().toString().trim()).put(Encode.Md5(etPassword.getText().toString().trim()))
                                            .put(etUserName.getText().toString().trim()).put(etUserEmail.getText().toString().trim()).put(etIdCard.getText().toString().trim());
                                    String insert = "{\"cmd\": \"executeQ\",\"data\":\"" + sql + "\",\"params\":" + params + ",\"columns\":\"\",\"type\":\"insert\"}";
                                    // Flag 1 makes the insert's reply continue to the
                                    // relation-table step.
                                    httpGetTime(insert, 1);

                                }
                                break;
                            case 1:
                                //注册一条信息到组织关系表
                                String sql =
                                        "insert into laixi_rybmgxb (phone,bmid,rootid,grank,permission,quanxian,g_type) values (?,?,?,?,?,?,?)";
                                // The local insert declared two lines below is not yet in scope
                                // here, so insert[0] to insert[5] read the field array.
                                JSONArray params = new JSONArray().put(etPhone.getText().toString().trim()).put(insert[0]).put(insert[1])
                                        .put(insert[2]).put(insert[3]).put(insert[4]).put(insert[5]);
                                String insert = "{\"cmd\": \"executeQ\",\"data\":\"" + sql + "\",\"params\":" + params + ",\"columns\":\"\",\"type\":\"insert\"}";
                                // Flag 2 makes this insert's reply end the chain with the success
                                // toast.
                                httpGetTime(insert, 2);
                                break;
                            case 2:
                                // Success is reported only after both inserts returned status
                                // 1000. For example, count 0, then user insert 1000, then relation
                                // insert 1000 gives message 3.
                                Message msg = Message.obtain();
                                msg.what = 3;
                                handler.sendMessage(msg);
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception at any step, such as a missing rows array, stops the chain
                    // without any message through handler.
                    Utils.showMsg(RegisterActivity.this, "数据处理错误");
                }

            }
        });
    }
}
