/*
 * Exercises the community tab of the main menu through Robolectric: the nearby place list, and a
 * place's detail with follow, hope-better and share. It also covers search with paging, switching
 * city, the map, reporting a gallery photo and browsing a category. Each test starts with
 * communityTab, which builds the menu and stores its controller in the menu field; that field is
 * usable only after the call. Screens are chained with start, which takes the next intent the
 * previous activity launched and builds that activity. Each intent is consumed once, so the start
 * calls must follow the clicks in the same order.
 */
package com.raltelio.ck2bao.android.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.FreshApp;
import com.raltelio.ck2bao.android.Given;
import com.raltelio.ck2bao.android.Phone;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityBDMapModel;
import com.raltelio.ck2bao.android.activity.ActivityBaoPlusMenu;
import com.raltelio.ck2bao.android.activity.ActivityCommunityClassDetail;
import com.raltelio.ck2bao.android.activity.ActivityCommunityDataDetail;
import com.raltelio.ck2bao.android.activity.ActivityCreateUserPoi;
import com.raltelio.ck2bao.android.activity.ActivityImageGallery;
import com.raltelio.ck2bao.android.activity.ActivityLogin;
import com.raltelio.ck2bao.android.activity.ActivityPoiSearchList;
import com.raltelio.ck2bao.android.activity.ActivityReportErrorPoiPicture;
import com.raltelio.ck2bao.android.activity.ActivitySwitchLoaction;
import com.raltelio.ck2bao.android.activity.manualMeasure.ActivityMeasureSyntheticHCHO;
import com.raltelio.ck2bao.android.leancloud.LeanCloudMeasureResult;
import com.raltelio.ck2bao.android.model.CommunityDataModel;
import com.raltelio.ck2bao.android.model.PoiModel;
import com.raltelio.ck2bao.android.share.ShareRecordModel;
import com.raltelio.ck2bao.android.share.SinaShareActivity;
import com.raltelio.ck2bao.android.view.HorizontalListView;
import com.welsavik.health.sql.engine.MethodDB_MeasureHistory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(FreshApp.class)
public class CommunityTest
{
	/**
	 * Kept as a controller rather than the activity, so the city test can pause and resume the
	 * menu around the screen it opened.
	 */
	private ActivityController<ActivityBaoPlusMenu> menu;

	/** The app's menu, its community tab tapped: the places near the Baidu stand-in's location are listed. */
	private ListView communityTab()
	{
		menu = Robolectric.buildActivity(ActivityBaoPlusMenu.class).setup();
		menu.get().findViewById(R.id.id_menu_rbtn_community).performClick();
		ShadowLooper.idleMainLooper();
		return (ListView) menu.get().findViewById(R.id.community_data_listview);
	}

	/**
	 * The adapter puts three entries before the first place, so row 0 is adapter position 3. For
	 * example, performItemClick(null, 4, 0) opens row 1, 人民广场.
	 */
	private static String name(ListView list, int row)
	{
		return ((CommunityDataModel) list.getAdapter().getItem(row + 3)).getName();
	}

	/**
	 * Searches the whole decor view, so an id anywhere in the window is found.
	 */
	private static String text(Activity a, int id)
	{
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so a second call without a new click
	 * gets the following launch or null. Idling after setup lets the new screen's posted loads
	 * finish before the caller reads its views.
	 */
	private static <T extends Activity> T start(Activity from, Class<T> screen)
	{
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		T a = Robolectric.buildActivity(screen, next).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	@Test
	public void placeDetailShowsItsDataAndFollowHopeAndShareAfterLogin()
	{
		ListView list = communityTab();
		assertEquals("南京东路餐厅", name(list, 0));
		assertEquals("人民广场", name(list, 1));
		list.performItemClick(null, 4, 0);
		ActivityCommunityDataDetail detail = start(menu.get(), ActivityCommunityDataDetail.class);
		assertEquals("黄浦区人民大道120号", text(detail, R.id.com_data_address_tv));
		assertEquals("优", text(detail, R.id.com_data_harm_leve));
		assertEquals("舒适", text(detail, R.id.com_data_comfor_leve));
		assertEquals("温度适宜，湿度适宜", text(detail, R.id.com_data_talk_comfor_tv));
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.com_data_history_data_ll)).getChildCount());
		assertEquals(detail.getString(R.string.str_follow) + "(3)", text(detail, R.id.com_data_focus_tv));

