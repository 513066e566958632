/*
 * Shrinks its own window to a 1 by 1 pixel at the top left corner that ignores touches, then
 * registers itself with ScreenManager so it can be finished later.
 */
package com.alroria.smartcity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.alroria.utils.ScreenManager;

/**
 * 灭屏时显示的一像素界面（左上角1x1，不接收触摸）
 */
public class SinglePixelActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        window.setAttributes(params);
        // ScreenManager holds it only weakly, so finishActivity does nothing once it has been
        // collected.
        ScreenManager.getScreenManagerInstance(this).setSingleActivity(this);
    }
}
