/*
 * On receiving any broadcast, starts MsgService; the intent's action is not checked, so every
 * broadcast delivered to this receiver does this.
 */
package com.alroria.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alroria.server.MsgService;

public class BootBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		 Intent StartIntent = new Intent(context, MsgService.class);
		 StartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 context.startService(StartIntent);
	}
}
