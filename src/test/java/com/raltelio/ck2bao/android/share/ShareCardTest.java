/*
 * Drives three share flows from a measurement result screen to a shareable card, then checks what
 * reaches the local database and the cloud allMeas record. Activities are built one by one with
 * Robolectric, so each started intent is read from a shadow and each result is handed back with
 * receiveResult. The first test picks a gallery photo, chooses a listed place, saves the card and
 * shares to a WeChat friend. The second captures a formaldehyde card from the camera and shares to
 * Weibo, across an early exit and a recreate. The third adds a new place after an empty search and
 * shares to Moments.
 */
package com.raltelio.ck2bao.android.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.util.UtilTime;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.FreshApp;
import com.raltelio.ck2bao.android.Given;
import com.raltelio.ck2bao.android.Phone;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityCreateUserPoi;
import com.raltelio.ck2bao.android.activity.ActivityMeasureResult;
import com.raltelio.ck2bao.android.activity.ActivityMeasureResult3Bao;
import com.raltelio.ck2bao.android.activity.ActivityPoiMarkList;
import com.raltelio.ck2bao.android.activity.ActivityShareHcho;
import com.raltelio.ck2bao.android.activity.ActivityShowCameraPicture;
import com.raltelio.ck2bao.android.activity.ActivityShowCameraPicture3;
import com.raltelio.ck2bao.android.activity.manualMeasure.ActivityOnlyHCHOResult;
import com.raltelio.ck2bao.android.leancloud.LeanCloudMeasureResult;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.raltelio.ck2bao.android.wxapi.WXEntryActivity;
import com.welsavik.health.sql.bean.BeanSQL_MeasureHistory;
import com.welsavik.health.sql.engine.MethodDB_MeasureHistory;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(FreshApp.class)
public class ShareCardTest
{
	@Before
	public void setUp()
	{
		// Gives the external storage directory 1000 total, free and available blocks, so StatFs
		// reads there report space when cards are saved.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
	}

