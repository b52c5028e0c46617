/*
 * Walks through pairing an AirMonitor from Settings for each monitor generation, then checks the
 * account, the shared preferences and the menu. Each test first calls monitorUp, which logs a user
 * in, enables the Bluetooth adapter and starts the monitor. It then calls pair, which opens
 * Settings, the device selection screen and the generation's screen. pair keeps the menu and
 * selection activities in fields so that phone.back can unwind to the menu. Scan results, pairing
 * replies and timeouts arrive asynchronously, so waits go through phone.until with a condition.
 */
package com.raltelio.ck2bao.android.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.FreshApp;
import com.raltelio.ck2bao.android.Given;
import com.raltelio.ck2bao.android.Phone;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityBaoPlusMenu;
import com.raltelio.ck2bao.android.activity.ActivityBindSecondGeneration;
import com.raltelio.ck2bao.android.activity.ActivityBindThirdGeneration;
import com.raltelio.ck2bao.android.activity.ActivityBindThirdGenerationSearch;
import com.raltelio.ck2bao.android.activity.ActivitySelectDevice;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.standin.AirMonitor;
import com.welsavik.health.sql.bean.BeanSQLAccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(FreshApp.class)
public class BindDeviceTest
{
	/**
	 * One Phone per test instance supplies the started screens and the waiting for every test.
	 */
	private final Phone phone = new Phone();
	/**
	 * Set by pair and read only by the final back steps, so pair must run first.
	 */
	private ActivityBaoPlusMenu menu;
	private Activity select;

