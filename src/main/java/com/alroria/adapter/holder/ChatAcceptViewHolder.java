/*
 * Holds the views of one received chat message row; the constructor fills every public field from
 * the row view through ButterKnife's generated binding.
 */
package com.alroria.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alroria.widget.BubbleImageView;
import com.alroria.widget.GifTextView;

/**
 * 收到的聊天消息行；字段由 ChatAcceptViewHolder_ViewBinding 绑定
 */
public class ChatAcceptViewHolder {
    public TextView chatItemDate;
    public ImageView chatItemHeader;
    public GifTextView chatItemContentText;
    public BubbleImageView chatItemContentImage;
    public ImageView chatItemVoice;
    public LinearLayout chatItemLayoutContent;
    public TextView chatItemVoiceTime;

    /**
     * Kept from the bind call; calling unbind on it releases the bound views once the row is no
     * longer used.
     */
    public final Unbinder unbinder;

    public ChatAcceptViewHolder(View itemView) {
        unbinder = ButterKnife.bind(this, itemView);
    }
}
