/*
 * Turns a push broadcast with a JSON payload into a system notification that opens the app's
 * bootstrap activity, then asks the account singleton to refresh the user info. The shown text is
 * the "alert" field of the JSON in the data extra. Every call uses the cloud SDK's application
 * context rather than the context passed to the receiver.
 */
package com.raltelio.ck2bao.android.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.avos.avoscloud.AVOSCloud;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityBootstrap;
import com.raltelio.ck2bao.android.leancloud.LeanCloudAccount;
import com.welsavik.health.util.CLog;

import org.json.JSONObject;

public class AVBroadcastReceiver extends BroadcastReceiver {

	public String TAG = "AVBroadcastReceiver";

	/**
	 * 通知以广播形式发送
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception is caught and printed, so the broadcast is dropped without a notification.
		// That includes a null action, a missing data extra or a payload that is not JSON.
		try {
			CLog.d(TAG, "接收到的通知  intent:" + intent);

			if (intent.getAction().equals(
					"com.raltelio.ck2bao.android.push.broadcast.action")) {
				// 提取出通知的内容
				String pushMessage = new JSONObject(intent.getExtras()
						.getString("com.avos.avoscloud.Data"))
						.getString("alert");

				Intent intenti = new Intent(AVOSCloud.applicationContext,
						ActivityBootstrap.class);
				// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across pushes,
				// updating it in place instead of creating another.
				PendingIntent pendingIntent = PendingIntent.getActivity(
						AVOSCloud.applicationContext, 0, intenti,
						PendingIntent.FLAG_UPDATE_CURRENT);

				// 利用通知显示推送的消息
				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						AVOSCloud.applicationContext)
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(
								AVOSCloud.applicationContext.getResources()
										.getString(R.string.app_name))
						.setContentText(pushMessage).setTicker(pushMessage);

				builder.setContentIntent(pendingIntent);
				builder.setAutoCancel(true);
				NotificationManager manger = (NotificationManager) AVOSCloud.applicationContext
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = builder.build();

				notification.defaults = Notification.DEFAULT_SOUND;
				// The fixed notification id means each new push replaces the previous notification
				// rather than stacking beside it.
				manger.notify(10086, notification);
				LeanCloudAccount.getInstance().requestUserInfo();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
