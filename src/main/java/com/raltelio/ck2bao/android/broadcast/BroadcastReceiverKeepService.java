/*
 * Receives a broadcast and only logs that it arrived; it reads nothing from the intent and starts
 * nothing.
 */
package com.raltelio.ck2bao.android.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welsavik.health.util.CLog;

public class BroadcastReceiverKeepService extends BroadcastReceiver {

	private String TAG = "BroadcastReceiverKeepService";

	@Override
	public void onReceive(Context context, Intent intent) {
		CLog.i(TAG, "BroadcastReceiverKeepService");
	}

}