		// Following while logged out opens the login screen instead of counting.
		detail.findViewById(R.id.com_data_focus_ll).performClick();
		Intent login = shadowOf(detail).getNextStartedActivity();
		assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
		// The login is recorded before the result is delivered. When the result arrives, the
		// detail then finds a user, and the follow count moves from 3 to 4.
		String uid = Given.loggedIn("13800000010", "secret10");
		shadowOf(detail).receiveResult(login, 259, null);
		ShadowLooper.idleMainLooper();
		assertEquals(detail.getString(R.string.str_follow) + "(4)", text(detail, R.id.com_data_focus_tv));
		detail.findViewById(R.id.com_data_hope_better_ll).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(detail.getString(R.string.str_hope_better) + "(3)", text(detail, R.id.com_data_hope_better_tv));

		detail.findViewById(R.id.com_data_exposure_ll).performClick();
		// The share button opens a popup window, not an activity, so its Sina entry is reached
		// through the latest popup's content view.
		shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_share_sina).performClick();
		Intent weibo = new Phone().next(SinaShareActivity.class).getIntent();
		ShareRecordModel share = (ShareRecordModel) weibo.getSerializableExtra("share_model");
		// The share link carries the place's object id and the logged-in uid, so it differs per
		// user.
		assertEquals("http://u.health-app.example/poi?id=poi00000000000000000001&u=" + uid, share.getmUrl());
		assertTrue(share.getmUrlTitle().startsWith("人民广场,"));

		// measured at the nearest place, not yet in the cloud: it gets an id, its detail lists the reading at its HCHO level
		Given.boundMonitor(2, "CK2A0010");
		// getView builds a fresh row for position 3, the nearest place. Tapping its no-data link
		// starts a measurement for that place.
		list.getAdapter().getView(3, null, list).findViewById(R.id.ll_community_no_data).performClick();
		ShadowLooper.idleMainLooper();
		Intent measure = shadowOf(menu.get()).getNextStartedActivity();
		assertEquals(ActivityMeasureSyntheticHCHO.class.getName(), measure.getComponent().getClassName());
		Given.measured(new Date(), 650, 50, 35, 40, 600);
		String mid = MethodDB_MeasureHistory.getLastMeasuerData(BaoPlusApplication.getInstance().getmDB(), uid, false).get(0).getMid();
		// The reading is stored locally first. Its mid is then linked to the object id of the
		// PoiModel carried by the measurement intent, and only after that link does the detail
		// show it.
		LeanCloudMeasureResult.getInstance().cloudSaveShareMeasureResult(mid, "wxTimeLine", ((PoiModel) measure.getSerializableExtra("PoiModel")).getObjectId());
		list.performItemClick(null, 3, 0);
		detail = start(menu.get(), ActivityCommunityDataDetail.class);
		assertEquals("严重超标", text(detail, R.id.com_data_harm_leve));
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.com_data_history_data_ll)).getChildCount());
	}

	@Test
	public void searchByNameListsNearestFirstAndLoadsTheNextPage()
	{
		communityTab();
		menu.get().findViewById(R.id.community_search_ll).performClick();
		ActivityPoiSearchList search = start(menu.get(), ActivityPoiSearchList.class);
		EditText words = (EditText) search.findViewById(R.id.et_search_poi);
		words.setText("南京东路");
		// IME_ACTION_SEARCH runs the search as the keyboard's search key would; idling lets the
		// results arrive.
		words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ShadowLooper.idleMainLooper();
		ListView found = (ListView) search.findViewById(R.id.loaction_list_view);
		// Two adapter positions are not places, so 12 entries hold 10 results. Places start at
		// position 1, as the name checks show.
		assertEquals(10, found.getAdapter().getCount() - 2);
		assertEquals("南京东路餐厅", ((PoiModel) found.getItemAtPosition(1)).getName());
		assertEquals("南京东路书店", ((PoiModel) found.getItemAtPosition(2)).getName());

		// A large fling scrolls to the end, which asks for the next page. Idling five seconds of
		// looper time covers the delayed load, after which an 11th place sits at position 11.
		found.fling(100000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(11, found.getAdapter().getCount() - 2);
		assertEquals("南京东路超市", ((PoiModel) found.getItemAtPosition(11)).getName());
		found.performItemClick(null, 11, 0);
		ActivityCommunityDataDetail detail = start(search, ActivityCommunityDataDetail.class);
		assertEquals("黄浦区南京东路1300号", text(detail, R.id.com_data_address_tv));

		search.findViewById(R.id.iv_add_poi).performClick();
		// Adding a place from the search screen fills in its name with the current search words.
		assertEquals("南京东路", ((EditText) start(search, ActivityCreateUserPoi.class).findViewById(R.id.et_input_name)).getText().toString());
	}

	@Test
	public void switchingToACityListsItsPlacesAndBackToTheCurrentLocationRestoresThem()
	{
		ListView list = communityTab();
		TextView place = (TextView) menu.get().findViewById(R.id.community_nearby_address_tv);
		place.performClick();
		Intent switching = shadowOf(menu.get()).getNextStartedActivity();
		// The menu is paused and later resumed by hand to walk the lifecycle of returning from the
		// city screen. The resume reloads the list for the chosen place.
		menu.pause();
		ActivitySwitchLoaction city = Robolectric.buildActivity(ActivitySwitchLoaction.class, switching).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("上海市", text(city, R.id.map_title_tv));
		city.findViewById(R.id.map_title_tv).performClick();
		View popup = shadowOf(city.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) popup.findViewById(R.id.id_popup_city)).setCurrentItem(0);
		// Confirming after wheel item 0 is picked switches the city, and the district shown
		// becomes 西城区.
		popup.findViewById(R.id.id_tv_popup_determine).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("西城区", text(city, R.id.location_switch_address));
		// Tapping the district finishes the city screen. Its result code is then handed to the
		// menu as the answer to the original switching intent.
		city.findViewById(R.id.location_switch_address).performClick();
		assertTrue(city.isFinishing());
		shadowOf(menu.get()).receiveResult(switching, shadowOf(city).getResultCode(), null);
		menu.resume();
		ShadowLooper.idleMainLooper();
		assertEquals("目的(西城区)", place.getText().toString());
		assertEquals("王府井百货", name(list, 0));

		place.performClick();
		switching = shadowOf(menu.get()).getNextStartedActivity();
		menu.pause();
		city = Robolectric.buildActivity(ActivitySwitchLoaction.class, switching).setup().get();
		// goback_current_tv picks the device's own location again, restoring the first label and
		// first place.
		city.findViewById(R.id.goback_current_tv).performClick();
		shadowOf(menu.get()).receiveResult(switching, shadowOf(city).getResultCode(), null);
		menu.resume();
		ShadowLooper.idleMainLooper();
		assertEquals("当前(黄浦区人民大道)", place.getText().toString());
		assertEquals("南京东路餐厅", name(list, 0));
	}

	@Test
	public void theMapShowsOneMarkerPerPlaceAndAMarkerTapOpensItsDetail()
	{
		ListView list = communityTab();
		menu.get().findViewById(R.id.community_see_map_tv).performClick();
		ActivityBDMapModel map = start(menu.get(), ActivityBDMapModel.class);
		BaiduMap markers = ((MapView) map.findViewById(R.id.mapview)).getMap();
		// The three non-place adapter positions are subtracted, so the count is one marker per
		// listed place.
		assertEquals(list.getAdapter().getCount() - 3, markers.getMarkers().size());
		// Marker index 1 shows the same place as list row 1.
		markers.clickMarker(markers.getMarkers().get(1));
		assertEquals("人民广场", text(map, R.id.community_name_tv));
		// Tapping the info box, not the marker itself, opens the detail.
		map.findViewById(R.id.marker_info_layout).performClick();
		ActivityCommunityDataDetail detail = start(map, ActivityCommunityDataDetail.class);
		assertEquals("黄浦区人民大道120号", text(detail, R.id.com_data_address_tv));
	}

	@Test
	public void aGalleryPhotoIsReportedWrongAfterLogin()
	{
		ListView list = communityTab();
		list.performItemClick(null, 4, 0);
		// The detail opens on row 1, and item 1 of its photo strip then opens the gallery.
		ActivityCommunityDataDetail detail = start(menu.get(), ActivityCommunityDataDetail.class);
		((HorizontalListView) detail.findViewById(R.id.horizontal_listview)).performItemClick(null, 1, 1);
		ActivityImageGallery gallery = start(detail, ActivityImageGallery.class);
		gallery.findViewById(R.id.data_detail_report_erro).performClick();
		ActivityReportErrorPoiPicture report = start(gallery, ActivityReportErrorPoiPicture.class);
		report.findViewById(R.id.reason_error_2_rb).performClick();
		report.findViewById(R.id.data_detail_report_erro).performClick();
		// Submitting asks for confirmation in a dialog. Confirming while logged out opens the
		// login screen, and the feedback toast appears only after the login result.
		ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_basic_dialog_determine).performClick();
		Intent login = shadowOf(report).getNextStartedActivity();
		assertEquals(ActivityLogin.class.getName(), login.getComponent().getClassName());
		String uid = Given.loggedIn("13800000011", "secret11");
		shadowOf(report).receiveResult(login, 259, null);
		ShadowLooper.idleMainLooper();
		assertEquals(report.getString(R.string.str_thank_feedback), ShadowToast.getTextOfLatestToast());

		final List<AVObject> stored = new ArrayList<AVObject>();
		// findInBackground returns before the rows arrive, so the callback collects them into a
		// list, and idling the main looper is what runs the callback.
		new AVQuery<AVObject>("measureErrors").findInBackground(new FindCallback<AVObject>()
		{
			public void done(List<AVObject> rows, AVException e)
			{
				stored.addAll(rows);
			}
		});
		ShadowLooper.idleMainLooper();
		assertEquals(1, stored.size());
		// The stored row names the reported measurement, the logged-in user and the text of the
		// chosen reason button.
		assertEquals("meas0000000000000000002", stored.get(0).get("measId"));
		assertEquals(uid, stored.get(0).get("userid"));
		assertEquals(report.getString(R.string.reason_error_2), stored.get(0).get("reason"));
	}

	@Test
	public void aCategoryOpensItsPlacesNearby()
	{
		communityTab();
		ViewGroup pager = (ViewGroup) menu.get().findViewById(R.id.class_view_pager);
		View shown = null;
		// The pager's children are checked one by one. The shown page is the one whose left edge
		// equals the pager's scroll offset; if none matches, shown stays null.
		for (int i = 0; i < pager.getChildCount(); i++)
		{
			View page = pager.getChildAt(i);
			shown = page.getLeft() == pager.getScrollX() ? page : shown;
		}
		assertEquals("商场", text(shown, R.id.tv_type3));
		shown.findViewById(R.id.iv_icon3).performClick();
		ActivityCommunityClassDetail category = start(menu.get(), ActivityCommunityClassDetail.class);
		assertEquals("商场", text(category, R.id.tv_class_detail_title));
		ListView places = (ListView) category.findViewById(R.id.lv_class_detail);
		// Only one mall, 静安寺商场, is listed near the current location.
		assertEquals(1, places.getAdapter().getCount());
		assertEquals("静安寺商场", ((CommunityDataModel) places.getAdapter().getItem(0)).getName());
		places.performItemClick(null, 0, 0);
		ActivityCommunityDataDetail detail = start(category, ActivityCommunityDataDetail.class);
		assertEquals("静安区南京西路1699号", text(detail, R.id.com_data_address_tv));
	}
}
