/*
 * Posts notifications through NotificationUtils: one for a measurement timeout and one for an
 * over-limit value. Tapping either notification reopens the calling activity's class. cancleNotify
 * removes all of the app's notifications.
 */
package com.raltelio.ck2bao.android.notify;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.util.NotificationUtils;

/**
 * Every method is static, so no instance is needed.
 */
public class NotifyOverMeasure {
	private Notification mNotification;
	private static NotificationManager mNotiManager;

	/**
	 * 显示测量超时
	 */
	public static void showMeasureOverNotify(Activity activity) {
		String tickerText = activity.getResources().getString(
				R.string.app_name);
		String context = activity.getResources().getString(
				R.string.str_measure_over_notify_context);
		// Targets the caller's own activity class; FLAG_ACTIVITY_CLEAR_TOP makes an existing
		// instance come forward and closes the activities above it.
		Intent notificationIntent = new Intent(activity,
				activity.getClass());
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The app_name resource id serves as the request code, and FLAG_CANCEL_CURRENT cancels any
		// earlier pending intent with the same code before creating this one.
		PendingIntent pintent = PendingIntent.getActivity(activity,
				R.string.app_name, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationUtils mNotify = new NotificationUtils(
				activity);
		mNotify.sendNotification(tickerText, context,
				1, pintent);
	}

	// 这个超标通知跟测量超时通知暂时被合并到一起
	public static void showOverValueNotify(Activity activity) {
		String tickerText = activity.getResources().getString(
				R.string.app_name);
		String context = activity.getResources().getString(
				R.string.str_measure_value_over_notify);
		NotificationManager notificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(activity,
				activity.getClass());
		// The same flags, request code and value 1 as the timeout notice are used, so the two
		// differ only in their message text.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pintent = PendingIntent.getActivity(activity,
				R.string.app_name, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationUtils mNotify = new NotificationUtils(
				activity);
		mNotify.sendNotification(tickerText, context,
				1, pintent);
	}

	/**
	 * Removes every notification posted by this app, whichever method showed it, and keeps the
	 * manager in the static field.
	 */
	public static void cancleNotify(Context context) {
		mNotiManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotiManager.cancelAll();
	}

}
