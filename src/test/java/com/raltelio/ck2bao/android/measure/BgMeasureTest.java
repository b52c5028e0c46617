/*
 * Checks the background-measurement screen, which reads the records stored on the bound monitor
 * and lists each reading with its time. The text is filled in as records arrive and ends with an
 * over marker, which the tests poll for before inspecting it. One case checks the record count and
 * each reading's formatting; the other checks that a record with zero readings shows unknown for
 * PM and HCHO.
 */
package com.raltelio.ck2bao.android.measure;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.raltelio.ck2bao.android.FreshApp;
import com.raltelio.ck2bao.android.Given;
import com.raltelio.ck2bao.android.Phone;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityBgMeasure;
import com.raltelio.ck2bao.standin.AirMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshApp.class)
public class BgMeasureTest
{
	@Test
	public void backgroundRecordsAreReadFromTheDeviceAndShown()
	{
		Given.loggedIn("13800000038", "secret38");
		AirMonitor monitor = Given.boundMonitor(2, "CK2A0038");
		monitor.setTemperature(25f);
		monitor.setHumidity(50);
		monitor.setNoise(40);
		monitor.setPm25(30);
		monitor.setHcho(300);
		// Two records held on the monitor, which the screen's header reports as 2条数据.
		monitor.setBackgroundRecords(2);

		// SettingsTest checks the settings row that opens this screen
		Phone phone = new Phone();
		Activity bg = phone.start(ActivityBgMeasure.class, null);
		TextView shown = (TextView) bg.findViewById(R.id.tv_show_bg_data);
		// The text is built as records are read; only once it contains over is it complete.
		phone.until(() -> shown.getText().toString().contains("over"));
		String text = shown.getText().toString();
		assertTrue(text, text.startsWith("设备处于背景测量模式,目前已有2条数据\n温度:25.0 时间："));
		// Each reading is formatted with one decimal, except HCHO, which is shown with two
		// decimals.
		assertTrue(text, text.contains("\n湿度:50.0 时间：") && text.contains("\n噪声:40.0 时间：") && text.contains("\nPM:30.0 时间：")
				&& text.contains("\n甲醛:0.40 时间："));
	}

	@Test
	public void aZeroRecordOfAgeZeroIsShownAsUnknown()
	{
		Given.loggedIn("13800000039", "secret39");
		AirMonitor monitor = Given.boundMonitor(2, "CK2A0039");
		// A single record with no readings set on the monitor.
		monitor.setBackgroundRecords(1);

		Phone phone = new Phone();
		Activity bg = phone.start(ActivityBgMeasure.class, null);
		TextView shown = (TextView) bg.findViewById(R.id.tv_show_bg_data);
		phone.until(() -> shown.getText().toString().contains("over"));
		String text = shown.getText().toString();
		// With zero values and an age of zero, PM and HCHO are written as 未知 and carry no time.
		assertTrue(text, text.contains("\nPM:未知\n甲醛:未知\n"));
	}
}
