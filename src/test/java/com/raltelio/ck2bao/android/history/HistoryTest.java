/*
 * Exercises the measurement history list: paging, opening each kind of record on its share screen,
 * and sharing one to a chat app. Twelve records are created across two monitor generations and one
 * cloud-only HCHO result. The list shows ten, then loads the rest after a swipe. The list activity
 * is paused while share screens are built from the intents it starts, then resumed so its share
 * counter refreshes. A second list instance then checks that the shared card image was saved under
 * the record's object id as a .jpg file of the same length.
 */
package com.raltelio.ck2bao.android.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import cn.com.util.UtilTime;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.FreshApp;
import com.raltelio.ck2bao.android.Given;
import com.raltelio.ck2bao.android.Phone;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityHistory;
import com.raltelio.ck2bao.android.activity.ActivityHistoryHchoShare;
import com.raltelio.ck2bao.android.activity.ActivityHistoryMeasureShare;
import com.raltelio.ck2bao.android.activity.ActivityHistoryMeasureShare3Bao;
import com.raltelio.ck2bao.android.leancloud.LeanCloudMeasureResult;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.view.HistoryListView;
import com.raltelio.ck2bao.android.view.ShareBottomView;
import com.raltelio.ck2bao.android.wxapi.WXEntryActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(FreshApp.class)
public class HistoryTest
{
	@Before
	public void setUp()
	{
		// External storage is given non-zero block counts so code that checks free space there
		// sees room to save images.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
	}

	@Test
	public void pagesOfTenEachRecordOpensItsShareScreenAndASharedCardComesBack()
	{
		Given.loggedIn("13800000004", "abc123");
		Given.boundMonitor(2, "CK2A0004");
		long start = System.currentTimeMillis() - 3600000;
		// Ten second-generation records one minute apart, starting an hour ago, so all of them
		// sort older than the two records added after.
		for (int i = 0; i < 10; i++)
		{
			Given.measured(new Date(start + i * 60000), 650 + i, 50, 35, 40, 80);
		}
		// An HCHO-only result saved straight to the cloud at minute 10, between the two monitor
		// generations.
		LeanCloudMeasureResult.getInstance().cloudSaveCh2oMeasureResult(new ArrayList<Integer>(Arrays.asList(40, 75, 60, 50)),
				UtilTime.dateToString(new Date(start + 10 * 60000), "yyyy年MM月dd日 HH时mm分ss秒"));
		Given.boundMonitor(3, "CG3A0004");
		// The third-generation record at minute 11 is the newest of the twelve.
		Given.measured(new Date(start + 11 * 60000), 640, 45, 38, 30, 50);

		ActivityController<ActivityHistory> controller = Robolectric.buildActivity(ActivityHistory.class).setup();
		HistoryListView list = (HistoryListView) controller.get().findViewById(R.id.lstv);
		settle(list, 10);
		// Up to five swipes, stopping as soon as the loading footer appears or the row count grows
		// past the first page; one swipe may not reach the end of the list.
		for (int i = 0; i < 5 && rows(list) == 10 && list.loading.getVisibility() != View.VISIBLE; i++)
		{
			fling(list);
		}
		settle(list, 12);

		// Paused so that the later resume acts as returning from the share flow and triggers the
		// share-count refresh.
		controller.pause();
		// Newest first: position 1 is the minute-11 third-generation record, 2 the HCHO result, 3
		// the ninth second-generation record (temperature value 659).
		ActivityHistoryMeasureShare3Bao third = open(list, 1, ActivityHistoryMeasureShare3Bao.class);
		assertEquals("24.0", ((TextView) third.findViewById(R.id.tv_temp_value)).getText().toString());
		ActivityHistoryHchoShare hcho = open(list, 2, ActivityHistoryHchoShare.class);
		// The maximum shown is derived from the largest of the four saved HCHO readings.
		assertEquals("0.10mg/m³", ((TextView) hcho.findViewById(R.id.tv_max_value)).getText().toString());
		ActivityHistoryMeasureShare second = open(list, 3, ActivityHistoryMeasureShare.class);
		assertEquals("25.9℃", ((ShareBottomView) second.findViewById(R.id.share_tem_view)).mValue2);
		second.findViewById(R.id.show_camera_picture_relativelayout).performClick();
		second.findViewById(R.id.btn_title_share).performClick();
		// The share menu is a popup window, found through the application shadow rather than the
		// activity.
		shadowOf(BaoPlusApplication.getInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_share_wechatmoments).performClick();
		// Building the chat app's callback activity from the intent the share started completes
		// the share as if the chat app had answered.
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(BaoPlusApplication.getInstance()).getNextStartedActivity()).setup();
		ShadowLooper.idleMainLooper();
		controller.resume();
		ShadowLooper.idleMainLooper();
		// The counter only reads 1次 after the resume, which reloads it.
		assertEquals("1次", ((TextView) controller.get().findViewById(R.id.id_tv_sum_share_number)).getText().toString());

		// Opened again, the shared record's card comes from the replacement, where the share put it.
		ActivityHistory again = Robolectric.buildActivity(ActivityHistory.class).setup().get();
		HistoryListView list2 = (HistoryListView) again.findViewById(R.id.lstv);
		settle(list2, 10);
		ActivityHistoryMeasureShare shared = open(list2, 3, ActivityHistoryMeasureShare.class);
		View card = shared.findViewById(R.id.show_camera_picture_relativelayout);
		// The card's background image is loaded off the main thread, so the test polls until it is
		// set.
		new Phone().until(() -> card.getBackground() != null);
		String id = shared.mHistoryData.getObjectId();
		assertTrue(new File(UtilConstants.SAVE_FILE_DIRECTORY + id + ".jpg").length() > 0);
		// The file named only by the object id and the .jpg copy must be the same length.
		assertEquals(new File(UtilConstants.SAVE_FILE_DIRECTORY + id).length(), new File(UtilConstants.SAVE_FILE_DIRECTORY + id + ".jpg").length());
	}

	/**
	 * Clicks a row and builds the activity that the click started; position doubles as the row id
	 * and counts header rows.
	 */
	private static <T extends Activity> T open(HistoryListView list, int position, Class<T> screen)
	{
		list.performItemClick(null, position, position);
		return Robolectric.buildActivity(screen, shadowOf((Activity) list.getContext()).getNextStartedActivity()).setup().get();
	}

	private static int rows(HistoryListView list)
	{
		// Counts only the wrapped adapter's rows, so the list's header and footer views are
		// excluded.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** The list loads on a thread of its own, which posts the page to the main looper. */
	private static void settle(HistoryListView list, int rows)
	{
		new Phone().until(() -> rows(list) >= rows);
		// Waiting for at least the row count and then asserting equality makes an overshoot, such
		// as a page loaded twice, fail.
		assertEquals(rows, rows(list));
	}

	/** A finger swipes the list up. */
	private static void fling(HistoryListView list)
	{
		// Touch down at y 400, then moves 20 pixels upward every 10 ms down to y 0, and lift 200
		// ms later.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		for (int y = 380; y >= 0; y -= 20)
		{
			t += 10;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t + 200, t + 200, MotionEvent.ACTION_UP, 100, 0, 0));
		// Three seconds of main-looper time let the scroll settle and any load it triggers start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}
}
