/*
 * Checks that starting a measurement while logged out sends the user to login first, and then,
 * because no monitor is bound, to device selection. The menu starts several activities; the test
 * skips through them to the login request, feeds back its result code, and cancels the no-device
 * dialog.
 */
package com.raltelio.ck2bao.android.measure;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.raltelio.ck2bao.android.FreshApp;
import com.raltelio.ck2bao.android.Given;
import com.raltelio.ck2bao.android.Phone;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityLogin;
import com.raltelio.ck2bao.android.activity.ActivitySelectDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(FreshApp.class)
public class MeasureStartTest
{
	@Test
	public void loggedOutMeasureAsksForLoginThenForADevice()
	{
		Activity menu = new Phone().home(3);
		ShadowActivity.IntentForResult login = shadowOf(menu).getNextStartedActivityForResult();
		// The menu can start other activities before login, so started intents are skipped until
		// the login one appears.
		while (!login.intent.getComponent().getClassName().equals(ActivityLogin.class.getName()))
		{
			login = shadowOf(menu).getNextStartedActivityForResult();
		}
		assertEquals(259, login.requestCode);

		// the login screen logs in and answers 259; no monitor is bound yet
		Given.loggedIn("13800000048", "secret48");
		// Login is done directly, then the login screen's answer is delivered to the menu with the
		// same request code.
		shadowOf(menu).receiveResult(login.intent, 259, new Intent());
		Dialog noDevice = ShadowDialog.getLatestDialog();
		// Cancelling the dialog that reports no bound monitor leads to the device selection
		// screen.
		noDevice.findViewById(R.id.id_btn_basic_dialog_cancel).performClick();
		assertEquals(ActivitySelectDevice.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}
}
