/*
 * Drives the entry screen that other apps open by intent, and the push broadcast that raises a
 * notification. A request intent carries an app id, a method and parameters. Depending on login
 * state and parameters, the screen either loads a web page with the user id or finishes with a
 * numeric status extra: 0 when the page passes a result back, 1 when a logged-out user dismisses
 * the login dialog, 2 when parameters are absent, and 3 on the back button. The push case checks
 * that the alert text reaches the notification and that tapping it launches the bootstrap screen.
 */
package com.raltelio.ck2bao.android.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.FreshApp;
import com.raltelio.ck2bao.android.Given;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityBootstrap;
import com.raltelio.ck2bao.android.activity.ActivitySDKInterface;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(FreshApp.class)
public class OtherAppTest
{
	@Test
	public void loggedInRequestOpensThePageWhoseResultGoesBack() throws Exception
	{
		String uid = Given.loggedIn("13800000005", "secret1");
		ActivitySDKInterface sdk = Robolectric.buildActivity(ActivitySDKInterface.class, request()).setup().get();
		// Page loading is posted to the main looper, so the queue must drain before the web view's
		// last URL is read.
		ShadowLooper.idleMainLooper();
		ShadowWebView web = shadowOf((WebView) sdk.findViewById(R.id.h5_webview));
		assertTrue(web.getLastLoadedUrl().startsWith("http://127.0.0.1:9/thirdparty/demo?"));
		assertTrue(web.getLastLoadedUrl().contains("userid=" + uid));
		// The user id is sent twice: in the query string and in a custom request header.
		assertEquals(uid, web.getLastAdditionalHttpHeaders().get("BaoPlus-UserId"));

		// The object the page calls is registered under this JavaScript name; it is fetched and
		// called reflectively, the way the page's script would call it.
		Object page = web.getJavascriptInterface("AndroidNative");
		Method pass = page.getClass().getMethod("passResultToApp", String.class);
		// The interface object's class may not be public, so the method is made accessible before
		// it is invoked.
		pass.setAccessible(true);
		pass.invoke(page, "{\"ok\":1}");
		assertTrue(sdk.isFinishing());
		Intent result = shadowOf(sdk).getResultIntent();
		// The activity result code is 0, the value of RESULT_CANCELED, so callers must read the
		// outcome from the extras, where resultcode and status are both 0 for success.
		assertEquals(0, shadowOf(sdk).getResultCode());
		assertEquals(0, result.getIntExtra("resultcode", -1));
		assertEquals(0, result.getIntExtra("status", -1));
		assertEquals("{\"ok\":1}", result.getStringExtra("result"));
	}

	@Test
	public void loggedOutGetsStatusOneAndBackGetsThree()
	{
		ActivitySDKInterface sdk = Robolectric.buildActivity(ActivitySDKInterface.class, request()).setup().get();
		// Logged out, the screen shows a dialog instead of the page; its left button ends the
		// request with status 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ck3_dialog_left).performClick();
		assertEquals(1, shadowOf(sdk).getResultIntent().getIntExtra("status", -1));

		Given.loggedIn("13800000005", "secret1");
		ActivitySDKInterface back = Robolectric.buildActivity(ActivitySDKInterface.class, request()).setup().get();
		ShadowLooper.idleMainLooper();
		// The page's back control answers with status 3 instead of a result.
		back.findViewById(R.id.go_back_main_url).performClick();
		assertEquals(3, shadowOf(back).getResultIntent().getIntExtra("status", -1));
	}

	@Test
	public void loggedInRequestWithoutParamsGetsStatusTwo()
	{
		Given.loggedIn("13800000005", "secret1");
		Intent request = request();
		// Without reqParams the screen finishes during setup, before any page loads, with status
		// 2.
		request.removeExtra("reqParams");
		ActivitySDKInterface sdk = Robolectric.buildActivity(ActivitySDKInterface.class, request).setup().get();
		assertTrue(sdk.isFinishing());
		assertEquals(2, shadowOf(sdk).getResultIntent().getIntExtra("status", -1));
	}

	@Test
	public void pushShowsItsAlertAndATapOpensTheLauncher() throws Exception
	{
		BaoPlusApplication app = BaoPlusApplication.getInstance();
		app.sendBroadcast(new Intent("com.raltelio.ck2bao.android.push.broadcast.action")
				.putExtra("com.avos.avoscloud.Data", "{\"alert\":\"新活动上线\"}"));
		ShadowLooper.idleMainLooper();
		// The notification is looked up by the fixed id the push receiver posts it under.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(10086);
		assertEquals("新活动上线", n.extras.getString(Notification.EXTRA_TEXT));
		// Sending the content intent is what a tap does; the launcher it opens is read from the
		// application's started-activity queue.
		n.contentIntent.send();
		assertEquals(ActivityBootstrap.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Builds the intent another app would send; tests change individual extras on the returned
	 * copy to cover bad requests.
	 */
	private static Intent request()
	{
		return new Intent().setClassName("com.raltelio.ck2bao.android", ActivitySDKInterface.class.getName())
				.putExtra("appid", "demo-appid").putExtra("reqMethod", "liuliang").putExtra("reqParams", "10MB");
	}
}
