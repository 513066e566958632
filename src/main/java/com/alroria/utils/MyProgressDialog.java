/*
 * Loading dialog built in code with a spinner and a message view in one padded row; touching
 * outside does not dismiss it.
 */
package com.alroria.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈和提示文字
 */
public class MyProgressDialog extends Dialog {
    private TextView tvMsg;

    public MyProgressDialog(Context context) {
        super(context);
    }

    public static MyProgressDialog createDialog(Context context) {
        // Use createDialog rather than the constructor: only it creates tvMsg, so setMessage on a
        // plainly constructed dialog throws.
        MyProgressDialog dialog = new MyProgressDialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        dialog.tvMsg = new TextView(context);
        layout.addView(dialog.tvMsg);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public MyProgressDialog setMessage(String msg) {
        tvMsg.setText(msg);
        // Returns this so the message can be chained with show.
        return this;
    }
}
