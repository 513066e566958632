/*
 * Shows the single user found by SearchFriendActivity and lets the current user send a friend
 * request. init parses the user_info extra and fills name, avatar and sex from the first row, in
 * the column order realname, photo, sex. Tapping add sends an add_friend JSON message over
 * NettySocket. The outcome is shown through the static handler, whose codes 1, 2 and 3 mean sent,
 * already a friend and server error.
 */
package com.alroria.smartcity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.alroria.base.MyApplication;
import com.alroria.nettySocket.NettySocket;
import com.alroria.utils.CustomColor;
import com.alroria.utils.Datum;
import com.alroria.utils.MToast;
import com.alroria.utils.TDate;
import com.alroria.utils.Utils;
import com.alroria.view.ClearEditText;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserSearchResultActivity extends AppCompatActivity {
    /**
     * Static and public so it can be reached without an instance. It is replaced on each onCreate
     * and set to null in onDestroy, so anything posting to it must check for null first.
     */
    public static Handler handler;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.clearEditText)
    ClearEditText clearEditText;
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.iv_sex)
    ImageView ivSex;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.btn_add_to_contact)
    Button btnAddToContact;

    private String userPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusBarColor(this, CustomColor.CONTACT_TITLE_STATUSBAR);
        setContentView(R.layout.activity_user_search_result);
        ButterKnife.bind(this);

        init();

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 1:
                        MToast.showShort(UserSearchResultActivity.this, "发送成功，等待对方验证");
                        break;
                    case 2:
                        MToast.showShort(UserSearchResultActivity.this, "好友已存在");
                        break;
                    case 3:
                        MToast.showShort(UserSearchResultActivity.this, "服务器错误");
                        break;
                }
            }
        };
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler = null;//不再持有已关闭的界面
    }

    private void init() {
        try {
            Intent intent = getIntent();
            // A missing or malformed user_info extra, or empty rows, throws into the catch below.
            // Views filled before the failure keep their values, and the rest stay at their layout
            // defaults.
            JSONObject object = new JSONObject(intent.getStringExtra("user_info"));

            // Kept for the add-friend message, where it becomes f_phone.
            userPhone = intent.getStringExtra("user_phone");

            JSONArray rowArray = object.getJSONArray("rows").getJSONArray(0);
            String userName = rowArray.get(0).toString();
            tvUserName.setText(userName);
            String avatarUrl = rowArray.get(1).toString();
            //用glide加载网络图片
            Glide
                    .with(this)
                    .load(avatarUrl)
                    .error(R.drawable.user_avatar_default)
                    .into(ivAvatar);
            String sex = rowArray.get(2).toString();
            // Sex is compared as text: 0 shows the man icon, 1 the woman icon, and any other value
            // leaves the layout image.
            if ("0".equals(sex)) {
                ivSex.setImageResource(R.drawable.ic_man);
            } else if ("1".equals(sex)) {
                ivSex.setImageResource(R.drawable.ic_women);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick({R.id.iv_back, R.id.btn_add_to_contact})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_add_to_contact:
                //添加好友

                String message = "{\"appid\":\"1\"," +
                        "\"version\":\"" + MyApplication.versionCode + "\"," +
                        "\"mid\":\"" + TDate.getDate(TDate.getDate()) + "\"," +
                        "\"cmd\":\"add_friend\"," +
                        "\"account\":\"" + Datum.getUserId() + "\"," +
                        "\"f_phone\":\"" + userPhone + "\"," +
                        "\"gid\":\"0\"}";
                // The message is built by string concatenation: appid and gid are fixed, version
                // comes from MyApplication.versionCode, account from Datum.getUserId(), and
                // f_phone is the searched phone. No reply is read here; results arrive only
                // through handler.
                NettySocket.sendMessage(message);
                break;
        }
    }
}
