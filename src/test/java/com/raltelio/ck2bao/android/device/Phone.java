package com.raltelio.ck2bao.android.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityBaoPlusMenu;
import com.raltelio.ck2bao.android.util.BaoPlusSharepreference;
import com.valnobex.android.BleEventAdapter.BleEventAdapter;
import com.valnobex.android.BleEventAdapter.service.gatt.BaoGattService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The phone the app runs on in a test: it opens the screens the app starts and runs the services it starts and stops,
 * as Android would. BaoGattService is one instance that screens and services bind.
 */
final class Phone
{
	final BaoGattService gatt;
	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, Service> services = new HashMap<String, Service>();
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private List<ServiceConnection> bound = new ArrayList<ServiceConnection>();

	/**
	 * Starts as a new process would: without the preferences an earlier test's application opened and the BLE device
	 * an earlier test connected. Make it before anything of the test uses them.
	 */
	Phone() throws ReflectiveOperationException
	{
		Field prefs = BaoPlusSharepreference.class.getDeclaredField("mWelsavikSharepreference");
		prefs.setAccessible(true);
		prefs.set(null, null);
		BleEventAdapter.getInstance().setBluetoothDevice(null);
		gatt = Robolectric.buildService(BaoGattService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BaoGattService.class), gatt.onBind(null));
	}

	/** The menu on its "my" tab, the settings. */
	ActivityBaoPlusMenu settings()
	{
		ActivityController<ActivityBaoPlusMenu> c = Robolectric.buildActivity(ActivityBaoPlusMenu.class).setup();
		screens.add(c);
		c.get().menuOnClick(c.get().findViewById(R.id.id_menu_rbtn_my));
		return c.get();
	}

	/** Opens the screen the given one started. */
	Activity next(Activity from) throws ClassNotFoundException
	{
		Intent i = shadowOf(from).getNextStartedActivity();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
		screens.add(c);
		return c.get();
	}

	/** Hands the finished screen's result back to the one that started it, which comes to the front again. */
	void back(Activity to, Activity finished)
	{
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		resume(to);
	}

	/** The screen goes to the background and comes to the front again. */
	void resume(Activity screen)
	{
		for (ActivityController<?> c : screens)
		{
			if (c.get() == screen)
			{
				c.pause().resume();
			}
		}
	}

	/** Drives the main looper, the app's worker threads and its services until done holds; 10 s at most. */
	void until(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
		{
			runServices();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		ShadowLooper.idleMainLooper();
	}

	/** What the app last wrote on its link to the monitor; {} before it wrote anything. */
	byte[] written()
	{
		byte[] b = gatt.getmBluetoothGatt() == null ? null : shadowOf(gatt.getmBluetoothGatt()).getLatestWrittenBytes();
		return b == null ? new byte[0] : b;
	}

	/** Leaves every open screen with back and stops every service, so none answers in a later test. */
	void close()
	{
		for (ActivityController<?> c : screens)
		{
			if (!c.get().isFinishing())
			{
				c.get().onBackPressed();
			}
			c.destroy();
		}
		for (String name : services.keySet().toArray(new String[0]))
		{
			stop(name);
		}
	}

	private void runServices()
	{
		Intent i;
		while ((i = shadowOf(app).getNextStoppedService()) != null)
		{
			stop(i.getComponent().getClassName());
		}
		for (String name : services.keySet().toArray(new String[0]))
		{
			if (shadowOf(services.get(name)).isStoppedBySelf())
			{
				stop(name);
			}
		}
		// Robolectric lists every bindService among the started services; a bind starts nothing.
		List<ServiceConnection> connections = new ArrayList<ServiceConnection>(shadowOf(app).getBoundServiceConnections());
		for (ServiceConnection c : bound)
		{
			connections.remove(c);
		}
		int binds = connections.size();
		bound = new ArrayList<ServiceConnection>(shadowOf(app).getBoundServiceConnections());
		while ((i = shadowOf(app).getNextStartedService()) != null)
		{
			String name = i.getComponent().getClassName();
			if (name.equals(BaoGattService.class.getName()))
			{
				if (binds-- <= 0)
				{
					gatt.onStartCommand(i, 0, 1);
				}
			}
			else if (services.containsKey(name))
			{
				services.get(name).onStartCommand(i, 0, 1);
			}
			else
			{
				try
				{
					Class<? extends Service> c = Class.forName(name).asSubclass(Service.class);
					services.put(name, Robolectric.buildService(c, i).create().startCommand(0, 1).get());
				}
				catch (ClassNotFoundException e)
				{
					throw new AssertionError(e);
				}
			}
		}
	}

	private void stop(String name)
	{
		Service s = services.remove(name);
		if (s != null)
		{
			s.onDestroy();
		}
	}
}
