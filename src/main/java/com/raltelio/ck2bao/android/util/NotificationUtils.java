/*
 * Builds and posts status-bar notifications through the system NotificationManager, choosing the
 * API by SDK level. On Android 8.0 and later it first registers a high-importance channel, then
 * builds the notification with Notification.Builder on that channel. Below 8.0 it uses
 * NotificationCompat.Builder with no channel. Both sendNotification overloads post with id 1, so
 * each new notification replaces the previous one shown by this class.
 */
package com.raltelio.ck2bao.android.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.raltelio.ck2bao.android.R;

public class NotificationUtils extends ContextWrapper {

	private NotificationManager manager;
	/**
	 * The same id is used by createNotificationChannel and getChannelNotification. On 8.0 and
	 * later a notification must name a channel that has been created.
	 */
	public static final String id = "channel_1";
	public static final String name = "channel_name_1";

	public NotificationUtils(Context context) {
		super(context);
	}

	/**
	 * Called before every send on 8.0 and later. Creating a channel again with the same id does
	 * not add a second channel.
	 */
	public void createNotificationChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // android 8.0 引入
			// channel1中包含了 notificationChannelId,notificationChannelName,importance.
			NotificationChannel channel1 = new NotificationChannel(id, name,
					NotificationManager.IMPORTANCE_HIGH);
			// 通过getSystemService获取notificationManager
			getManager().createNotificationChannel(channel1);
		}
	}

	// 获取notificationManager 的方法
	private NotificationManager getManager() {
		// The manager is fetched from the system once and cached for later calls.
		if (manager == null) {
			manager = (NotificationManager) getSystemService(
					Context.NOTIFICATION_SERVICE);
		}
		return manager;
	}

	/**
	 * Uses the channel constructor, which exists only from API 26. Both send methods call it only
	 * inside the SDK check.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	public Notification.Builder getChannelNotification(String title,
			String content) {
		// 为8.0创建的通知
		return new Notification.Builder(getApplicationContext(), id)
				.setContentTitle(title).setContentText(content)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true);
	}

	/**
	 * The builder without a channel id; both send methods use it only below 8.0.
	 */
	public NotificationCompat.Builder getNotification_25(String title,
			String content) {
		// 8.0以下创建的通知
		return new NotificationCompat.Builder(getApplicationContext())
				.setContentTitle(title).setContentText(content)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true);
	}

	public void sendNotification(String title, String content) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createNotificationChannel();
			Notification notification = getChannelNotification(title, content)
					.build();
			getManager().notify(1, notification);
		} else {
			Notification notification = getNotification_25(title, content)
					.build();
			getManager().notify(1, notification);
		}
	}

	/**
	 * 增加自定义Notification效果
	 * 
	 * @param title
	 * @param content
	 * @param drawableId
	 */
	public void sendNotification(String title, String content, int drawableId,
			PendingIntent pendingIntent) {
		// Nothing is posted when title or content is null.
		if (title == null || content == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			createNotificationChannel();
			Notification notification = getChannelNotification(title, content)
					.build();
			// Fields assigned after build() replace the values the builder set; flags are added to.
			notification.icon = R.drawable.ic_launcher; // 通知的icon
			notification.defaults = Notification.DEFAULT_SOUND; // 提示音
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE; // 只提醒一次
			// contentIntent is replaced only when a pending intent is given; otherwise the
			// builder's value stays.
			if (pendingIntent != null) {
				notification.contentIntent = pendingIntent;
			}
			getManager().notify(1, notification);
		} else {
			Notification notification = getNotification_25(title, content)
					.build();
			if (pendingIntent != null) {
				notification.contentIntent = pendingIntent;
			}
			// On this path the same fields are set after build(), in a different order; the result
			// matches the 8.0 branch.
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE; // 只提醒一次
			notification.icon = R.drawable.ic_launcher; // 通知的icon
			notification.defaults = Notification.DEFAULT_SOUND; // 提示音
			getManager().notify(1, notification);
		}
	}
}