	@Test
	public void resultCardWithNearbyPlaceSharedToWeChatFriend() throws Exception
	{
		Given.loggedIn("13800000001", "abc123");
		Given.boundMonitor(2, "CK2A0001");
		Given.measured(new Date(), 650, 50, 35, 40, 80);
		BaoPlusApplication app = BaoPlusApplication.getInstance();

		ActivityMeasureResult result = Robolectric.buildActivity(ActivityMeasureResult.class).setup().get();
		result.findViewById(R.id.btn_share_result).performClick();
		// The share popup's photo option starts a pick for a result. The PNG written to the cache
		// is then returned as that result's data URI.
		popup().getContentView().findViewById(R.id.share_select_photo_textview).performClick();
		Intent pick = shadowOf(result).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(BaoPlusApplication.getInstance().getCacheDir(), "photo.png");
		photo(photo);
		shadowOf(result).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		// Returning the photo makes the result screen start the card, which is built here from
		// that exact intent.
		ActivityShowCameraPicture card = Robolectric.buildActivity(ActivityShowCameraPicture.class, shadowOf(result).getNextStartedActivity()).setup().get();
		card.findViewById(R.id.ll_edit_poi).performClick();
		Intent placesIntent = shadowOf(card).getNextStartedActivityForResult().intent;
		ActivityPoiMarkList places = Robolectric.buildActivity(ActivityPoiMarkList.class, placesIntent).setup().get();
		// Idled so the place list is loaded before an item is clicked.
		ShadowLooper.idleMainLooper();
		ListView list = (ListView) places.findViewById(R.id.loaction_list_view);
		list.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();
		// Robolectric does not route results between separately built activities, so the places
		// screen's result code and intent are handed to the card by hand.
		shadowOf(card).receiveResult(placesIntent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
		assertEquals("南京东路餐厅", ((TextView) card.findViewById(R.id.id_tv_poi)).getText().toString());

		card.findViewById(R.id.id_share_camrea_btn).performClick();
		// Sharing first writes the card as a jpg named after the latest measurement's mid in
		// SAVE_FILE_DIRECTORY.
		ShadowLooper.idleMainLooper();
		BeanSQL_MeasureHistory m = MethodDB_MeasureHistory.getLastMeasuerData(app.getmDB(), app.getmCurrentAccountUID(), false).get(0);
		assertTrue(new File(UtilConstants.SAVE_FILE_DIRECTORY + m.getMid() + ".jpg").length() > 0);
		popup().getContentView().findViewById(R.id.ll_share_wechat).performClick();
		// The WeChat entry screen is started from the application, not the card, so its intent is
		// read from the application's shadow.
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		ShadowLooper.idleMainLooper();

		// Re-read after sharing, since the row fetched earlier was read before the share detail
		// was written.
		m = MethodDB_MeasureHistory.getLastMeasuerData(app.getmDB(), app.getmCurrentAccountUID(), false).get(0);
		assertEquals("wxTimeLine", m.getShareDetail());
		AVObject meas = cloud(m.getMid());
		assertTrue(meas.getBoolean("shared"));
		assertEquals("200号", meas.getString("measuring_location_street_number"));
		// The poiId saved on the record must lead back to the place chosen on the card.
		assertEquals("南京东路餐厅", Phone.<Map<String, Object>> cloud("getPoiDetail", "objectId", meas.getString("poiId"), "noMeasList", 1).get("name"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void hchoCardFromCameraSharedToWeibo() throws Exception
	{
		Given.loggedIn("13800000002", "abc123");
		Given.boundMonitor(3, "CG3A0002");
		BaoPlusApplication app = BaoPlusApplication.getInstance();
		// The same five readings feed both the cloud save and the result screen's intent.
		ArrayList<Integer> values = new ArrayList<Integer>(Arrays.asList(40, 60, 75, 70, 65));
		String time = UtilTime.getCurrentTime("yyyy年MM月dd日 HH时mm分ss秒");
		LeanCloudMeasureResult.getInstance().cloudSaveCh2oMeasureResult(values, time);
		// Idles so the cloud save's callbacks run; the record's id is later read from
		// app.mHchoMid.
		ShadowLooper.idleMainLooper();
		// Reset so the final check proves that this share set it.
		app.mShareHchoSuccess = false;
		Intent resultIntent = new Intent(app, ActivityOnlyHCHOResult.class).putExtra("measure_time", 0).putExtra("measure_date", time)
				.putIntegerArrayListExtra("value_result", values);
		ActivityOnlyHCHOResult result = Robolectric.buildActivity(ActivityOnlyHCHOResult.class, resultIntent).setup().get();

		result.findViewById(R.id.id_share_measure).performClick();
		popup().getContentView().findViewById(R.id.share_take_photo_textview).performClick();
		Intent camera = shadowOf(result).getNextStartedActivityForResult().intent;
		// The camera writes its picture to the EXTRA_OUTPUT path, so the PNG goes there and the
		// result carries no data.
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(result).receiveResult(camera, Activity.RESULT_OK, null);

		Intent cardIntent = shadowOf(result).getNextStartedActivity();
		ActivityShareHcho early = Robolectric.buildActivity(ActivityShareHcho.class, cardIntent).setup().get();
		early.goback_share_picture(null); // left before the capture: nothing is saved
		// Two seconds on the main looper let any delayed capture run; after the early exit none
		// may have saved a file.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(new File(UtilConstants.SAVE_FILE_DIRECTORY + app.mHchoMid + ".jpg").exists());
		// A second card from the same intent, left open, must save a non-empty jpg within the same
		// two seconds.
		ActivityShareHcho card = Robolectric.buildActivity(ActivityShareHcho.class, cardIntent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(new File(UtilConstants.SAVE_FILE_DIRECTORY + app.mHchoMid + ".jpg").length() > 0);
		card.findViewById(R.id.show_camera_picture_relativelayout).performClick();
		card.findViewById(R.id.btn_title_share).performClick();
		popup().getContentView().findViewById(R.id.ll_share_sina).performClick();
		ActivityController<SinaShareActivity> weibo = Robolectric.buildActivity(SinaShareActivity.class, shadowOf(card).getNextStartedActivity()).setup();
		// The answer the Weibo screen sent is kept and then cleared, so after the recreate a null
		// next intent proves no second share started.
		Intent answer = shadowOf(weibo.get()).getNextStartedActivity();
		shadowOf(weibo.get()).clearNextStartedActivities();
		weibo.recreate(); // turned while Weibo answers: the share is not sent again
		assertNull(shadowOf(weibo.get()).getNextStartedActivity());
		// The kept answer is delivered as a new intent to the recreated screen.
		weibo.newIntent(answer);
		ShadowLooper.idleMainLooper();

		AVObject meas = cloud(app.mHchoMid);
		assertTrue(meas.getBoolean("shared"));
		assertTrue(meas.getBoolean("weiboShare"));
		assertTrue(app.mShareHchoSuccess);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void thirdGenCardWithNewPlaceSharedToMoments() throws Exception
	{
		Given.loggedIn("13800000003", "abc123");
		Given.boundMonitor(3, "CG3A0003");
		Given.measured(new Date(), 640, 45, 38, 30, 50);
		BaoPlusApplication app = BaoPlusApplication.getInstance();

		ActivityMeasureResult3Bao result = Robolectric.buildActivity(ActivityMeasureResult3Bao.class).setup().get();
		result.findViewById(R.id.btn_share_result).performClick();
		popup().getContentView().findViewById(R.id.share_take_photo_textview).performClick();
		Intent camera = shadowOf(result).getNextStartedActivityForResult().intent;
		photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(result).receiveResult(camera, Activity.RESULT_OK, null);

		ActivityShowCameraPicture3 card = Robolectric.buildActivity(ActivityShowCameraPicture3.class, shadowOf(result).getNextStartedActivity()).setup().get();
		((View) card.findViewById(R.id.id_tv_poi).getParent()).performClick();
		Intent placesIntent = shadowOf(card).getNextStartedActivityForResult().intent;
		ActivityPoiMarkList places = Robolectric.buildActivity(ActivityPoiMarkList.class, placesIntent).setup().get();
		ShadowLooper.idleMainLooper();
		// Searching for a name with no matches must show the no-result panel, from which a new
		// place is added.
		places.findViewById(R.id.id_ib_poi_search).performClick();
		((EditText) places.findViewById(R.id.et_search_poi)).setText("我的办公室");
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, places.findViewById(R.id.ll_search_no_poi).getVisibility());
		places.findViewById(R.id.iv_add_poi).performClick();
		Intent newPlaceIntent = shadowOf(places).getNextStartedActivityForResult().intent;
		ActivityCreateUserPoi newPlace = Robolectric.buildActivity(ActivityCreateUserPoi.class, newPlaceIntent).setup().get();
		// The new-place screen opens with the searched name already filled in.
		assertEquals("我的办公室", ((EditText) newPlace.findViewById(R.id.et_input_name)).getText().toString());
		newPlace.findViewById(R.id.location_type_et).performClick();
		// Confirms the location-type popup's current choice.
		popup().getContentView().findViewById(R.id.id_tv_popup_determine).performClick();
		newPlace.findViewById(R.id.comfirm_save_bt).performClick();
		ShadowLooper.idleMainLooper();
		// Results pass back in order: the new place goes to the places list, then the places list
		// goes to the card.
		shadowOf(places).receiveResult(newPlaceIntent, shadowOf(newPlace).getResultCode(), shadowOf(newPlace).getResultIntent());
		shadowOf(card).receiveResult(placesIntent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());
		assertEquals("我的办公室", ((TextView) card.findViewById(R.id.id_tv_poi)).getText().toString());

		card.findViewById(R.id.id_share_camrea_btn).performClick();
		ShadowLooper.idleMainLooper();
		popup().getContentView().findViewById(R.id.ll_share_wechatmoments).performClick();
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		ShadowLooper.idleMainLooper();

		BeanSQL_MeasureHistory m = MethodDB_MeasureHistory.getLastMeasuerData(app.getmDB(), app.getmCurrentAccountUID(), true).get(0);
		assertEquals("wxTimeLine", m.getShareDetail());
		AVObject meas = cloud(m.getMid());
		assertTrue(meas.getBoolean("wxTimeLineShare"));
		assertEquals("200号", meas.getString("measuring_location_street_number"));
		// shared_picture_url must be a file URI, the only scheme new File(URI) accepts, and the
		// file it names must be non-empty.
		assertTrue(new File(new URI(meas.getString("shared_picture_url"))).length() > 0);
	}

	private static AVObject cloud(String objectId)
	{
		// A one-slot array lets the anonymous callback store its result. It stays null if the
		// callback has not run by the time the looper goes idle.
		final AVObject[] found = new AVObject[1];
		new AVQuery<AVObject>("allMeas").getInBackground(objectId, new GetCallback<AVObject>()
		{
			public void done(AVObject o, AVException e)
			{
				found[0] = o;
			}
		});
		// Idling the main looper lets the background get deliver its callback before the value is
		// read.
		ShadowLooper.idleMainLooper();
		return found[0];
	}

	private static PopupWindow popup()
	{
		// Popups are tracked on the application's shadow, so the latest one is found whichever
		// activity showed it.
		return shadowOf(BaoPlusApplication.getInstance()).getLatestPopupWindow();
	}

	/** What the gallery or the camera hands over: a picture file. */
	private static void photo(File f) throws Exception
	{
		FileOutputStream out = new FileOutputStream(f);
		// A 60x40 ARGB bitmap compressed as PNG at quality 100; the stream is closed before any
		// screen reads the file.
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
