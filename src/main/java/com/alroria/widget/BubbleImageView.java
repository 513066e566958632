/*
 * Image view for the picture content of a chat message; it only forwards the layout-inflation
 * constructor and changes no behaviour.
 */
package com.alroria.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 聊天消息的图片内容
 */
public class BubbleImageView extends AppCompatImageView {
    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