	@Test
	public void thirdGenerationBindsWhenItsButtonIsPressed()
	{
		BaoPlusApplication app = BaoPlusApplication.getInstance();
		AirMonitor monitor = monitorUp(3, "CG3A0003");
		Activity search = pair(R.id.ll_third_generation, ActivityBindThirdGenerationSearch.class);
		ListView list = (ListView) search.findViewById(R.id.lv_scan_device);
		// Two entries means the monitor has been found. It sits at position 1, which is tapped
		// next.
		phone.until(() -> list.getCount() == 2);
		assertEquals("CG3A0003", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_bluetooth_device_name)).getText());

		shadowOf(list).performItemClick(1);
		Activity bind = phone.next(ActivityBindThirdGeneration.class);
		TextView log = (TextView) bind.findViewById(R.id.show_return_info);
		phone.until(() -> log.getText().toString().contains(bind.getString(R.string.str_press_btn_pair)));
		// Nothing is saved to the account before the button press.
		assertNull(app.getmAccountInfo().getDevicesn());

		// The bind screen finishes only after the monitor's pairing button is pressed.
		monitor.pressPairButton();
		phone.until(bind::isFinishing);
		assertEquals(287, shadowOf(bind).getResultCode());
		BeanSQLAccountInfo info = app.getmAccountInfo();
		assertEquals("AA:BB:CC:DD:EE:03", info.getDeviceIdEnvbao());
		assertEquals("CG3A0003", info.getDevicesn());
		assertTrue(BaoPlusSharepreference.getInstance(app).getBoolean("ck3_bao"));
		assertTrue(monitor.isBound());

		// Each back call takes the screen below and the one being closed, innermost first, so each
		// result reaches its parent. The menu shows the bound serial only after the last step.
		phone.back(search, bind);
		phone.back(select, search);
		phone.back(menu, select);
		assertEquals("CG3A0003", ((TextView) menu.findViewById(R.id.id_bao_mac)).getText().toString());
	}

	@Test
	public void secondGenerationBindsOnItsSerialNumber()
	{
		BaoPlusApplication app = BaoPlusApplication.getInstance();
		AirMonitor monitor = monitorUp(2, "CK2A0002");
		Activity bind = pair(R.id.ll_second_generation, ActivityBindSecondGeneration.class);
		// The second-generation pairing starts here and needs no button press on the monitor.
		bind.findViewById(R.id.iv_zhefu_pair).performClick();
		TextView mac = (TextView) bind.findViewById(R.id.show_banded_device_text);
		phone.until(() -> mac.getText().length() > 0);
		assertEquals("AA:BB:CC:DD:EE:02", mac.getText().toString());
		assertEquals(bind.getString(R.string.string_bind_suc), ((TextView) bind.findViewById(R.id.show_status_banding_text)).getText());
		assertTrue(monitor.isBound());

		bind.findViewById(R.id.cancle_btn).performClick();
		assertEquals(287, shadowOf(bind).getResultCode());
		BeanSQLAccountInfo info = app.getmAccountInfo();
		assertEquals("AA:BB:CC:DD:EE:02", info.getDeviceIdEnvbao());
		assertEquals("CK2A0002", info.getDevicesn());
		// The expected mcuno is the address in lower case without colons, followed by 0000.
		assertEquals("aabbccddee020000", info.getMcuno());
		assertFalse(BaoPlusSharepreference.getInstance(app).getBoolean("ck3_bao"));
		phone.back(select, bind);
		phone.back(menu, select);
		assertEquals("CK2A0002", ((TextView) menu.findViewById(R.id.id_bao_mac)).getText().toString());
	}

	@Test
	public void firstGenerationGetsTheShopOfferAndStaysUnbound()
	{
		// A monitor set up as generation 2 but carrying a CK1 serial is offered the shop page
		// instead of being bound.
		monitorUp(2, "CK1A0001");
		Activity bind = pair(R.id.ll_second_generation, ActivityBindSecondGeneration.class);
		bind.findViewById(R.id.iv_zhefu_pair).performClick();
		phone.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_update_new) != null);

		// The update button opens the shop URL and closes the bind screen as cancelled, leaving
		// the account without a device.
		ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_update_new).performClick();
		Intent shop = shadowOf(bind).getNextStartedActivity();
		assertEquals("http://u.example/productsCollectionPage?p=collection-jiance", shop.getStringExtra("url"));
		assertTrue(bind.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(bind).getResultCode());
		assertNull(BaoPlusApplication.getInstance().getmAccountInfo().getDeviceIdEnvbao());
	}

	@Test
	public void thirdGenerationThatNeverAnswersEndsInTheTimeoutMessage()
	{
		AirMonitor monitor = monitorUp(3, "CG3A0003");
		// A silent monitor still shows up in the scan but never answers the pairing.
		monitor.setSilent(true);
		Activity search = pair(R.id.ll_third_generation, ActivityBindThirdGenerationSearch.class);
		ListView list = (ListView) search.findViewById(R.id.lv_scan_device);
		phone.until(() -> list.getCount() == 2);
		shadowOf(list).performItemClick(1);
		long wait = UtilConstants.SPLASH_DISPLAY_LENGHT2;
		// The wait is lowered after the row tap and before phone.next fetches the bind screen, so
		// the timeout comes quickly. It is a static field, so finally restores it even when an
		// assertion fails.
		UtilConstants.SPLASH_DISPLAY_LENGHT2 = 100;
		try
		{
			Activity bind = phone.next(ActivityBindThirdGeneration.class);
			phone.until(() -> prompt() != null);
			assertEquals(bind.getString(R.string.str_pair_time_out_prompt), prompt());
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_ck3_dialog_right).performClick();
			assertEquals(299, shadowOf(bind).getResultCode());
			assertNull(BaoPlusApplication.getInstance().getmAccountInfo().getDevicesn());
		}
		finally
		{
			UtilConstants.SPLASH_DISPLAY_LENGHT2 = wait;
		}
	}

	private static String prompt()
	{
		Dialog d = ShadowDialog.getLatestDialog();
		// Null while no dialog is showing or the latest one lacks the prompt view. This lets
		// phone.until keep polling instead of failing.
		TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.tv_ck3_dialog_prompt);
		return t == null ? null : t.getText().toString();
	}

	/** Settings, pair device, then the given generation: the screen that opens. */
	private Activity pair(int generation, Class<? extends Activity> screen)
	{
		menu = phone.settings();
		menu.findViewById(R.id.relayout_device_pair).performClick();
		select = phone.next(ActivitySelectDevice.class);
		select.findViewById(generation).performClick();
		return phone.next(screen);
	}

	private AirMonitor monitorUp(int generation, String sn)
	{
		Given.loggedIn("13800000007", "secret7");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The address ends in the generation number. For example, generation 3 gives
		// AA:BB:CC:DD:EE:03, which the tests compare with the saved address.
		AirMonitor monitor = new AirMonitor(generation, "AA:BB:CC:DD:EE:0" + generation, sn);
		monitor.start();
		return monitor;
	}
}
