// The README's start command: starts the app under Robolectric from its launcher, with the stand-in air monitor up, and prints what the screen shows.
package com.raltelio.ck2bao.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltelio.ck2bao.android.activity.ActivityBootstrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		AirMonitor monitor = new AirMonitor(Integer.getInteger("monitor.generation", 3),
				System.getProperty("monitor.mac", "AA:BB:CC:DD:EE:01"), System.getProperty("monitor.sn", "CG3A0001"));
		monitor.setTemperature(Float.parseFloat(System.getProperty("monitor.temperature", "25.3")));
		monitor.setHcho(Integer.getInteger("monitor.hcho", 80));
		monitor.start();

		Activity boot = Robolectric.buildActivity(ActivityBootstrap.class).setup().get();
		Intent next = shadowOf(boot).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "");
	}

	private static void print(View v, String indent)
	{
		if (v.getVisibility() != View.VISIBLE)
		{
			return;
		}
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		if (!id.isEmpty() || !text.isEmpty())
		{
			System.out.println(indent + v.getClass().getSimpleName() + " " + id + text);
		}
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
