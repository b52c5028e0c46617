/*
 * Checks the Settings screens that send commands to a bound third-generation AirMonitor, and how
 * the app handles a warning from the monitor. Each test must call settings first. settings creates
 * the Phone, logs in, binds the monitor with the given BLE and Wi-Fi versions and opens Settings,
 * storing phone, monitor and menu for open and the assertions. Outgoing traffic is read from
 * phone.written(), and each wait inspects its byte at index 1 to tell which command was sent last.
 */
package com.raltelio.ck2bao.android.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TextView;

import com.raltelio.ck2bao.android.FreshApp;
import com.raltelio.ck2bao.android.Given;
import com.raltelio.ck2bao.android.Phone;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityBaoPlusMenu;
import com.raltelio.ck2bao.android.activity.ActivityCloseBuzzer;
import com.raltelio.ck2bao.android.activity.ActivityGetBaoMac;
import com.raltelio.ck2bao.android.activity.ActivityShutdownDevice;
import com.raltelio.ck2bao.android.activity.updateble.ActivityUpdateBle;
import com.raltelio.ck2bao.standin.AirMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The 3rd-generation rows of Settings (shut down, read the Wi-Fi MAC, buzzer on and off) and the monitor's warning. */
@RunWith(FreshApp.class)
public class DeviceControlTest
{
	private Phone phone;
	private AirMonitor monitor;
	private ActivityBaoPlusMenu menu;

	@Test
	public void shutdownSendsItsCommandAndTheScreenClosesOnTheAnswer()
	{
		settings(0x1001, 0x1100);
		Activity shutdown = open(R.id.id_rlyt_shutdown, ActivityShutdownDevice.class);
		// Waiting for 61 at index 1 makes sure the shutdown screen has sent its opening command
		// before the button is pressed.
		phone.until(() -> phone.written().length > 1 && phone.written()[1] == 61);

		shutdown.findViewById(R.id.btn_shutdown).performClick();
		phone.until(shutdown::isFinishing);
		// The cast is needed because 0xF7 is the int 247, outside byte range. As a byte it is -9,
		// the value the array holds.
		assertEquals((byte) 0xF7, phone.written()[1]);
	}

	@Test
	public void wifiMacIsReadAndShown()
	{
		settings(0x1001, 0x1100);
		Activity mac = open(R.id.id_rlyt_get_wifimac, ActivityGetBaoMac.class);
		TextView shown = (TextView) mac.findViewById(R.id.tv_bao_mac);
		// Waits until the screen has filled in the address from the monitor's reply.
		phone.until(() -> shown.length() > 0);
		assertEquals("AA:BB:CC:DD:EE:03", shown.getText().toString());
		assertEquals("请求成功", ((TextView) mac.findViewById(R.id.tv_get_mac_status)).getText().toString());
	}

	@Test
	public void buzzerShowsItsStateAndIsSwitchedOff()
	{
		settings(0x1001, 0x1100);
		Activity buzzer = open(R.id.id_rlyt_close_buzzer, ActivityCloseBuzzer.class);
		TextView state = (TextView) buzzer.findViewById(R.id.tv_buzzer_status);
		phone.until(() -> state.length() > 0);
		assertEquals(buzzer.getString(R.string.str_buzzer_is_open), state.getText().toString());

		// The buzzer screen reuses the btn_shutdown id for its switch-off button.
		buzzer.findViewById(R.id.btn_shutdown).performClick();
		phone.until(buzzer::isFinishing);
		// Opening the screen again reads the state afresh, so seeing closed shows the switch-off
		// took effect.
		Activity again = open(R.id.id_rlyt_close_buzzer, ActivityCloseBuzzer.class);
		TextView stateAgain = (TextView) again.findViewById(R.id.tv_buzzer_status);
		phone.until(() -> stateAgain.length() > 0);
		assertEquals(again.getString(R.string.str_buzzer_is_closed), stateAgain.getText().toString());
	}

	@Test
	public void oldFirmwareOffersTheUpdateScreen()
	{
		// With versions 0x1000 and 0x10FF, the shutdown and MAC screens show an update prompt
		// instead of working; the other tests use 0x1001 and 0x1100.
		settings(0x1000, 0x10FF);
		Activity shutdown = open(R.id.id_rlyt_shutdown, ActivityShutdownDevice.class);
		phone.until(() -> prompt() != null);
		assertEquals(shutdown.getString(R.string.str_update_bao_to_use_this_function), prompt());
		// The dialog's right button leads to the BLE update screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ck3_dialog_right).performClick();
		assertEquals(ActivityUpdateBle.class.getName(), shadowOf(shutdown).getNextStartedActivity().getComponent().getClassName());

		Activity mac = open(R.id.id_rlyt_get_wifimac, ActivityGetBaoMac.class);
		phone.until(() -> prompt() != null);
		assertEquals(mac.getString(R.string.str_pro_get_wifi_mac), prompt());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ck3_dialog_right).performClick();
		assertEquals(ActivityUpdateBle.class.getName(), shadowOf(mac).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void warningFromTheMonitorIsStoppedAndNotified()
	{
		settings(0x1001, 0x1100);
		open(R.id.id_rlyt_shutdown, ActivityShutdownDevice.class);
		phone.until(() -> phone.written().length > 1 && phone.written()[1] == 61);

		// The app answers with 0x0C at index 1 and repeats the warning code 0x09 at index 2, with
		// zeros elsewhere.
		monitor.sendWarning(0x09);
		phone.until(() -> phone.written()[1] == 0x0C);
		assertArrayEquals(new byte[] { 0, 0x0C, 0x09, 0, 0, 0 }, phone.written());
		Application app = RuntimeEnvironment.getApplication();
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("小七提醒：", shadowOf(shown.get(0)).getContentTitle());
		assertEquals("PM 温度   超标了！", shadowOf(shown.get(0)).getContentText());
		// Masking with FLAG_AUTO_CANCEL tests only that bit, whatever other flags are set.
		assertEquals(Notification.FLAG_AUTO_CANCEL, shown.get(0).flags & Notification.FLAG_AUTO_CANCEL);
	}

	/** A logged-in user with a bound 3rd-gen monitor of the given BLE and Wi-Fi versions, in Settings. */
	private void settings(int ble, int wifi)
	{
		phone = new Phone();
		Given.loggedIn("13800000027", "secret27");
		monitor = Given.boundMonitor(3, "CG3A0003");
		monitor.setVersions(ble, wifi);
		menu = phone.settings();
	}

	private Activity open(int row, Class<? extends Activity> screen)
	{
		menu.findViewById(row).performClick();
		return phone.next(screen);
	}

	private static String prompt()
	{
		Dialog d = ShadowDialog.getLatestDialog();
		// Null while nothing matching is shown, so the method can serve as a phone.until
		// condition.
		TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.tv_ck3_dialog_prompt);
		return t == null ? null : t.getText().toString();
	}
}
