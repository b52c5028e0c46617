/*
 * Follows an HCHO-only measurement on a third-generation monitor, from the live screen to the
 * result screen and the saved cloud record. The monitor's HCHO value is changed between readings,
 * and the test polls the displayed value after each change. Sharing is refused before the first
 * reading and offered after it, and the help screen shown for this generation is opened and closed
 * mid-measurement. The second case posts a characteristic-changed event right after the HCHO
 * service is created, before its bind has been answered, and passes if that event causes no
 * exception.
 */
package com.raltelio.ck2bao.android.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothGattCharacteristic;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltelio.ck2bao.android.FreshApp;
import com.raltelio.ck2bao.android.Given;
import com.raltelio.ck2bao.android.Phone;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityMeasureHelp;
import com.raltelio.ck2bao.android.activity.manualMeasure.ActivityMeasureOnlyHCHO;
import com.raltelio.ck2bao.android.activity.manualMeasure.ActivityOnlyHCHOResult;
import com.raltelio.ck2bao.android.service.ServiceGetBaoDataHCHO;
import com.raltelio.ck2bao.standin.AirMonitor;
import com.valnobex.android.BleEventAdapter.BleEventBus;
import com.valnobex.android.BleEventAdapter.events.CharacteristicChangedEvent;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(FreshApp.class)
public class HchoMeasureTest
{
	@Test
	public void hchoOnlyResultShowsTheMaximumReadingAndItsLevel()
	{
		String uid = Given.loggedIn("13800000008", "secret8");
		AirMonitor monitor = Given.boundMonitor(3, "CG3A0008");
		monitor.setHcho(40);

		Phone phone = new Phone();
		phone.home(3).findViewById(R.id.bt_start_measure_hcho).performClick();
		Activity hcho = phone.next(ActivityMeasureOnlyHCHO.class);
		// This control starts the measurement; the share button is pressed before any reading has
		// arrived.
		hcho.findViewById(R.id.iv_zhefu_measure_hcho).performClick();
		hcho.findViewById(R.id.id_share_measure).performClick();
		assertEquals(hcho.getString(R.string.str_can_not_share), ShadowToast.getTextOfLatestToast());

		// warm-up, then a reading every 2 s: 40, 300, 100, 60 ppb
		TextView value = (TextView) hcho.findViewById(R.id.id_gas_value);
		TextView level = (TextView) hcho.findViewById(R.id.id_tv_synthetic_gas);
		// 40 on the monitor is displayed as 0.05 and rated 优.
		phone.until(() -> "0.05".contentEquals(value.getText()));
		assertEquals("优", level.getText().toString());
		hcho.findViewById(R.id.id_share_measure).performClick();
		PopupWindow share = shadowOf(hcho.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		// The share popup is dismissed so the measurement continues on the same screen.
		share.getContentView().findViewById(R.id.share_cancle_textview).performClick();
		hcho.findViewById(R.id.id_measure_help).performClick();
		Activity help = phone.next(ActivityMeasureHelp.class);
		assertEquals(View.VISIBLE, help.findViewById(R.id.help_ck3).getVisibility());
		help.onBackPressed();
		// Both the help screen's back handling and the return to the measuring screen are needed
		// before readings resume.
		phone.back(hcho, help);
		monitor.setHcho(300);
		// A reading of 300 shows as 0.40 and switches the level to 超标.
		phone.until(() -> "0.40".contentEquals(value.getText()));
		assertEquals("超标", level.getText().toString());
		monitor.setHcho(100);
		phone.until(() -> "0.13".contentEquals(value.getText()));
		monitor.setHcho(60);
		phone.until(() -> "0.08".contentEquals(value.getText()));

		hcho.findViewById(R.id.id_stop_measure).performClick();
		phone.until(() -> hcho.isFinishing());
		Activity result = phone.next(ActivityOnlyHCHOResult.class);
		// The result keeps the maximum, 0.40, even though the last two readings were lower.
		assertEquals("0.40", ((TextView) result.findViewById(R.id.tv_max_value)).getText().toString());
		assertEquals("超标", ((TextView) result.findViewById(R.id.tv_leve)).getText().toString());
		List<Map<String, Object>> saved = Phone.cloud("getMeasureHistory", "userid", uid, "skip", "0", "limit", "1");
		// The cloud stores the maximum as an integer field, read back here as 402.
		assertEquals(402, saved.get(0).get("maxCh2oResult"));
	}

	@Test
	public void hchoServiceTakesAReplyThatComesBeforeItIsBound()
	{
		new Phone();
		Robolectric.buildService(ServiceGetBaoDataHCHO.class).get().onCreate(); // its bind is answered later on the main looper
		// A notification on the monitor's notify characteristic, posted on the event bus the
		// service listens to.
		BluetoothGattCharacteristic reply = new BluetoothGattCharacteristic(AirMonitor.NOTIFY, 0, 0);
		reply.setValue(new byte[] { 1, 0x05, 0 });
		BleEventBus.getInstance().post(new CharacteristicChangedEvent(null, reply));
	}
}
