/*
 * Splash screen that requests any runtime permissions still missing from those in its
 * QueryPermission annotation, creates the app's storage folders and, one second later, decides
 * where to go from saved preferences. When the remember flag, the auto-login flag and a non-empty
 * saved account are all present, it restarts MsgService, sends a login command through NettySocket
 * and schedules a five-second check. Otherwise, or once that check sees a non-empty MsgService.key
 * or a retry already made, it opens MainActivity after another second. The main-thread Handler and
 * the Timer are shared state that onDestroy cancels, so no delayed jump fires after the activity
 * is gone.
 */
package com.alroria.smartcity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.alroria.nettySocket.NettySocket;
import com.alroria.server.MsgService;
import com.alroria.utils.Encode;
import com.alroria.utils.ExitApplication;
import com.alroria.utils.Utils;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * initPromissions reads this annotation back by reflection, so the permissions to request are
 * listed here rather than in code.
 */
@WelcomeActivity.QueryPermission(permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE})
public class WelcomeActivity extends AppCompatActivity {
    // Filled from preferences in login and used by Login_fun to build the login packet.
    private String account = "";
    private String password = "";
    private SharedPreferences sp;
    // Login_fun replaces this with a fresh Timer on each call, because a cancelled Timer cannot
    // schedule again.
    Timer timer = new Timer();
    TimerTask task;
    // Set after the first timeout retry, so the second timeout opens MainActivity instead of
    // retrying again; it is cleared after that jump.
    private boolean bl_login = false;
    // Created while the activity is constructed on the main thread, so posted runnables run there
    // and can start activities.
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.translucentStatusBar(this, true);
        setContentView(R.layout.activity_welcome);
        // Only permissions not yet granted are requested; the user's answer arrives in
        // onRequestPermissionsResult.
        WelcomeActivity.initPromissions(WelcomeActivity.this);

        MadeFile();

        ExitApplication.getInstance().addActivity(this);

        // This preference file holds the ISCHECK, AUTO_ISCHECK, username and password entries that
        // login reads and jump writes.
        sp = getSharedPreferences("smartcity_text", Context.MODE_MULTI_PROCESS);

