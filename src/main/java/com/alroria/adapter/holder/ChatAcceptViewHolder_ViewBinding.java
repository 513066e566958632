/*
 * Looks up seven child views of a chat item by resource id and stores each in the matching field
 * of a ChatAcceptViewHolder; unbind later sets those fields back to null. The constructor expects
 * the holder's inflated item view as source and must run on the UI thread. Each binding can be
 * unbound once.
 */
package com.alroria.adapter.holder;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alroria.smartcity.R;
import com.alroria.widget.BubbleImageView;
import com.alroria.widget.GifTextView;

public class ChatAcceptViewHolder_ViewBinding implements Unbinder {
   /**
    * Non-null from construction until unbind; unbind reads it to tell whether the bindings were
    * already cleared.
    */
   private ChatAcceptViewHolder target;

   @UiThread
   public ChatAcceptViewHolder_ViewBinding(ChatAcceptViewHolder target, View source) {
      this.target = target;

      // Each findRequiredViewAsType call throws if the id is missing from source or the view is
      // not of the given class, so the item layout must contain all seven ids with these types.
      target.chatItemDate = Utils.findRequiredViewAsType(source, R.id.chat_item_date, "field 'chatItemDate'", TextView.class);
      target.chatItemHeader = Utils.findRequiredViewAsType(source, R.id.chat_item_header, "field 'chatItemHeader'", ImageView.class);
      target.chatItemContentText = Utils.findRequiredViewAsType(source, R.id.chat_item_content_text, "field 'chatItemContentText'", GifTextView.class);
      target.chatItemContentImage = Utils.findRequiredViewAsType(source, R.id.chat_item_content_image, "field 'chatItemContentImage'", BubbleImageView.class);
      target.chatItemVoice = Utils.findRequiredViewAsType(source, R.id.chat_item_voice, "field 'chatItemVoice'", ImageView.class);
      target.chatItemLayoutContent = Utils.findRequiredViewAsType(source, R.id.chat_item_layout_content, "field 'chatItemLayoutContent'", LinearLayout.class);
      target.chatItemVoiceTime = Utils.findRequiredViewAsType(source, R.id.chat_item_voice_time, "field 'chatItemVoiceTime'", TextView.class);
   }

   @CallSuper
   public void unbind() {
      ChatAcceptViewHolder target = this.target;
      if(target == null) {
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         // Clearing this.target first makes any second call to unbind hit the exception above.
         this.target = null;
         target.chatItemDate = null;
         target.chatItemHeader = null;
         target.chatItemContentText = null;
         target.chatItemContentImage = null;
         target.chatItemVoice = null;
         target.chatItemLayoutContent = null;
         target.chatItemVoiceTime = null;
      }
   }
}
