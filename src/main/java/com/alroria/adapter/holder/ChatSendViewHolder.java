/*
 * Holds the views of one sent chat message row, which adds a failure icon and a progress bar to
 * the received row's views; the constructor fills every public field from the row view through
 * ButterKnife.
 */
package com.alroria.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alroria.widget.BubbleImageView;
import com.alroria.widget.GifTextView;

/**
 * 发送的聊天消息行；字段由 ChatSendViewHolder_ViewBinding 绑定
 */
public class ChatSendViewHolder {
    public TextView chatItemDate;
    public ImageView chatItemHeader;
    public GifTextView chatItemContentText;
    public BubbleImageView chatItemContentImage;
    public ImageView chatItemFail;
    public ProgressBar chatItemProgress;
    public ImageView chatItemVoice;
    public LinearLayout chatItemLayoutContent;
    public TextView chatItemVoiceTime;

    /**
     * Kept from the bind call so the bound views can be released with unbind when the row is no
     * longer used.
     */
    public final Unbinder unbinder;

    public ChatSendViewHolder(View itemView) {
        unbinder = ButterKnife.bind(this, itemView);
    }
}
