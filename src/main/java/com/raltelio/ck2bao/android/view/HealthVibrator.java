/*
 * Starts a repeating vibration pattern and stops it one second later through a Handler; vibrator
 * must be assigned before mVibrator is called.
 */
package com.raltelio.ck2bao.android.view;

import android.os.Handler;
import android.os.Vibrator;

public class HealthVibrator {

	public Vibrator vibrator;
	private long[] pattern = { 100, 400 };

	public void mVibrator() {
		vibrator.vibrate(pattern, 1); // 从pattern下标1开始循环振动，1秒后取消
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				vibrator.cancel();
			}
		}, 1000);
	}

}
