/*
 * Binds nine child views of an outgoing chat item by resource id into the fields of a
 * ChatSendViewHolder, and unbind sets them back to null. Besides the views the receive-side
 * binding uses, it also binds a failure icon and a progress bar. The constructor must run on the
 * UI thread with the inflated item view as source.
 */
package com.alroria.adapter.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alroria.smartcity.R;
import com.alroria.widget.BubbleImageView;
import com.alroria.widget.GifTextView;

public class ChatSendViewHolder_ViewBinding implements Unbinder {
   /**
    * Set by the constructor and reset to null by unbind, so it also records whether this binding
    * is still live.
    */
   private ChatSendViewHolder target;

   @UiThread
   public ChatSendViewHolder_ViewBinding(ChatSendViewHolder target, View source) {
      this.target = target;

      // findRequiredViewAsType throws when an id is absent from source or names a view of another
      // class, so one missing view in the layout aborts the whole binding.
      target.chatItemDate = Utils.findRequiredViewAsType(source, R.id.chat_item_date, "field 'chatItemDate'", TextView.class);
      target.chatItemHeader = Utils.findRequiredViewAsType(source, R.id.chat_item_header, "field 'chatItemHeader'", ImageView.class);
      target.chatItemContentText = Utils.findRequiredViewAsType(source, R.id.chat_item_content_text, "field 'chatItemContentText'", GifTextView.class);
      target.chatItemContentImage = Utils.findRequiredViewAsType(source, R.id.chat_item_content_image, "field 'chatItemContentImage'", BubbleImageView.class);
      target.chatItemFail = Utils.findRequiredViewAsType(source, R.id.chat_item_fail, "field 'chatItemFail'", ImageView.class);
      target.chatItemProgress = Utils.findRequiredViewAsType(source, R.id.chat_item_progress, "field 'chatItemProgress'", ProgressBar.class);
      target.chatItemVoice = Utils.findRequiredViewAsType(source, R.id.chat_item_voice, "field 'chatItemVoice'", ImageView.class);
      target.chatItemLayoutContent = Utils.findRequiredViewAsType(source, R.id.chat_item_layout_content, "field 'chatItemLayoutContent'", LinearLayout.class);
      target.chatItemVoiceTime = Utils.findRequiredViewAsType(source, R.id.chat_item_voice_time, "field 'chatItemVoiceTime'", TextView.class);
   }

   @CallSuper
   public void unbind() {
      // Copying the field to a local lets the holder's fields be cleared after this.target is
      // nulled; a repeated call finds null and throws.
      ChatSendViewHolder target = this.target;
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.chatItemDate = null;
         target.chatItemHeader = null;
         target.chatItemContentText = null;
         target.chatItemContentImage = null;
         target.chatItemFail = null;
         target.chatItemProgress = null;
         target.chatItemVoice = null;
         target.chatItemLayoutContent = null;
         target.chatItemVoiceTime = null;
      }
   }
}
