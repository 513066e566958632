/*
 * Adds a clear button to an editable text field: a cancel icon, sized to the text height, shows at
 * the right end while the field holds text, and a finger lifted on that icon empties the field.
 * The constructor calls init, which builds the icon, sets its first visibility and registers a
 * text watcher. The watcher and onTouchEvent share the right-hand compound drawable slot, so that
 * slot is both what is drawn and the shown/hidden state the touch test reads.
 */
package com.alroria.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 带清除按钮的输入框：有内容时右侧显示清除图标，点击图标清空内容
 */
public class ClearEditText extends AppCompatEditText {
    /**
     * Built once in init and reused; its bounds are set there because setCompoundDrawables draws a
     * drawable with the bounds it already has.
     */
    private Drawable clearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // getTextSize is in pixels, so a 42px font gives a 42 by 42 icon level with the text.
        int size = (int) getTextSize();
        clearDrawable.setBounds(0, 0, size, size);
        // Covers text already present before the watcher exists; from then on the watcher keeps
        // the icon in step.
        setClearIconVisible(length() > 0);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearIconVisible(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setClearIconVisible(boolean visible) {
        // Index 2 is the right slot; the left, top and bottom drawables are passed back unchanged,
        // so icons set elsewhere survive each toggle.
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
    }

    /**
     * The hit zone is the strip from where the right padding area begins to the inner edge of the
     * plain padding, which holds the icon; e.g. width 500, total right padding 60 and padding 10
     * give x from 440 to 490. On a hit the base class never sees that up event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 抬起点落在清除图标上时清空
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()
                && event.getX() <= getWidth() - getPaddingRight()) {
            // Emptying the text fires the watcher, which hides the icon again.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
