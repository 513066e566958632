/*
 * Turns the system screen on, screen off and user present broadcasts into calls on a
 * SreenStateListener; the receiver is registered through the constructor's context when the
 * listener is set.
 */
package com.alroria.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听亮屏、灭屏和解锁
 */
public class ScreenReceiverUtil {
    private Context mContext;
    private SreenStateListener mStateReceiverListener;

    public ScreenReceiverUtil(Context context) {
        mContext = context;
    }

    /**
     * Every call registers one more receiver; all of them read the mStateReceiverListener field at
     * broadcast time, so after two calls the latest listener is notified twice per broadcast.
     */
    public void setScreenReceiverListener(SreenStateListener listener) {
        mStateReceiverListener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the three actions added to the filter arrive here; any other action is
                // ignored.
                String action = intent.getAction();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    mStateReceiverListener.onSreenOn();
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    mStateReceiverListener.onSreenOff();
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                    mStateReceiverListener.onUserPresent();
                }
            }
        }, filter);
    }

    public interface SreenStateListener {
        void onSreenOn();

        void onSreenOff();

        void onUserPresent();
    }
}
