package com.raltelio.ck2bao.android.measure;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.raltelio.ck2bao.android.Given;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityMeasureHelp;
import com.raltelio.ck2bao.android.activity.manualMeasure.ActivityMeasureOnlyHCHO;
import com.raltelio.ck2bao.android.activity.manualMeasure.ActivityOnlyHCHOResult;
import com.raltelio.ck2bao.standin.AirMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HchoMeasureTest
{
	@Test
	public void hchoOnlyResultShowsTheMaximumReadingAndItsLevel()
	{
		String uid = Given.loggedIn("13800000008", "secret8");
		AirMonitor monitor = Given.boundMonitor(3, "CG3A0008");
		monitor.setHcho(40);

		Activity menu = Host.home(3);
		menu.findViewById(R.id.bt_start_measure_hcho).performClick();
		final Activity hcho = Host.open(menu, ActivityMeasureOnlyHCHO.class);
		hcho.findViewById(R.id.iv_zhefu_measure_hcho).performClick();

		// warm-up, then a reading every 2 s: 40, 300, 100, 60 ppb
		Host host = new Host();
		TextView value = (TextView) hcho.findViewById(R.id.id_gas_value);
		TextView level = (TextView) hcho.findViewById(R.id.id_tv_synthetic_gas);
		host.until(() -> "0.05".contentEquals(value.getText()));
		assertEquals("优", level.getText().toString());
		hcho.findViewById(R.id.id_measure_help).performClick();
		assertEquals(View.VISIBLE, Host.open(hcho, ActivityMeasureHelp.class).findViewById(R.id.help_ck3).getVisibility());
		monitor.setHcho(300);
		host.until(() -> "0.40".contentEquals(value.getText()));
		assertEquals("超标", level.getText().toString());
		monitor.setHcho(100);
		host.until(() -> "0.13".contentEquals(value.getText()));
		monitor.setHcho(60);
		host.until(() -> "0.08".contentEquals(value.getText()));

		hcho.findViewById(R.id.id_stop_measure).performClick();
		host.until(() -> hcho.isFinishing());
		Activity result = Host.open(hcho, ActivityOnlyHCHOResult.class);
		assertEquals("0.40", ((TextView) result.findViewById(R.id.tv_max_value)).getText().toString());
		assertEquals("超标", ((TextView) result.findViewById(R.id.tv_leve)).getText().toString());
		assertEquals(402, Host.savedMeasurement(uid).get("maxCh2oResult"));
	}
}
