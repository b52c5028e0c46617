/*
 * Follows a comprehensive measurement on a second-generation monitor. The live screen's readings,
 * the local database row, the cloud record and the result screen's levels and advice are checked
 * in order. A second run at a named place checks that sharing is refused before all five readings
 * have arrived. The second case opens the result screen under a locale that writes decimals with a
 * comma, to check that the advice still appears.
 */
package com.raltelio.ck2bao.android.measure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.FreshApp;
import com.raltelio.ck2bao.android.Given;
import com.raltelio.ck2bao.android.Phone;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityMeasureResult;
import com.raltelio.ck2bao.android.activity.manualMeasure.ActivityMeasureSyntheticHCHO;
import com.raltelio.ck2bao.android.model.PoiModel;
import com.raltelio.ck2bao.standin.AirMonitor;
import com.welsavik.health.sql.bean.BeanSQL_MeasureHistory;
import com.welsavik.health.sql.engine.MethodDB_MeasureHistory;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(FreshApp.class)
public class SecondGenerationMeasureTest
{
	@Test
	public void secondGenerationSavesTheReadingsAndAdvisesByTheirLevels()
	{
		String uid = Given.loggedIn("13800000028", "secret28");
		AirMonitor monitor = Given.boundMonitor(2, "CK2A0028");
		monitor.setTemperature(31f);
		monitor.setHumidity(30);
		monitor.setNoise(70);
		monitor.setPm25(120);
		monitor.setHcho(100);

		Phone phone = new Phone();
		phone.home(2).findViewById(R.id.bt_start_measure_sy).performClick();
		Activity measure = phone.next(ActivityMeasureSyntheticHCHO.class);
		// This control starts the measurement; HCHO is the reading awaited before the others are
		// checked.
		measure.findViewById(R.id.iv_zhefu_measure).performClick();
		TextView gas = (TextView) measure.findViewById(R.id.id_gas_value);
		// An HCHO of 100 on the monitor is shown as 0.13.
		phone.until(() -> "0.13".contentEquals(gas.getText()));
		assertEquals("31.0 30 70 120", Phone.texts(measure, R.id.id_tv_synthetic_celsius, R.id.id_tv_synthetic_percentage,
				R.id.id_tv_synthetic_noise, R.id.id_tv_synthetic_pm));

		measure.findViewById(R.id.id_stop_measure).performClick();
		phone.until(() -> measure.isFinishing());
		// The false flag selects second-generation rows in the local database.
		BeanSQL_MeasureHistory row = MethodDB_MeasureHistory.getLastMeasuerData(BaoPlusApplication.getInstance().getmDB(), uid, false).get(0);
		assertEquals(120, row.getPm());
		Map<String, Object> saved = Phone.<List<Map<String, Object>>> cloud("getMeasureHistory", "userid", uid, "skip", "0", "limit", "1")
				.get(0);
		assertEquals("comprehensive", saved.get("measure_type"));
		// The cloud record stores HCHO as the integer 130.
		assertEquals(130, saved.get("ch2o"));

		Activity result = phone.next(ActivityMeasureResult.class);
		assertEquals("31.0℃ 热|30% 干燥|70dB 吵闹|120 中度污染|0.13mg/m³ 超标", Phone.levels(result, R.id.share_tem_view,
				R.id.share_humidity_view, R.id.share_noise_view, R.id.share_pm_view, R.id.share_tvoc_view));
		// PM 120 and HCHO 0.13 are both high: clear HCHO in the centre, purify on the left
		assertEquals("除甲醛 净化 注意防暑 多喝水 防护 避免户外运动 开窗通风", Phone.texts(result, R.id.tv_center_small, R.id.tv_left_small,
				R.id.tv_content1, R.id.tv_content2, R.id.tv_content3, R.id.tv_content4, R.id.tv_content5));

		// measuring at a place: sharing before all five readings came is refused and the measurement goes on
		Intent atPlace = new Intent().putExtra("PoiModel", new PoiModel("b1", 1, "人民广场", "人民大道120号", "poi1", "10"));
		Activity place = phone.start(ActivityMeasureSyntheticHCHO.class, atPlace);
		TextView celsius = (TextView) place.findViewById(R.id.id_tv_synthetic_celsius);
		place.findViewById(R.id.iv_zhefu_measure).performClick();
		// Only temperature has arrived at this point, so fewer than five readings are in.
		phone.until(() -> "31.0".contentEquals(celsius.getText()));
		place.findViewById(R.id.id_share_measure).performClick();
		assertEquals(place.getString(R.string.str_can_not_share), ShadowToast.getTextOfLatestToast());
		// The refused share leaves the measurement running.
		assertFalse(place.isFinishing());
	}

	@Test
	public void resultOpensWhereTheDecimalSeparatorIsAComma()
	{
		Given.loggedIn("13800000029", "secret29");
		Given.boundMonitor(2, "CK2A0029");
		// The saved HCHO value of 130 is high enough for the result screen to advise clearing
		// HCHO.
		Given.measured(new Date(), 250, 50, 35, 40, 130);
		Locale old = Locale.getDefault();
		// The German locale writes decimals with a comma; the default locale is JVM-wide, so it is
		// restored in finally to keep other tests unaffected.
		Locale.setDefault(Locale.GERMANY);
		try
		{
			Activity result = Robolectric.buildActivity(ActivityMeasureResult.class).setup().get();
			assertEquals("除甲醛", Phone.texts(result, R.id.tv_center_small));
		}
		finally
		{
			Locale.setDefault(old);
		}
	}
}
