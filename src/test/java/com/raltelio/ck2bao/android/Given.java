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
import com.welsavik.health.sql.engine.MethodDB_Account;
import com.welsavik.health.sql.engine.MethodDB_AccountStatus;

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
}
