package com.raltelio.ck2bao.android;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.avos.avoscloud.RequestMobileCodeCallback;
import com.avos.avoscloud.AVSMS;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.raltelio.ck2bao.standin.AirMonitor;
import com.welsavik.health.sql.bean.BeanSQLAccountInfo;
import com.welsavik.health.sql.bean.BeanSQLAccountStatus;
import com.welsavik.health.sql.bean.BeanSQL_MeasureHistory;
import com.welsavik.health.sql.engine.MethodDB_Account;
import com.welsavik.health.sql.engine.MethodDB_AccountStatus;
import com.welsavik.health.sql.engine.MethodDB_MeasureHistory;
import com.welsavik.health.sql.engine.MethodDB_WetherData;
import com.raltelio.ck2bao.android.leancloud.LeanCloudMeasureResult;
import com.raltelio.ck2bao.android.util.UtilConstants;

import cn.com.util.UtilTime;

import java.util.Date;
import java.util.HashMap;

import org.robolectric.shadows.ShadowLooper;

/** What the job tests start from: an account in the LeanCloud replacement that is logged in here, a bound monitor. */
public final class Given
{
	/** Registers the phone in the replacement with the SMS code it logged, and stores the login as ActivityLogin does. */
	public static String loggedIn(String phone, String password)
	{
		AVSMS.requestSMSCodeInBackground(phone, null, new RequestMobileCodeCallback()
		{
			public void done(AVException e)
			{
			}
		});
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("mobilePhoneNumber", phone);
		p.put("password", password);
		p.put("vericode", AVSMS.getLastCode(phone));
		final String[] uid = new String[1];
		AVCloud.callFunctionInBackground("registerUser", p, new FunctionCallback<String>()
		{
			public void done(String r, AVException e)
			{
				uid[0] = r;
			}
		});
		ShadowLooper.idleMainLooper();

		BaoPlusApplication app = BaoPlusApplication.getInstance();
		BeanSQLAccountStatus status = new BeanSQLAccountStatus();
		status.setMobile(phone);
		status.setStatus(200);
		status.setAccountToken(uid[0]);
		status.setUid(uid[0]);
		MethodDB_AccountStatus.addAccountStatus(app.getmDB(), status);
		BeanSQLAccountInfo info = new BeanSQLAccountInfo();
		info.setMobile(phone);
		info.setUid(uid[0]);
		MethodDB_Account.saveAccoutToDB(app.getmDB(), info);
		app.setmCurrentAccountStatus(status);
		return uid[0];
	}

	/** A registered account that logged in here once and is logged out now (its status row 300, none current). */
	public static String loggedOut(String phone, String password)
	{
		String uid = loggedIn(phone, password);
		BaoPlusApplication app = BaoPlusApplication.getInstance();
		BeanSQLAccountStatus out = app.getmCurrentAccountStatus();
		out.setStatus(300);
		app.getmDB().update(out);
		app.setmCurrentAccountStatus(null);
		return uid;
	}

	/** A stand-in monitor, up and advertising, bound to the current account as a finished binding leaves it. */
	public static AirMonitor boundMonitor(int generation, String sn)
	{
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		AirMonitor monitor = new AirMonitor(generation, "AA:BB:CC:DD:EE:0" + generation, sn);
		BaoPlusApplication app = BaoPlusApplication.getInstance();
		BeanSQLAccountInfo info = app.getmAccountInfo();
		info.setDeviceIdEnvbao("AA:BB:CC:DD:EE:0" + generation);
		info.setDevicesn(sn);
		MethodDB_Account.upDateAccountInfo(app.getmDB(), info);
		BaoPlusSharepreference.getInstance(app).saveBoolean("ck3_bao", generation == 3);
		monitor.bindTo(app.getmCurrentAccountUID());
		monitor.start();
		return monitor;
	}

	/**
	 * A comprehensive measurement of the current account's monitor at the stand-in phone's place, saved as the
	 * measuring screens save it: a db_history row under a local id, sent to the replacement, which gives its id.
	 */
	public static BeanSQL_MeasureHistory measured(Date time, int temper, int humidity, int pm, int noise, int hcho)
	{
		BaoPlusApplication app = BaoPlusApplication.getInstance();
		BeanSQL_MeasureHistory m = new BeanSQL_MeasureHistory();
		m.setLatitude(31.236);
		m.setLongitude(121.480);
		m.setCity("中国上海市黄浦区人民大道200号");
		m.setMeasuring_location_province("上海市");
		m.setMeasuring_location_city("上海市");
		m.setMeasuring_location_district("黄浦区");
		m.setMeasuring_location_street("人民大道");
		m.setMeasuring_location_street_number("200号");
		m.setTime(UtilTime.dateToString(time, app.getString(R.string.str_time_type)));
		m.setTemper(temper);
		m.setHumidity(humidity);
		m.setNoise(noise);
		m.setGas(-255);
		m.setHcho(hcho);
		m.setUserid(app.getmCurrentAccountUID());
		m.setMobile_phone(app.getmCurrentAccountPhone());
		m.setEnvbaoSn(app.getmAccountInfo().getDevicesn());
		m.setThird_bao(app.isThirdBao());
		m.setStatus(2);
		m.setMid("local_" + time.getTime());
		m.setPicture_local_path(UtilConstants.SAVE_FILE_DIRECTORY + "local_" + time.getTime() + ".jpg");
		if (app.isThirdBao())
		{
			m.setPm25(pm);
			m.setPm10(-255);
			m.setTvoc(-255);
			m.setEco2(-255);
			MethodDB_MeasureHistory.saveData(app.getmDB(), m);
			LeanCloudMeasureResult.getInstance().cloudSave3GBaoComprehensiveMeasureResult(m, MethodDB_WetherData.getLastMeasuerData(app.getmDB()));
		}
		else
		{
			m.setPm(pm);
			MethodDB_MeasureHistory.saveData(app.getmDB(), m);
			LeanCloudMeasureResult.getInstance().cloudSaveComprehensiveMeasureResult(m, MethodDB_WetherData.getLastMeasuerData(app.getmDB()));
		}
		ShadowLooper.idleMainLooper();
		return m;
	}
}
