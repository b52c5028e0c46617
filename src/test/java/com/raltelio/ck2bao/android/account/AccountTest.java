/*
 * Account flows against the LeanCloud replacement: registration with an SMS code and a WeChat
 * step, the password-length check, login from the guide, password reset, phone change, and WeChat
 * linking. Most tests build each screen with Robolectric from the intent the previous one started.
 * They click buttons directly and idle the main looper so the replacement's callbacks run. They
 * then check toasts, result codes and rows in the local database. The where-clauses filter on myId
 * for the account's uid.
 */
package com.raltelio.ck2bao.android.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.avos.avoscloud.AVSMS;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.BaoPlusMainActivity;
import com.raltelio.ck2bao.android.FreshApp;
import com.raltelio.ck2bao.android.Given;
import com.raltelio.ck2bao.android.Phone;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityAccountSettingPhone;
import com.raltelio.ck2bao.android.activity.ActivityAccountSettingResetPassword;
import com.raltelio.ck2bao.android.activity.ActivityBaoPlusMenu;
import com.raltelio.ck2bao.android.activity.ActivityBootstrap;
import com.raltelio.ck2bao.android.activity.ActivityLogin;
import com.raltelio.ck2bao.android.activity.ActivityRegistration;
import com.raltelio.ck2bao.android.activity.ActivityRegistrationWX;
import com.raltelio.ck2bao.android.activity.ActivityWetChatLogin;
import com.raltelio.ck2bao.android.wxapi.WXEntryActivity;
import com.welsavik.health.sql.bean.BeanSQLAccountInfo;
import com.welsavik.health.sql.bean.BeanSQLAccountStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test gets a fresh sandbox, so each one can register the same number again without meeting
 * the previous test's account.
 */
@RunWith(FreshApp.class)
public class AccountTest
{
	/**
	 * The one number every test registers or logs in with.
	 */
	private static final String PHONE = "13800000001";

