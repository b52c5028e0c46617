/*
 * Checks that starting purification from the settings menu turns the menu's device-clear row into
 * a live countdown. The menu row starts as not-started, the clear screen is opened from it and its
 * start button is pressed, and the test waits for that screen to finish. The stored flag and start
 * time in shared preferences then decide what the menu shows once it is back in front.
 */
package com.raltelio.ck2bao.android.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.FreshApp;
import com.raltelio.ck2bao.android.Given;
import com.raltelio.ck2bao.android.Phone;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityBaoPlusMenu;
import com.raltelio.ck2bao.android.activity.ActivityDeviceClear;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.android.util.UtilMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(FreshApp.class)
public class PurificationTest
{
	@Test
	public void purificationStartsAfterTheFanStopsAndSettingsCountsDown()
	{
		Phone phone = new Phone();
		Given.loggedIn("13800000017", "secret17");
		Given.boundMonitor(2, "CK2A0002");
		BaoPlusSharepreference prefs = BaoPlusSharepreference.getInstance(BaoPlusApplication.getInstance());
		ActivityBaoPlusMenu menu = phone.settings();
		TextView countdown = (TextView) menu.findViewById(R.id.tv_id_device_clear);
		assertEquals(menu.getString(R.string.str_no_start), countdown.getText().toString());

		menu.findViewById(R.id.relayout_device_clear).performClick();
		Activity clear = phone.next(ActivityDeviceClear.class);
		clear.findViewById(R.id.id_start_clear).performClick();
		// The clear screen finishes on its own after the start succeeds, so the test polls until
		// it does rather than asserting at once.
		phone.until(clear::isFinishing);
		assertEquals("开启成功", ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getBoolean("key_open_clear_model"));
		// The start time is stored as a string of whole seconds, which is why the expected value
		// below divides the current millisecond clock by 1000.
		long started = Long.parseLong(prefs.getString("key_open_clear_model_time"));

		// The countdown text is only checked after the menu is returned to the front, because
		// before that it still reads not-started.
		phone.back(menu, clear);
		// 43200 seconds is twelve hours; with a start 5 seconds ago, left is 43195, which
		// getTimeString2 formats after the prefix.
		long left = 43200 - (System.currentTimeMillis() / 1000 - started);
		assertEquals("净化中：" + UtilMethod.getTimeString2((int) left), countdown.getText().toString());
	}
}
