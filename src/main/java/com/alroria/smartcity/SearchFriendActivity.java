/*
 * Searches for a user by exact phone number and opens the result screen when one is found. Typing
 * shows a tappable row that echoes the text. Tapping it builds an app_query for realname, photo
 * and sex limited to one row, fetches url_getTime, wraps the command with
 * Utils.encryptData4SQLPost, and posts the result as JSON to port 20007. The reply is
 * Base64-decoded into JSON: empty rows show the no-user view through the handler, while a
 * non-empty result starts UserSearchResultActivity with the decoded text and the searched phone.
 */
package com.alroria.smartcity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alroria.server.MsgService;
import com.alroria.utils.CustomColor;
import com.alroria.utils.MToast;
import com.alroria.utils.Utils;
import com.alroria.view.ClearEditText;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFriendActivity extends AppCompatActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.et_search)
    ClearEditText etSearch;
    @BindView(R.id.tv_userid)
    TextView tvUserid;
    @BindView(R.id.rl_search)
    RelativeLayout rlSearch;
    @BindView(R.id.tv_no_user)
    TextView tvNoUser;

    /**
     * Shared by all instances; callbacks run on OkHttp threads, so view changes go through
     * handler.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Built in onCreate on the main thread. Codes: 1 means no connection and also covers unmatched
     * failures, 2 means timeout (RegisterActivity uses 4 for this), and 3 means no matching user,
     * which swaps the search row for the no-user text.
     */
    private Handler handler;

    private String host = System.getProperty("smartcity.host", "10.0.0.222");
    /**
     * Fetched first for every search; its JSON reply is the input to Utils.encryptData4SQLPost.
     */
    private String url_getTime = "http://" + host + ":20007/t";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(this, CustomColor.CONTACT_TITLE_STATUSBAR);
        setContentView(R.layout.activity_search_friend);
        ButterKnife.bind(this);
        initView();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        MToast.showShort(SearchFriendActivity.this, "网络连接未打开");
                        break;
                    case 2:
                        MToast.showShort(SearchFriendActivity.this, "服务器连接超时");
                        break;
                    case 3:
                        tvNoUser.setVisibility(View.VISIBLE);
                        rlSearch.setVisibility(View.GONE);
                        break;
                }
            }
        };
    }

    private void initView() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The comparison uses the raw text, so input made only of spaces still shows the
                // row. Clearing the field hides the row but leaves tvNoUser as it was, while any
                // text hides tvNoUser so an old no-user result disappears.
                if ("".equals(s.toString())) {
                    rlSearch.setVisibility(View.GONE);
                } else {
                    tvNoUser.setVisibility(View.GONE);
                    rlSearch.setVisibility(View.VISIBLE);
                    tvUserid.setText("搜索:" + s);
                }
            }
        });
    }

    @OnClick({R.id.iv_back, R.id.rl_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_search:
                // The trimmed field text is bound as the only parameter, and limit 0,1 keeps at
                // most one row. The columns value lists the same three fields joined by #, in the
                // order UserSearchResultActivity reads them.
                String sql = "select realname,photo,sex from kehui_user where username=? limit 0,1";
                String select = "{\"cmd\": \"executeQ\",\"data\":\"" + sql + "\",\"params\":" + new JSONArray().put(etSearch.getText().toString().trim())
                        + ",\"columns\":\"realname#photo#sex\",\"type\":\"app_query\"}";

                httpGetTime(select);
                break;
        }
    }

    /**
     * First step of the search. Failures before any reply map to code 1 or 2 by the exception's
     * toString text; after a 2xx reply the command is wrapped and passed to selectUserInfo.
     */
    private void httpGetTime(String command) {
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
                    msg.what = 2;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is thrown out of the callback, and nothing is shown to the user.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpcted code " + response);
                }
                ResponseBody resBody = response.body();
                try {
                    JSONObject object = new JSONObject(resBody.string());
                    // Unlike RegisterActivity's GET path, this helper's result is sent as a POST
                    // body.
                    String postbody = Utils.encryptData4SQLPost(object, command, 0);

                    selectUserInfo(postbody);
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showMsg(SearchFriendActivity.this, "数据处理错误");
                }
            }
        });
    }

    private void selectUserInfo(String postbody) {
        // Posts the wrapped command to the root path of port 20007, with MsgService.JSON as the
        // media type.
        Request request = new Request.Builder().url("http://" + host + ":20007")
                .post(RequestBody.create(MsgService.JSON, postbody))
                .build();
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
                    msg.what = 2;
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

                try {
                    ResponseBody resBody = response.body();
                    // The reply body is Base64 text. The decoded bytes become a string in the
                    // platform default charset before JSON parsing, and this decoded string is
                    // what the next screen receives.
                    String result = new String(Base64.decode(resBody.string(), Base64.DEFAULT));
                    JSONObject object = new JSONObject(result);
                    // Any status other than 1000 ends the search without feedback.
                    if (object.get("status").toString().equals("1000")) {
                        JSONArray array = object.getJSONArray("rows");
                        if (array.length() == 0) {
                            Message msg = Message.obtain();
                            msg.what = 3;
                            handler.sendMessage(msg);
                        } else if (array.length() > 0) {
                            // startActivity is called from the OkHttp thread. The phone is read
                            // from the field at this moment and passed on as user_phone, which the
                            // next screen puts in its add-friend message.
                            Intent intent = new Intent(SearchFriendActivity.this, UserSearchResultActivity.class);
                            intent.putExtra("user_info", result);
                            intent.putExtra("user_phone", etSearch.getText().toString().trim());
                            startActivity(intent);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showMsg(SearchFriendActivity.this, "数据处理错误");
                }
            }
        });
    }
}