	@Before
	public void permissionsGranted()
	{
		// Granted before each test, so the screens' checks for storage, location and camera pass
		// without a prompt.
		shadowOf(BaoPlusApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
	}

	@Test
	public void newUserRegistersThroughWeChat()
	{
		BaoPlusApplication app = BaoPlusApplication.getInstance();
		BaoPlusMainActivity guide = Robolectric.buildActivity(BaoPlusMainActivity.class).setup().get();
		guide.findViewById(R.id.new_user_btn).performClick();
		Activity reg = Robolectric.buildActivity(ActivityRegistration.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		text(reg, R.id.id_edt_registration_phone, PHONE);
		reg.findViewById(R.id.id_btn_obtain).performClick();
		ShadowLooper.idleMainLooper();
		String code = AVSMS.getLastCode(PHONE);
		// Builds a wrong code by changing only the first digit: a leading 9 becomes 1, anything
		// else becomes 9. For example "912345" gives "112345" and "123456" gives "923456", so it
		// can never equal the real code.
		text(reg, R.id.id_edt_registration_verification, code.startsWith("9") ? "1" + code.substring(1) : "9" + code.substring(1));
		text(reg, R.id.id_edt_registration_initialpassword, "secret1");
		reg.findViewById(R.id.id_btn_registration).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// A rejected code must start no further screen.
		assertNull(shadowOf(reg).getNextStartedActivity());

		text(reg, R.id.id_edt_registration_verification, code);
		reg.findViewById(R.id.id_btn_registration).performClick();
		ShadowLooper.idleMainLooper();
		Activity wx = Robolectric.buildActivity(ActivityRegistrationWX.class, shadowOf(reg).getNextStartedActivity()).setup().get();
		wx.findViewById(R.id.ibtn_wx_login_link).performClick();
		// The WeChat screen is started through the application context, so its intent is taken
		// from the app's queue, not the registration screen's.
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		ShadowLooper.idleMainLooper();

		// Registration through WeChat ends with result 287 and exactly one status row, with status
		// 100, this phone and the new uid.
		assertEquals(287, shadowOf(wx).getResultCode());
		String uid = app.getmCurrentAccountUID();
		assertEquals(1, app.getmDB().findAll(BeanSQLAccountStatus.class).size());
		assertEquals(1, app.getmDB().findAllByWhere(BeanSQLAccountStatus.class, "status = 100 AND mobile = '" + PHONE + "' AND myId = '" + uid + "'").size());
		// The nickname stored is the one the WeChat replacement hands back.
		assertEquals("微信用户", app.getmDB().findAllByWhere(BeanSQLAccountInfo.class, "mobile = '" + PHONE + "' AND myId = '" + uid + "'").get(0).getWxNickName());

		// Asking for a code again for the same number is refused at the code step.
		Activity again = Robolectric.buildActivity(ActivityRegistration.class).setup().get();
		text(again, R.id.id_edt_registration_phone, PHONE);
		again.findViewById(R.id.id_btn_obtain).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("手机号已注册", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPasswordShortenedBelowSixIsNotRegistered()
	{
		Activity reg = Robolectric.buildActivity(ActivityRegistration.class).setup().get();
		text(reg, R.id.id_edt_registration_phone, PHONE);
		reg.findViewById(R.id.id_btn_obtain).performClick();
		ShadowLooper.idleMainLooper();
		text(reg, R.id.id_edt_registration_verification, AVSMS.getLastCode(PHONE));
		text(reg, R.id.id_edt_registration_initialpassword, "secret1");
		// The valid password is cut to three characters after entry, so the test passes only if
		// the length is checked on the text present at the click.
		text(reg, R.id.id_edt_registration_initialpassword, "sec");
		reg.findViewById(R.id.id_btn_registration).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(reg).getNextStartedActivity());
		assertEquals(reg.getString(R.string.str_passwd_length_erro), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registeredUserLogsInFromTheGuide()
	{
		BaoPlusApplication app = BaoPlusApplication.getInstance();
		// An unrelated logged-out row with status 300 is saved first. After the successful login
		// only one status row may remain, so the login must leave no leftover rows.
		BeanSQLAccountStatus other = new BeanSQLAccountStatus();
		other.setUid("olduid");
		other.setStatus(300);
		app.getmDB().save(other);
		String uid = Given.loggedOut(PHONE, "secret1");

		Phone phone = new Phone();
		BaoPlusMainActivity guide = phone.start(BaoPlusMainActivity.class, null);
		guide.findViewById(R.id.login_btn).performClick();
		Activity login = phone.next(ActivityLogin.class);
		text(login, R.id.id_edt_password, "secret1");
		login.findViewById(R.id.id_btn_login).performClick();
		ShadowLooper.idleMainLooper();
		// An empty username gives exactly one toast and stops there.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("请输入您的账号！", ShadowToast.getTextOfLatestToast());

		text(login, R.id.id_edt_username, PHONE);
		text(login, R.id.id_edt_password, "wrong12");
		login.findViewById(R.id.id_btn_login).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		// A wrong password keeps the login screen open.
		assertFalse(login.isFinishing());

		text(login, R.id.id_edt_password, "secret1");
		login.findViewById(R.id.id_btn_login).performClick();
		ShadowLooper.idleMainLooper();
		// A successful login finishes with result code 259 and leaves one row with status 200 for
		// the registered uid.
		assertEquals(259, shadowOf(login).getResultCode());
		assertEquals(1, app.getmDB().findAll(BeanSQLAccountStatus.class).size());
		assertEquals(uid, app.getmDB().findAllByWhere(BeanSQLAccountStatus.class, "status = 200").get(0).getUid());

		// The guide receives the login result, starts the menu and finishes itself.
		phone.back(guide, login);
		ActivityBaoPlusMenu menu = phone.next(ActivityBaoPlusMenu.class);
		assertTrue(guide.isFinishing());
		menu.findViewById(R.id.id_menu_rbtn_my).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(PHONE, ((TextView) menu.findViewById(R.id.id_account_phone)).getText().toString());
	}

	@Test
	public void forgottenPasswordIsResetFromLogin()
	{
		Given.loggedIn(PHONE, "secret1");
		Activity login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		login.findViewById(R.id.id_tv_forfet).performClick();
		Intent forgot = shadowOf(login).getNextStartedActivity();
		// The forgot link opens the reset screen with stype 2.
		assertEquals(2, forgot.getIntExtra("stype", 0));
		Activity reset = Robolectric.buildActivity(ActivityAccountSettingResetPassword.class, forgot).setup().get();
		text(reset, R.id.id_edt_phone, PHONE);
		reset.findViewById(R.id.id_btn_account_phone_reset).performClick();
		ShadowLooper.idleMainLooper();
		text(reset, R.id.id_edt_reset_verification, AVSMS.getLastCode(PHONE));
		text(reset, R.id.id_edt_reset_newpassword, "newpass2");
		reset.findViewById(R.id.id_btn_password_confirmation).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(reset.isFinishing());

		// After the reset, the old password must fail and the new one succeed.
		text(login, R.id.id_edt_username, PHONE);
		text(login, R.id.id_edt_password, "secret1");
		login.findViewById(R.id.id_btn_login).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		text(login, R.id.id_edt_password, "newpass2");
		login.findViewById(R.id.id_btn_login).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(259, shadowOf(login).getResultCode());
	}

	@Test
	public void phoneIsChangedFromSettings()
	{
		String uid = Given.loggedIn(PHONE, "secret1");
		ActivityBaoPlusMenu menu = settings();
		menu.findViewById(R.id.id_rlyt_account_phone).performClick();
		Activity change = Robolectric.buildActivity(ActivityAccountSettingPhone.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// The new number gets its own SMS code, which is read back for the confirmation.
		text(change, R.id.id_edt_newphone_new, "13900000009");
		change.findViewById(R.id.id_btn_account_phone).performClick();
		ShadowLooper.idleMainLooper();
		text(change, R.id.id_edt_newphone_verification, AVSMS.getLastCode("13900000009"));
		text(change, R.id.id_edt_newphone_password, "secret1");
		change.findViewById(R.id.id_btn_newphone_confirmation).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(change.isFinishing());
		// The same uid's status row must now hold the new number and still be logged in (200).
		assertEquals(1, BaoPlusApplication.getInstance().getmDB().findAllByWhere(BeanSQLAccountStatus.class,
				"myId = '" + uid + "' AND mobile = '13900000009' AND status = 200").size());
	}

	@Test
	public void weChatIsLinkedAndUnlinkedFromSettings()
	{
		// AsyncTasks started during this test are dropped without running.
		ShadowPausedAsyncTask.overrideExecutor(r -> { });
		BaoPlusApplication app = BaoPlusApplication.getInstance();
		Given.loggedIn(PHONE, "secret1");
		ActivityBaoPlusMenu menu = settings();
		menu.findViewById(R.id.id_rlyt_wechat_login).performClick();
		Activity link = Robolectric.buildActivity(ActivityWetChatLogin.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		link.findViewById(R.id.ibtn_start_wechat_login).performClick();
		// As in registration, the WeChat screen is started through the application context, so its
		// intent comes from the app's queue.
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		ShadowLooper.idleMainLooper();
		assertTrue(link.isFinishing());
		BeanSQLAccountInfo info = app.getmAccountInfo();
		assertEquals("微信用户", info.getWxNickName());
		assertEquals("http://127.0.0.1:9/wx/head.jpg", info.getWxHeadImgUrl());

		menu.findViewById(R.id.id_rlyt_wechat_login).performClick();
		Activity unlink = Robolectric.buildActivity(ActivityWetChatLogin.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		assertEquals("微信用户", ((TextView) unlink.findViewById(R.id.tv_wechat_nick_name)).getText().toString());
		unlink.findViewById(R.id.ibtn_unwrap_wechat_login).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(unlink.isFinishing());
		// Unlinking clears the nickname and head image URL to empty strings, not to null.
		assertEquals("", app.getmAccountInfo().getWxNickName());
		assertEquals("", app.getmAccountInfo().getWxHeadImgUrl());
	}

	/**
	 * With a logged-in account, the bootstrap screen starts the menu; the helper opens that menu
	 * from the started intent and switches to the "my" tab.
	 */
	private static ActivityBaoPlusMenu settings()
	{
		ActivityBootstrap boot = Robolectric.buildActivity(ActivityBootstrap.class).setup().get();
		ActivityBaoPlusMenu menu = Robolectric.buildActivity(ActivityBaoPlusMenu.class, shadowOf(boot).getNextStartedActivity()).setup().get();
		// Idles so the menu's posted start-up work finishes before the tab is clicked.
		ShadowLooper.idleMainLooper();
		menu.findViewById(R.id.id_menu_rbtn_my).performClick();
		ShadowLooper.idleMainLooper();
		return menu;
	}

	/**
	 * Sets the text directly, with no tap or focus, unlike the touch walk's typing.
	 */
	private static void text(Activity a, int id, String s)
	{
		((EditText) a.findViewById(id)).setText(s);
	}
}
