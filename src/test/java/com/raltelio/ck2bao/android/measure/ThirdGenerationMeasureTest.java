/*
 * Follows a comprehensive measurement on a third-generation monitor, which reports eight readings.
 * The test sets every reading on the monitor, waits for PM10 on the live screen and then compares
 * all displayed values. Stopping saves a local row flagged as third generation and a cloud record,
 * and the result screen shows each reading with its level.
 */
package com.raltelio.ck2bao.android.measure;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.FreshApp;
import com.raltelio.ck2bao.android.Given;
import com.raltelio.ck2bao.android.Phone;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityMeasureResult3Bao;
import com.raltelio.ck2bao.android.activity.manualMeasure.ActivityMeasurementCom3Bao;
import com.raltelio.ck2bao.standin.AirMonitor;
import com.welsavik.health.sql.bean.BeanSQL_MeasureHistory;
import com.welsavik.health.sql.engine.MethodDB_MeasureHistory;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(FreshApp.class)
public class ThirdGenerationMeasureTest
{
	@Test
	public void thirdGenerationShowsEightReadingsLiveThenSavesThemAndShowsTheirLevels()
	{
		String uid = Given.loggedIn("13800000018", "secret18");
		AirMonitor monitor = Given.boundMonitor(3, "CG3A0018");
		monitor.setTemperature(25.3f);
		monitor.setHumidity(45);
		monitor.setNoise(50);
		monitor.setPm25(80);
		monitor.setPm10(120);
		monitor.setTvoc(500);
		monitor.setCo2(900);
		monitor.setHcho(80);

		Phone phone = new Phone();
		phone.home(3).findViewById(R.id.bt_start_measure_sy).performClick();
		Activity measure = phone.next(ActivityMeasurementCom3Bao.class);
		measure.findViewById(R.id.iv_zhefu_measure).performClick();
		TextView pm10 = (TextView) measure.findViewById(R.id.id_pm10_value);
		// The test waits for PM10 to show 120, then checks the other seven readings.
		phone.until(() -> "120".contentEquals(pm10.getText()));
		// TVOC 500 appears as 0.500 with three decimals, and HCHO 80 as 0.11.
		assertEquals("25.3 45 50 80 0.500 900 0.11", Phone.texts(measure, R.id.id_tv_synthetic_celsius, R.id.id_tv_synthetic_percentage,
				R.id.id_tv_synthetic_noise, R.id.id_tv_synthetic_pm, R.id.id_tvoc_value, R.id.id_co2_value, R.id.id_gas_value));

		measure.findViewById(R.id.id_stop_measure).performClick();
		phone.until(() -> measure.isFinishing());
		// The true flag selects third-generation rows in the local database.
		BeanSQL_MeasureHistory row = MethodDB_MeasureHistory.getLastMeasuerData(BaoPlusApplication.getInstance().getmDB(), uid, true).get(0);
		assertEquals(120, row.getPm10());
		Map<String, Object> saved = Phone.<List<Map<String, Object>>> cloud("getMeasureHistory", "userid", uid, "skip", "0", "limit", "1")
				.get(0);
		assertEquals("comprehensive3G", saved.get("measure_type"));
		// The cloud record keeps CO2 under eco2, unconverted at 900.
		assertEquals(900, saved.get("eco2"));

		Activity result = phone.next(ActivityMeasureResult3Bao.class);
		// Each segment is a value with its unit and a level; HCHO 0.11 is the only reading rated
		// 超标.
		assertEquals("25.3℃ 舒适|45% 舒适|50dB 一般|80 轻度污染|120 良|0.500 良|900 良|0.11 超标", Phone.levels(result, R.id.share_tem_view,
				R.id.share_humidity_view, R.id.share_noise_view, R.id.share_pm25_view, R.id.share_pm10_view, R.id.share_tvoc_view,
				R.id.share_eco2_view, R.id.share_hcho_view));
	}
}
