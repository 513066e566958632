/*
 * Counts down on a button: start disables it and remembers its text, each tick shows the prefix
 * with the remaining seconds, and on finish the text and enabled state are restored before the
 * optional listener runs.
 */
package com.alroria.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 按钮倒计时：计时中按钮不可点，显示 "text(秒数)"；结束后恢复原文字并回调
 */
public class CountDownButtonHelper {
    private final Button button;
    private final String text;
    private final CountDownTimer timer;
    private CharSequence oldText;
    private OnFinishListener listener;

    /**
     * @param max      总秒数
     * @param interval 间隔秒数
     */
    public CountDownButtonHelper(Button button, String text, int max, int interval) {
        this.button = button;
        this.text = text;
        // Seconds become milliseconds as long values; for max 60 and interval 1 the timer starts
        // from 60000 ms and ticks about every second.
        timer = new CountDownTimer(max * 1000L, interval * 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Remaining milliseconds are truncated to whole seconds, so 59400 ms shows as
                // text(59).
                CountDownButtonHelper.this.button.setText(CountDownButtonHelper.this.text
                        + "(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                CountDownButtonHelper.this.button.setEnabled(true);
                // oldText comes from start, the only method that runs the timer.
                CountDownButtonHelper.this.button.setText(oldText);
                if (listener != null) {
                    listener.finish();
                }
            }
        };
    }

    public void setOnFinishListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public void start() {
        oldText = button.getText();
        button.setEnabled(false);
        timer.start();
    }

    public interface OnFinishListener {
        void finish();
    }
}