        // Together with the 1000 ms delay inside jumpLogin, a user without saved login reaches
        // MainActivity about two seconds after onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                login();
            }
        }, 1000);
    }

    /**
     * 生成文件夹
     */
    private void MadeFile() {
        // mkdirs creates missing parent folders and returns false without throwing when a folder
        // already exists, so repeated launches leave things unchanged; its result is not checked.
        try {
            File destDir = new File(Environment.getExternalStorageDirectory() + "/smartcity/myphoto/");
            destDir.mkdirs();
            File destDir1 = new File(Environment.getExternalStorageDirectory() + "/smartcity/myvoice/");
            destDir1.mkdirs();
            File destDir2 = new File(Environment.getExternalStorageDirectory() + "/smartcity/myfile/");
            destDir2.mkdirs();
            File destDir3 = new File(Environment.getExternalStorageDirectory() + "/smartcity/update/");
            destDir3.mkdirs();
            File destDir4 = new File(Environment.getExternalStorageDirectory() + "/smartcity/log/");
            destDir4.mkdirs();
            File destDir5 = new File(Environment.getExternalStorageDirectory() + "/smartcity/attachment/");
            destDir5.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Automatic login needs three things together: ISCHECK true, AUTO_ISCHECK true and a non-empty
    // saved username. Any one missing leads to jumpLogin, and an empty password does not stop the
    // attempt.
    public void login() {
        boolean is_checked = sp.getBoolean("ISCHECK", false);
        if (is_checked) {
            try {
                account = sp.getString("username", "");
                if (account == null)
                    account = "";
                password = sp.getString("password", "");
                if (password == null)
                    password = "";
                if (sp.getBoolean("AUTO_ISCHECK", false)) {
                    if (account != null && !account.equals("")) {
                        jump();
                    } else {
                        jumpLogin();                                //跳登录界面
                    }
                } else {
                    jumpLogin();                                    //跳登录界面
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            jumpLogin();                                                //跳登录界面
        }
    }

    // Opens MainActivity after 1000 ms and finishes this activity, so Back does not return to the
    // splash screen.
    private void jumpLogin() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1000);
    }

    // Called from login and again from the timeout task on the UI thread. It marks auto-login on,
    // restarts the message service, waits 300 ms on the calling thread and then sends the login
    // packet.
    public void jump() {

        // commit writes synchronously, so the flag is stored before the service starts.
        sp.edit().putBoolean("AUTO_ISCHECK", true).commit();
        try {
            Intent serverintent = new Intent(this, MsgService.class);
            // Stopping first makes startService create the service anew instead of only handing a
            // new start command to an instance that is already running.
            stopService(serverintent);
            startService(serverintent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // If the sleep is interrupted, the user sees the yfwqljsb message and the activity is
            // finished.
            Thread.sleep(300);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showMsg(WelcomeActivity.this.getApplicationContext(), getResources().getString(R.string.yfwqljsb));
            WelcomeActivity.this.finish();
        }
        Login_fun();                                //送登录包


    }

    private void Login_fun() {
        // The password is MD5-hashed twice through Encode.getEncode before sending; for account
        // 1001 the packet is {"cmd":"login","object":{"id":"1001","password":"<double hash>"}}.
        String sendMsgs = "{\"cmd\":\"login\",\"object\":{\"id\":\"" + account
                + "\",\"password\":\"" + Encode.getEncode("MD5", Encode.getEncode("MD5", password)) + "\"}}";
        try {
            NettySocket.sendMessage(sendMsgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The task runs 5000 ms later on the UI thread. With an empty key and no retry yet it
        // calls jump again and sets bl_login; on the next timeout, or whenever the key is
        // non-empty, it calls jumpLogin.
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bl_login || !MsgService.key.equals("")) {//已重试过或服务器已答复登录
                            jumpLogin();
                            bl_login = false;
                        } else {
                            jump();
                            bl_login = true;
                        }
                    }
                });
            }
        };
        // Cancelling drops any check still pending from an earlier Login_fun call; a new Timer is
        // needed because a cancelled one throws on schedule.
        if (timer != null) {
            timer.cancel();
            timer = new Timer();
            timer.schedule(task, 5000);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending login and jumpLogin runnables so a finished activity does not start
        // MainActivity.
        handler.removeCallbacksAndMessages(null);
        timer.cancel();
    }

    /**
     * 权限校验，注意！在非界面调用，传入类型不为Activity的对象取不到注解，得不到注解配置的值。且不验证是否通过。
     */
    public static void initPromissions(Activity targetAC) {
        // The annotation is looked up on the runtime class of the passed activity and needs
        // RUNTIME retention to be found. Nothing is requested when it is absent or every
        // permission is granted; request code 1 is used.
        try {
            if (targetAC != null && targetAC instanceof Activity) {
                QueryPermission annotation = targetAC.getClass().getAnnotation(QueryPermission.class);
                if (annotation != null) {
                    String[] promissons = annotation.permission();
                    ArrayList<String> requests = new ArrayList<String>();
                    for (String s : promissons) {
                        int result = ContextCompat.checkSelfPermission(targetAC, s);
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            requests.add(s);
                        }
                    }
                    String[] promissionArr = new String[requests.size()];
                    requests.toArray(promissionArr);
                    if (promissionArr.length > 0) {
                        ActivityCompat.requestPermissions(targetAC, promissionArr, 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // The request code is ignored. Only the first denied permission raises a dialog, which names
    // that permission; Cancel finishes the activity and Confirm recreates it.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isDialogShow = false; //只显示一次弹出框
        //提示用户没有权限，并结束此APP
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (!isDialogShow) {
                    isDialogShow = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
                    builder.setMessage(String.format(getResources().getString(R.string.permission).toString(), permissions[i]))
                            .setTitle(getResources().getString(R.string.notifyTitle))
                            .setNegativeButton(getResources().getString(R.string.qx), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // User cancelled the dialog
                                    WelcomeActivity.this.finish();

                                }
                            })
                            .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // recreate runs onCreate again, which requests the missing
                                    // permissions again and schedules a new login.
                                    recreate();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }
    }


    /**
     * 权限查询注解
     */
    @Target({ElementType.METHOD, ElementType.TYPE})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface QueryPermission {
        String[] permission();
    }
}
