/*
 * One touch walk through the guide, login and every menu tab, run on a fixed-size screen.
 * Phone.tap fails on any view that has no size, lies off the screen or is not hit by a touch at
 * its centre, so layout faults at this size fail the test. Phone.next drives the app until it
 * starts the named screen and opens it; started screens of other classes are skipped.
 */
package com.raltelio.ck2bao.android;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelio.ck2bao.android.activity.ActivityBaoPlusMenu;
import com.raltelio.ck2bao.android.activity.ActivityCommunityDataDetail;
import com.raltelio.ck2bao.android.activity.ActivityHistory;
import com.raltelio.ck2bao.android.activity.ActivityLogin;
import com.raltelio.ck2bao.android.activity.ActivityOrderManager;
import com.raltelio.ck2bao.android.activity.ActivitySelectDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The ways in by touch from the first screen, on a phone of 360 by 740 dp. */
@RunWith(FreshApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest
{
	@Test
	public void signInTabsListsAndDialogsAreOnScreenAndTakeTouches()
	{
		// The account exists in the cloud replacement but none is current, so the guide is shown
		// and a real login is needed.
		Given.loggedOut("13800000031", "secret1");

		Phone phone = new Phone();
		BaoPlusMainActivity guide = phone.start(BaoPlusMainActivity.class, null);
		// Only checks that the new-user button is reachable; the registration screen it starts is
		// skipped by the next call.
		phone.tap(guide.findViewById(R.id.new_user_btn));
		phone.tap(guide.findViewById(R.id.login_btn));
		Activity login = phone.next(ActivityLogin.class);
		type(phone, login, R.id.id_edt_username, "13800000031");
		type(phone, login, R.id.id_edt_password, "secret1");
		// The forgot-password link is likewise only tapped for reachability; its reset screen is
		// never opened.
		phone.tap(login.findViewById(R.id.id_tv_forfet));
		phone.tap(login.findViewById(R.id.id_btn_login));
		// Hands the login result back to the guide, which then starts the menu.
		phone.back(guide, login);
		ActivityBaoPlusMenu menu = phone.next(ActivityBaoPlusMenu.class);

		// With no monitor bound, the generation-3 measure button opens a dialog; after cancelling
		// it the app must start device selection.
		phone.tap(menu.findViewById(R.id.circlelayout3).findViewById(R.id.start_measure));
		Dialog noDevice = ShadowDialog.getLatestDialog();
		phone.tap(noDevice.findViewById(R.id.id_btn_basic_dialog_cancel));
		phone.pressBack(phone.next(ActivitySelectDevice.class), menu);

		phone.tap(menu.findViewById(R.id.id_menu_rbtn_community));
		phone.tap(menu.findViewById(R.id.iv_zhefu_com_home));
		ListView places = (ListView) menu.findViewById(R.id.community_data_listview);
		// The first data row sits after the list's header views, so it is reached by skipping
		// getHeaderViewsCount() children.
		phone.tap(places.getChildAt(places.getHeaderViewsCount()));
		phone.pressBack(phone.next(ActivityCommunityDataDetail.class), menu);

		phone.tap(menu.findViewById(R.id.id_menu_rbtn_discord));
		phone.tap(menu.findViewById(R.id.id_menu_buy_product));
		phone.tap(menu.findViewById(R.id.img_buy_message));
		phone.pressBack(phone.next(ActivityOrderManager.class), menu);

		phone.tap(menu.findViewById(R.id.id_menu_rbtn_my));
		phone.tap(menu.findViewById(R.id.id_rlyt_history));
		phone.next(ActivityHistory.class);
	}

	/**
	 * The field is tapped before its text is set, so a field that is hidden or off the screen
	 * fails before anything is typed.
	 */
	private static void type(Phone phone, Activity a, int id, String text)
	{
		phone.tap(a.findViewById(id));
		((TextView) a.findViewById(id)).setText(text);
	}
}
