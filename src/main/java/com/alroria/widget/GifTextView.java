/*
 * Text view for the text content of a chat message; it only forwards the layout-inflation
 * constructor and changes no behaviour.
 */
package com.alroria.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 聊天消息的文字内容
 */
public class GifTextView extends AppCompatTextView {
    public GifTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
