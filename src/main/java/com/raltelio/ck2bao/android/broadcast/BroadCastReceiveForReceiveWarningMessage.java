/*
 * Decodes a device warning byte into the list of exceeded readings and shows it as a notification
 * that is cancelled after five seconds. onReceive reads the byte array extra and the device id,
 * builds the text from the bit flags in byte index 2, and passes it to addNotification.
 * addNotification takes a wake lock, posts through NotificationUtils and starts a timer for the
 * same id. The notification id is the warning type value, so the timer task cancels with that
 * value through the manager field, which is set just before it is scheduled.
 */
package com.raltelio.ck2bao.android.broadcast;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.raltelio.ck2bao.android.util.NotificationUtils;
import com.raltelio.ck2bao.android.util.Wake;
import com.welsavik.health.util.CLog;
import com.welsavik.health.util.ConfigMain;

import java.util.Timer;
import java.util.TimerTask;

public class BroadCastReceiveForReceiveWarningMessage extends BroadcastReceiver {

	protected static final String TAG = "BroadCastReceiveForReceiveWarningMessage";

	Wake mWake = null;

	NotificationManager manager;

	private TimerTask task;
	private Timer timer = new Timer();

	@Override
	public void onReceive(Context context, Intent intent) {

		if (null == intent) {
			return;
		}

		byte[] warningContentArray = intent.getByteArrayExtra("com.raltelio.ck2bao.android.brodcast.warning");
		int deviceId = intent.getIntExtra("NOTIFICATION_DEVICE", 0);
		if (warningContentArray == null || warningContentArray.length == 0) {
			return;
		}

		mWake = new Wake(context);

		// The array needs at least three bytes, or this index throws. A flag byte with its top bit
		// set becomes a negative int, but the masked bits below are unaffected. Example: 0x09 has
		// bits 0 and 3 set. Flags are appended from TVOC down to temperature, so the text becomes
		// "PM 温度   超标了！".
		int _waringtype = warningContentArray[2];
		int _temperatureIsExceed = _waringtype & 0x01;// 温度是否超标，下标7，取最后一位的值
		int _humidityIsExceed = (_waringtype >> 1) & 0x01;// 湿度是否超标，下标6，从后往前取出第二位的值
		int _voiceIsExceed = (_waringtype >> 2) & 0x01;// 噪声是否超标，下标5，从后往前取出第三位的值
		int _pmIsExceed = (_waringtype >> 3) & 0X01;// PM是否超标，下标4，从后往前取出第四位的值
		int _tvocIsExceed = (_waringtype >> 4) & 0x01;// TVOC是否超标，下标3
		StringBuffer mBuffer = new StringBuffer();
		if (_tvocIsExceed == 1)// tvoc超标
		{
			mBuffer.append("TVOC ");
		}

		if (_pmIsExceed == 1)// pm超标
		{
			mBuffer.append("PM ");
		}

		if (_voiceIsExceed == 1)// 噪声超标
		{
			mBuffer.append("噪声  ");
		}

		if (_humidityIsExceed == 1)// 湿度超标
		{
			mBuffer.append("湿度  ");
		}

		if (_temperatureIsExceed == 1)// 温度超标
		{
			mBuffer.append("温度  ");
		}

		// If no bit is set, the text stays empty, yet a notification is still posted below.
		if (mBuffer.length() > 0) {
			mBuffer.append(" 超标了！");
		}

		CLog.d(TAG, "警告提醒：" + mBuffer + "  _waringtype:" + _waringtype
				+ "  _warningContentArray:"
				+ ConfigMain.value(warningContentArray));

		addNotification(context, "小七提醒：", mBuffer.toString(), _waringtype,
				deviceId);
	}

	private void addNotification(Context context, String title, String s,
			int notifyId, int deviceId) {
		mWake.acquireWakeLock(
				PowerManager.FULL_WAKE_LOCK | PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE, 2000);

		manager = (NotificationManager) context
				.getSystemService(context.NOTIFICATION_SERVICE);

		Intent intent = new Intent("com.raltelio.ck2bao.android.action.to.show.notification");
		intent.putExtra("NOTIFICATION_CONTENT", s);
		intent.putExtra("NOTIFICATION_DEVICE", deviceId);
		// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the
		// opened screen receives this warning's content and device id.
		PendingIntent mPendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationUtils notiUtil = new NotificationUtils(context);
		notiUtil.sendNotification(title, s, notifyId, mPendingIntent);
		mWake.releaseWakeLock();

		startTimeTask(notifyId);
	}

	/**
	 * The Timer field is shared by every task this receiver instance schedules. Each call adds its
	 * own one-shot cancel five seconds later.
	 */
	private void startTimeTask(final int pWarningType) {
		task = new TimerTask() {

			@Override
			public void run() {
				CLog.i(TAG, "notification time out cancle");
				manager.cancel(pWarningType);

			}

		};

		timer.schedule(task, 5000);
	}
}
