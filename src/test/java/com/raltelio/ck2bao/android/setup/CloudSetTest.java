/*
 * Reads the networks stored on a bound monitor into ActivityReadDeviceSet and switches which one
 * is in use. Three cloud files are created, two owned by the logged-in user and one by another
 * user, and each is stored on the monitor together with a network. The list must show the stored
 * order, the file names and which row is running. Tapping the other user's file raises an
 * ownership prompt that is confirmed. Activating the user's own office file then moves "running"
 * from home to office and ties that file to the monitor's serial in the cloud.
 */
package com.raltelio.ck2bao.android.setup;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelio.ck2bao.android.FreshApp;
import com.raltelio.ck2bao.android.Given;
import com.raltelio.ck2bao.android.Phone;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.cloudfileset.ActivityReadDeviceSet;
import com.raltelio.ck2bao.standin.AirMonitor;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(FreshApp.class)
public class CloudSetTest
{
	@Test
	public void storedNetworksShowTheirFilesAndAnotherOfOnesOwnIsActivated()
	{
		String uid = Given.loggedIn("13900000001", "secret1");
		// Each helper call returns the created file's id, which the stored entries below carry in
		// place of a name.
		String home = file("Home", uid), office = file("Office", uid), neighbour = file("Neighbour", "someone-else");
		AirMonitor monitor = Given.boundMonitor(3, "CG3A0005");
		monitor.addNetwork("home", "pw1", "11:22:33:44:55:01", 3, 4);
		monitor.addNetwork("office", "pw2", "11:22:33:44:55:02", 3, 4);
		// Stored in the order office, neighbour, home, which becomes row order 0, 1, 2 in the
		// checks below.
		monitor.addStoredWifi("office", "pw2", office);
		monitor.addStoredWifi("neighbour", "pw3", neighbour);
		monitor.addStoredWifi("home", "pw1", home);

		Phone phone = new Phone();
		ActivityReadDeviceSet screen = phone.start(ActivityReadDeviceSet.class, null);
		ListView list = (ListView) screen.findViewById(R.id.lv_set_wifi_list);
		// Waits for both the row count and the last row's file name, so the name lookups for the
		// stored ids have finished before the asserts.
		phone.until(() -> list.getAdapter().getCount() == 3 && text(list, 2, R.id.tv_cloud_name).equals("Home"));
		assertEquals("office", text(list, 0, R.id.tv_wifi_name));
		assertEquals("Neighbour", text(list, 1, R.id.tv_cloud_name));
		assertEquals(screen.getString(R.string.str_running), text(list, 2, R.id.tv_status));

		// Row 1 holds the other user's file. Tapping its status must raise a prompt whose text is
		// the file name followed by str_file_belong_to_you.
		list.getChildAt(1).findViewById(R.id.tv_status).performClick();
		phone.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_ck3_dialog_prompt) != null);
		assertEquals("Neighbour" + screen.getString(R.string.str_file_belong_to_you),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_ck3_dialog_prompt)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ck3_dialog_right).performClick();

		// a moment later, while the screen reads the groups again (a tap just before it reads the
		// device's state is lost: the state read ends the switch before activation is sent)
		long later = SystemClock.uptimeMillis() + 1000;
		phone.until(() -> SystemClock.uptimeMillis() >= later);
		list.getChildAt(0).findViewById(R.id.tv_status).performClick();
		// Waits for both rows to change: office reads running and home falls back to the start-use
		// label.
		phone.until(() -> text(list, 0, R.id.tv_status).equals(list.getContext().getString(R.string.str_running))
				&& text(list, 2, R.id.tv_status).equals(list.getContext().getString(R.string.str_start_use)));
		List<Map<String, Object>> files = Phone.cloud("listCloudStorage", "userid", uid);
		// The second file listed for this uid must now name the monitor's serial as its data
		// source.
		assertEquals("CG3A0005", files.get(1).get("dataSourceSN"));
	}

	private static String text(ListView list, int row, int id)
	{
		// Asks the adapter for a fresh view with no recycled view, so it reads the row's data even
		// when that row has no child on screen.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private static String file(String name, String uid)
	{
		// Creates the file through the cloud helper and returns the id it answers with.
		return Phone.cloud("createCloudStorage", "name", name, "userid", uid);
	}
}
