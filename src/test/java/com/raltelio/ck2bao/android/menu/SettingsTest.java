/*
 * Checks the "my" tab and the update popup on a started ActivityBaoPlusMenu. The first test logs
 * in, binds a monitor, reads the account and monitor fields and follows the measurement row. It
 * then confirms exit and checks three changes: the account-status row, the stored entry under the
 * uid and the installation id. The menu must stay open with its login panel shown. The second test
 * points avoscloud.data at a temporary app-version list before the menu starts, follows the
 * popup's image to a browser intent, then runs an update check that only shows a toast.
 */
package com.raltelio.ck2bao.android.menu;

import static com.raltelio.ck2bao.android.menu.MenuTest.startMenu;
import static com.raltelio.ck2bao.android.menu.MenuTest.tab;
import static com.raltelio.ck2bao.android.menu.MenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.avos.avoscloud.AVInstallation;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.FreshApp;
import com.raltelio.ck2bao.android.Given;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityBaoPlusMenu;
import com.raltelio.ck2bao.android.activity.ActivityBgMeasure;
import com.raltelio.ck2bao.android.activity.ActivityLogin;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.welsavik.health.sql.bean.BeanSQLAccountStatus;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(FreshApp.class)
public class SettingsTest
{
	@Test
	public void settingsShowAccountAndExitLogsOut()
	{
		// The returned uid keys both the account-status query and the shared-preferences lookup
		// after exit.
		String uid = Given.loggedIn("13800000003", "pw123456");
		Given.boundMonitor(3, "CG3A0003");
		// Gives the account a saved pattern password before the menu starts, so the exit has a
		// stored value to clear.
		BaoPlusSharepreference.getInstance(BaoPlusApplication.getInstance()).saveLocusPasswd("1478");
		ActivityBaoPlusMenu menu = startMenu();
		tab(menu, R.id.id_menu_rbtn_my);
		assertEquals("13800000003", text(menu, R.id.id_account_phone));
		assertEquals("CG3A0003", text(menu, R.id.id_bao_mac));
		// While logged in the login panel is hidden; after exit the same view must turn visible.
		assertEquals(View.GONE, menu.findViewById(R.id.linear_login).getVisibility());
		menu.findViewById(R.id.relayout_bg_measure).performClick();
		assertEquals(ActivityBgMeasure.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		menu.findViewById(R.id.id_btn_exit).performClick();
		// Confirms the exit in the dialog it raised. The looper is then idled so work posted by
		// the confirmation runs before the checks.
		ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_basic_dialog_determine).performClick();
		ShadowLooper.idleMainLooper();
		// Exactly one account-status row must exist for this uid with status 300; the where clause
		// is built by concatenation, so for uid "u1" it reads myId = 'u1' and status = 300.
		assertEquals(1, BaoPlusApplication.getInstance().getmDB()
				.findAllByWhere(BeanSQLAccountStatus.class, "myId = '" + uid + "' and status = 300").size());
		// The entry keyed by the uid in WelsavikShared must still exist but hold an empty string;
		// null would mean it was removed instead.
		assertEquals("", BaoPlusApplication.getInstance().getSharedPreferences("WelsavikShared", Context.MODE_PRIVATE).getString(uid, null));
		// After exit, the current installation's id differs from the one the application still
		// holds in mInstallationId.
		assertNotEquals(BaoPlusApplication.getInstance().mInstallationId, AVInstallation.getCurrentInstallation().getInstallationId());
		assertFalse(menu.isFinishing());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.linear_login).getVisibility());
		menu.findViewById(R.id.tv_go_to_login).performClick();
		assertEquals(ActivityLogin.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newerBuildShowsUpdatePopupSameBuildNone() throws Exception
	{
		// The temporary directory receives appVersions.json, and the avoscloud.data property
		// points the app at that directory.
		File dir = Files.createTempDirectory("avoscloud").toFile();
		Files.write(new File(dir, "appVersions.json").toPath(),
				"[{\"bundle\": \"com.raltelio.ck2bao.android\", \"build\": 2, \"installUrl\": \"http://127.0.0.1:9/app/ck2bao-2.apk\"}]".getBytes("UTF-8"));
		System.setProperty("avoscloud.data", dir.getPath());
		ActivityBaoPlusMenu menu;
		// The property only needs to be set while the menu starts. It is cleared in finally so it
		// never leaks into later tests, even when login or the menu start throws.
		try {
			Given.loggedIn("13800000004", "pw123456");
			menu = startMenu();
		} finally {
			System.clearProperty("avoscloud.data");
		}
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		ImageView image = (ImageView) popup.findViewById(R.id.id_popup_prize_img);
		// The popup must show the default update image, compared by the resource id the drawable
		// was created from.
		assertEquals(R.drawable.img_default_update, shadowOf(image.getDrawable()).getCreatedFromResId());
		image.performClick();
		// Tapping the image opens a VIEW intent whose data is exactly the installUrl listed in the
		// JSON.
		Intent browser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://127.0.0.1:9/app/ck2bao-2.apk", browser.getDataString());

		tab(menu, R.id.id_menu_rbtn_my);
		// Idling the main looper lets the check's posted work finish before the toast is read.
		menu.findViewById(R.id.id_rlyt_version_update).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		// Whichever dialog is latest must not be showing, so the check raised no update popup.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
