/*
 * Walks the Wi-Fi setup screens in order: ActivityReadDeviceSet, network search, password entry,
 * file selection, file creation and configuration. Each screen is opened by the previous one and
 * fetched with phone.next. The first password typed, homepass0, is not the homepass1 the network
 * was added with, so configuration raises a dialog. Its left button leads to
 * ActivityConfigurationInfo, where the correct password is retried until
 * ActivityConfigurationSuccess. The new cloud file must carry its name, the monitor serial and
 * location fields, and the monitor's first stored entry must hold the matching network data.
 */
package com.raltelio.ck2bao.android.setup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelio.ck2bao.android.FreshApp;
import com.raltelio.ck2bao.android.Given;
import com.raltelio.ck2bao.android.Phone;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.cloudfileset.ActivityConfigurationInfo;
import com.raltelio.ck2bao.android.activity.cloudfileset.ActivityConfigurationSuccess;
import com.raltelio.ck2bao.android.activity.cloudfileset.ActivityConfigurationWifi;
import com.raltelio.ck2bao.android.activity.cloudfileset.ActivityCreateCloudFile;
import com.raltelio.ck2bao.android.activity.cloudfileset.ActivityInputWifiPwd;
import com.raltelio.ck2bao.android.activity.cloudfileset.ActivityReadDeviceSet;
import com.raltelio.ck2bao.android.activity.cloudfileset.ActivitySearchWifi;
import com.raltelio.ck2bao.android.activity.cloudfileset.ActivitySelectCloudFile;
import com.raltelio.ck2bao.standin.AirMonitor;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(FreshApp.class)
public class WifiSetupTest
{
	@Test
	public void newNetworkAndNewFileAreWrittenToTheDeviceAfterAWrongPassword()
	{
		String uid = Given.loggedIn("13900000003", "secret3");
		AirMonitor monitor = Given.boundMonitor(3, "CG3A0007");
		// Added office first and home second, so home is adapter row 1 in the search list.
		monitor.addNetwork("office", "officepass", "11:22:33:44:55:02", 2, 4);
		monitor.addNetwork("home", "homepass1", "11:22:33:44:55:01", 3, 4);
		Phone phone = new Phone();
		phone.start(ActivityReadDeviceSet.class, null);

		ActivitySearchWifi search = phone.next(ActivitySearchWifi.class);
		ListView networks = (ListView) search.findViewById(R.id.wifi_list_view);
		// Waits for both networks before reading or clicking row 1.
		phone.until(() -> networks.getAdapter().getCount() == 2);
		assertEquals("home", ((TextView) networks.getAdapter().getView(1, null, networks).findViewById(R.id.tv_wifi_name)).getText());
		networks.performItemClick(null, 1, 0);

		ActivityInputWifiPwd password = phone.next(ActivityInputWifiPwd.class);
		((EditText) password.findViewById(R.id.wifi_passwd_et)).setText("homepass0");
		password.findViewById(R.id.go_next_step_btn).performClick();
		phone.next(ActivitySelectCloudFile.class).findViewById(R.id.btn_create_new_file).performClick();

		ActivityCreateCloudFile create = phone.next(ActivityCreateCloudFile.class);
		// Waits until the location text is filled before naming and saving the file; the file's
		// city and coordinates are checked at the end.
		phone.until(() -> ((TextView) create.findViewById(R.id.tv_location_info)).length() > 0);
		((EditText) create.findViewById(R.id.space_name_et)).setText("Living room");
		create.findViewById(R.id.sure_set_space_btn).performClick();

		phone.next(ActivityConfigurationWifi.class);
		// Waits for a showing dialog that actually has the left button, not merely for any latest
		// dialog.
		phone.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_ck3_dialog_left) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ck3_dialog_left).performClick();

		ActivityConfigurationInfo info = phone.next(ActivityConfigurationInfo.class);
		((EditText) info.findViewById(R.id.wifi_passwd_et)).setText("homepass1");
		info.findViewById(R.id.btn_retry).performClick();
		// Retrying passes through configuration again and then reaches the success screen.
		phone.next(ActivityConfigurationWifi.class);
		phone.next(ActivityConfigurationSuccess.class);

		Map<String, Object> file = Phone.<List<Map<String, Object>>> cloud("listCloudStorage", "userid", uid).get(0);
		// Checked as one joined list: name, serial, city, latitude, longitude.
		assertEquals("[Living room, CG3A0007, 上海, 31.236, 121.48]",
				Arrays.asList(file.get("name"), file.get("dataSourceSN"), file.get("weatherCityName"), file.get("lat"), file.get("lon")).toString());
		// The stored entry's fields in order: network name, password, the new file's id, upload
		// address and the home network's MAC.
		assertArrayEquals(new String[] { "home", "homepass1", (String) file.get("id"), "upload.example/up", "11:22:33:44:55:01" },
				monitor.getStoredWifi().get(0));
	}
}
