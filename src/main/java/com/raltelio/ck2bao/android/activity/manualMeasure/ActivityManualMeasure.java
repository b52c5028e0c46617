/*
 * Shared base for manual measurement screens, which subclasses drive by calling its whenCallOn
 * hooks from their own lifecycle and event callbacks. Creating a screen registers it with
 * BleEventBus once, stores the requested data type and starts ServiceGetBaoPeriodData. After a
 * device connects, a one-shot timer asks for the next reading; each reading is decoded, sent to
 * the caller's handler and the timer is rearmed. Disconnects, failed scans, the stop button and
 * destroy all stop the timer and the service.
 */
package com.raltelio.ck2bao.android.activity.manualMeasure;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityBaoPlusHealth;
import com.raltelio.ck2bao.android.service.ServiceGetBaoPeriodData;
import com.raltelio.ck2bao.android.util.UtilMethod;
import com.welsavik.health.syn.events.ControlEvent;
import com.welsavik.health.util.CLog;
import com.valnobex.android.BleEventAdapter.BleEventBus;

import java.util.Timer;
import java.util.TimerTask;

public class ActivityManualMeasure extends ActivityBaoPlusHealth {

	protected View mMoreLayout;
	protected Button mButton;
	protected boolean mRegister;
	protected static final String TAG = "ActivityManualMeasure";

	protected Timer mTimer;
	protected boolean mStartTimer;
	protected int mAddDataIndex = 2;

	/**
	 * Guarded by mRegister, so repeated calls register and start the service only once;
	 * whenCallOnDestroy clears the flag.
	 */
	protected void whenCallOnCreate(Activity that, byte dataType) {
		INSTANCE.addActivity(that);
		CLog.d(TAG, "注册eventbus：" + mRegister);
		if (!this.mRegister) {

			BleEventBus.getInstance().register(that);
			startReceiveRayData(that, dataType);
			mRegister = true;
		}
	}

	protected void startReceiveRayData(Activity that, byte dataType) {
		INSTANCE.setmRequestSenserDataType(dataType);

		UtilMethod.startService(that, ServiceGetBaoPeriodData.class);
	}

	/**
	 * Schedules one request 3 s ahead; rearming it after every reading keeps the polling going. A
	 * new Timer is built only when none exists, because stopTimer cancels and drops it.
	 */
	protected void setTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		mStartTimer = true;
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				CLog.d(TAG, "发送请求下一组实时数据"
						+ INSTANCE.getmRequestSenserDataType());
				// 请求下一组实时数据
				ControlEvent.postToUI(ControlEvent.EVENT_SEND_GOON_PERIOD_DATA);
			}
		}, 3000);

	}

	protected void whenCallOnDiscoveryServiceConnected(Activity that) {
		UtilMethod.showToast(that, R.string.string_device_connected);
		setTimer();
	}

	protected void whenCallOnDiscoveryServiceDisconnected(Activity that) {
		changeButtonText(R.string.string_start);
		UtilMethod.showToast(that, R.string.string_device_dis_connected);
		stopTimer();
		UtilMethod.stopService(that, ServiceGetBaoPeriodData.class);
	}

	protected void whenCallOnControl_Event_temp_date(ControlEvent event,
			final Handler handler) {
		byte[] value = event.getmByteContent();
		// Reads bytes 3 and 4 as a little-endian value, for example value[3]=0x10 and
		// value[4]=0x01 give 0x0110 = 272. value[4] is not masked, so a high byte of 0x80 or more
		// gives a negative number. The array needs at least five bytes.
		int extra = value[4] << 8 | ((value[3] & 0xff));

		CLog.i(TAG, "蓝牙发送的原始值   " + extra);

		// The reading travels as the message's what code, not as an attached object.
		handler.sendEmptyMessage(extra);
		setTimer();

	}

	protected void whenCallOnControl_EVENT_BEGIN_SCAN(Activity that) {
		CLog.d(TAG, getString(R.string.string_scaning));
		UtilMethod.showToast(that, R.string.string_scaning);
	}

	protected void whenCallOnControl_EVENT_END_SCAN_NOT_FOUND(Activity that) {
		CLog.d(TAG, getString(R.string.string_scan_no_device_to_connect));
		changeButtonText(R.string.string_start);
		UtilMethod.showToast(that, R.string.string_scan_no_device_to_connect);
		stopTimer();
		UtilMethod.stopService(that, ServiceGetBaoPeriodData.class);
	}

	protected void changeButtonText(final int pid) {
		// Posted to the UI thread so it can be called from event callbacks.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mButton.setText(getResources().getString(pid));
			}
		});
	}

	protected void stopTimer() {
		if (mTimer != null) {
			CLog.d(TAG, "停止请求实时的timer******************");
			mTimer.purge();
			// A cancelled Timer cannot schedule again, so it is nulled for setTimer to build a
			// fresh one.
			mTimer.cancel();
			mTimer = null;
			mStartTimer = false;
		}
	}

	protected void whenCallOnClick(Activity that, byte dataType) {
		if (mMoreLayout.getVisibility() == View.VISIBLE) {
			mMoreLayout.setVisibility(View.INVISIBLE);
		}
		// The button label is the only start/stop state: showing the stop text means measuring is
		// running.
		if (mButton.getText().toString()
				.equals(getResources().getString(R.string.string_stop))) {
			UtilMethod.openBluetooth();
			mButton.setText(getResources().getString(R.string.string_start));
			UtilMethod.stopService(that, ServiceGetBaoPeriodData.class);
			stopTimer();
		} else {
			mButton.setText(getResources().getString(R.string.string_stop));
			startReceiveRayData(that, dataType);
		}
	}

	protected void whenCallOnDestroy(Activity that) {
		if (this.mRegister) {
			stopTimer();
			that.stopService(new Intent(that, ServiceGetBaoPeriodData.class));
			BleEventBus.getInstance().unregister(that);
			this.mRegister = false;
		}
	}

}
