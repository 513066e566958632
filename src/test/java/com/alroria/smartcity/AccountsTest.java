/*
 * Covers registration with an SMS code, the form's input checks, friend search and the add-friend
 * request, all against the local stub servers. fill reuses one RegisterActivity within a test and
 * retypes every field. click clears toasts, presses a button and waits for the toast from the
 * background request, returning its text. Adding a friend needs a logged-in message service, so
 * that test stores credentials, creates the service and waits for the session key first.
 */
package com.alroria.smartcity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alroria.server.MsgService;
import com.alroria.stubs.DataServer;
import com.alroria.stubs.Servers;
import com.alroria.stubs.SmsServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import static com.alroria.server.MsgServiceTest.await;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private RegisterActivity register;

    @Before
    public void setUp() {
        Servers.start();
    }

    private void fill(String phone, String code, String password, String repassword) {
        // Built on first use only, so later fills in the same test act on the screen whose button
        // state earlier clicks changed.
        register = register == null ? Robolectric.buildActivity(RegisterActivity.class).setup().get() : register;
        ((EditText) register.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) register.findViewById(R.id.et_code)).setText(code);
        ((EditText) register.findViewById(R.id.et_user_name)).setText("O'Brien");
        ((EditText) register.findViewById(R.id.et_user_email)).setText("li@example.com");
        ((EditText) register.findViewById(R.id.et_id_card)).setText("370285199001011234");
        ((EditText) register.findViewById(R.id.et_password)).setText(password);
        ((EditText) register.findViewById(R.id.et_repassword)).setText(repassword);
    }

    private String click(int id) {
        // Reset first so await sees only the toast caused by this click.
        ShadowToast.reset();
        register.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registersWithSmsCodeOnceOnly() {
        fill("13600000001", "", "123456", "123456");
        assertEquals("发送成功", click(R.id.btn_get_code));
        // After a successful send the code button stays disabled.
        assertFalse(register.findViewById(R.id.btn_get_code).isEnabled());
        String code = SmsServer.lastCode("13600000001");
        fill("13600000001", code, "123456", "123456");
        assertEquals("注册成功", click(R.id.btn_registe));
        // The apostrophe reaches the user table unchanged, and registration also adds a department
        // row for the phone.
        assertEquals("O'Brien", DataServer.rows("select realname from kehui_user where username=?", "13600000001").get(0)[0]);
        assertEquals("1370", DataServer.rows("select bmid from laixi_rybmgxb where phone=?", "13600000001").get(0)[0]);
        // Registering the same phone again is refused, and an altered code is rejected as wrong.
        assertEquals("该账号已注册", click(R.id.btn_registe));
        fill("13600000001", code + "1", "123456", "123456");
        assertEquals("验证码错误", click(R.id.btn_registe));
    }

    @Test
    public void registerChecksItsInput() {
        // Each case breaks one rule and keeps the rest valid: a seven-digit phone fails the
        // get-code check, and register reports an empty phone, a five-character password, a
        // confirmation that does not match and an empty code.
        fill("1360000", "", "123456", "123456");
        assertEquals("请填写正确的手机号码", click(R.id.btn_get_code));
        fill("", "1234", "123456", "123456");
        assertEquals("请输入手机号", click(R.id.btn_registe));
        fill("13600000002", "1234", "12345", "12345");
        assertEquals("密码长度不能小于6位", click(R.id.btn_registe));
        fill("13600000002", "1234", "123456", "654321");
        assertEquals("确认密码与密码不一致", click(R.id.btn_registe));
        fill("13600000002", "", "123456", "123456");
        assertEquals("请输入验证码", click(R.id.btn_registe));
    }

    @Test
    public void searchShowsUserOrNoUserAndAddFriendShowsReply() {
        long id = DataServer.addUser("13600000003", "secret", "王五", "http://127.0.0.1/none.png", "0");
        SearchFriendActivity search = Robolectric.buildActivity(SearchFriendActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("O'Brien");
        search.findViewById(R.id.rl_search).performClick();
        // A name with no matching account shows the no-user view.
        await(() -> search.findViewById(R.id.tv_no_user).getVisibility() == View.VISIBLE);

        ((EditText) search.findViewById(R.id.et_search)).setText("13600000003");
        // Idles so the first search is fully handled before the second one.
        shadowOf(Looper.getMainLooper()).idle();
        search.findViewById(R.id.rl_search).performClick();
        // A found user opens the result screen, so a started activity marks the search as done.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent found = shadowOf(app).getNextStartedActivity();
        UserSearchResultActivity result = Robolectric.buildActivity(UserSearchResultActivity.class, found).setup().get();
        assertEquals("王五", ((TextView) result.findViewById(R.id.tv_user_name)).getText().toString());
        // The sex value "0" given to addUser shows the man icon.
        assertEquals(R.drawable.ic_man, shadowOf(((ImageView) result.findViewById(R.id.iv_sex)).getDrawable())
                .getCreatedFromResId());

        // The add request goes through the message service, so it is logged in with stored
        // credentials and the test waits for its key.
        app.getSharedPreferences("smartcity_text", Context.MODE_PRIVATE).edit().putString("account", "13600000003")
                .putString("password", "secret").commit();
        MsgService.key = "";
        ServiceController<MsgService> service = Robolectric.buildService(MsgService.class).create();
        await(() -> !MsgService.key.isEmpty());
        assertEquals("发送成功，等待对方验证", clickAdd(result));
        // A second request for the same pair is answered as already friends.
        assertEquals("好友已存在", clickAdd(result));
        // Destroy and idle so the service's logout work ends before the next test.
        service.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String clickAdd(UserSearchResultActivity result) {
        ShadowToast.reset();
        result.findViewById(R.id.btn_add_to_contact).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }
}
