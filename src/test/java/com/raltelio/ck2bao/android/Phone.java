package com.raltelio.ck2bao.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.raltelio.ck2bao.android.activity.ActivityBaoPlusMenu;
import com.raltelio.ck2bao.android.view.ShareBottomView;
import com.valnobex.android.BleEventAdapter.service.gatt.BaoGattService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The phone around the app in a test, as Android would be: it opens the screens the app starts (the one below is paused
 * and stopped, finished ones destroyed), runs the services it starts and stops, and keeps one instance of each bound
 * service (BaoGattService and the given ones) for every bind. until() drives all this, the main looper's clock and the
 * app's threads (ServiceForBLECommunication's writes are waited for) until a condition holds.
 */
public final class Phone
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> running = new HashMap<String, ServiceController<? extends Service>>();
	private final Set<String> bindable = new HashSet<String>();
	private final Set<ServiceConnection> binds = new HashSet<ServiceConnection>();
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@SafeVarargs
	public Phone(Class<? extends Service>... bound)
	{
		bind(BaoGattService.class);
		for (Class<? extends Service> c : bound)
		{
			bind(c);
		}
	}

	private void bind(Class<? extends Service> c)
	{
		bindable.add(c.getName());
		ServiceController<? extends Service> s = Robolectric.buildService(c).create();
		running.put(c.getName(), s);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, c), new ComponentName(app, c), s.get().onBind(null));
	}

	/** The menu on its home tab, the measure button of the given generation's panel pressed. */
	public ActivityBaoPlusMenu home(int generation)
	{
		ActivityBaoPlusMenu menu = start(ActivityBaoPlusMenu.class, null);
		menu.findViewById(generation == 3 ? R.id.circlelayout3 : R.id.circlelayout).findViewById(R.id.start_measure).performClick();
		return menu;
	}

	/** The menu on its "my" tab, the settings. */
	public ActivityBaoPlusMenu settings()
	{
		ActivityBaoPlusMenu menu = start(ActivityBaoPlusMenu.class, null);
		menu.menuOnClick(menu.findViewById(R.id.id_menu_rbtn_my));
		return menu;
	}

	/** Starts a screen over the ones before it. */
	public <T extends Activity> T start(Class<T> cls, Intent i)
	{
		if (!screens.isEmpty() && !screens.get(screens.size() - 1).get().isFinishing())
		{
			screens.get(screens.size() - 1).pause().stop();
		}
		for (ActivityController<?> c : screens.toArray(new ActivityController<?>[0]))
		{
			if (c.get().isFinishing())
			{
				c.pause().stop().destroy();
				screens.remove(c);
			}
		}
		step();
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		screens.add(c);
		return c.get();
	}

	/** Runs until the app starts a screen of this class, then starts it. */
	public <T extends Activity> T next(Class<T> cls)
	{
		Intent[] started = new Intent[1];
		until(() -> {
			for (Intent i; started[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null;)
			{
				started[0] = cls.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()) ? i : null;
			}
			return started[0] != null;
		});
		return start(cls, started[0]);
	}

	/** The finished screen's result goes back to the one that started it, which comes to the front again. */
	public void back(Activity to, Activity finished)
	{
		for (ActivityController<?> c : screens)
		{
			if (c.get() == to)
			{
				c.restart();
				shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
				c.resume();
			}
		}
	}

	/** The back key on the screen in front: it closes, and the one below comes to the front again. */
	public void pressBack(Activity front, Activity below)
	{
		front.onBackPressed();
		for (ActivityController<?> c : screens)
		{
			if (c.get() == below)
			{
				c.restart().resume();
			}
		}
	}

	/** Drives everything in 100 ms steps of the main looper's clock until done holds; a minute at most. */
	public void until(BooleanSupplier done)
	{
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean())
		{
			step();
			if (done.getAsBoolean())
			{
				return;
			}
			if (System.currentTimeMillis() > end)
			{
				fail("not reached");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try
			{
				Thread.sleep(10); // the app's timers are real threads
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
		step();
	}

	/**
	 * A finger's tap on the view, after a swipe that brings it into its scrolling view: it fails on a view that is
	 * 0 px, lies off the screen, or is not the one a touch at its centre reaches.
	 */
	public void tap(View v)
	{
		assertNotNull("nothing there to tap", v);
		String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.toString();
		step();
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		step();
		View screen = v.getRootView();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		assertTrue(name + " is 0 px", v.getWidth() > 0 && v.getHeight() > 0);
		assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0 && at[0] + v.getWidth() <= screen.getWidth()
				&& at[1] + v.getHeight() <= screen.getHeight());
		float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()));
		boolean reached = v.isPressed();
		screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		assertTrue(name + " is not reached by a touch", reached);
		step();
	}

	/** What the app last wrote on its link to the monitor; {} before it wrote anything. */
	public byte[] written()
	{
		BaoGattService gatt = (BaoGattService) running.get(BaoGattService.class.getName()).get();
		byte[] b = gatt.getmBluetoothGatt() == null ? null : shadowOf(gatt.getmBluetoothGatt()).getLatestWrittenBytes();
		return b == null ? new byte[0] : b;
	}

	private void step()
	{
		boolean busy = true;
		while (busy)
		{
			ShadowLooper.idleMainLooper();
			busy = joinWrites() | services();
		}
	}

	/** ServiceForBLECommunication writes each command on a thread of its own. */
	private static boolean joinWrites()
	{
		boolean any = false;
		for (Thread t : Thread.getAllStackTraces().keySet())
		{
			if (t.getClass().getName().startsWith("com.raltelio.ck2bao.android.service.ServiceForBLECommunication$"))
			{
				try
				{
					t.join();
				}
				catch (InterruptedException e)
				{
					throw new AssertionError(e);
				}
				any = true;
			}
		}
		return any;
	}

	private boolean services()
	{
		boolean any = false;
		for (String name : running.keySet().toArray(new String[0]))
		{
			if (shadowOf(running.get(name).get()).isStoppedBySelf())
			{
				any |= stop(name);
			}
		}
		Intent i;
		while ((i = shadowOf(app).getNextStoppedService()) != null)
		{
			any |= stop(i.getComponent().getClassName());
		}
		while ((i = shadowOf(app).getNextStartedService()) != null)
		{
			any = true;
			String name = i.getComponent().getClassName();
			if (bindable.contains(name) && newBind())
			{
				continue; // Robolectric lists each bindService among the started services
			}
			ServiceController<? extends Service> c = running.get(name);
			if (c == null)
			{
				try
				{
					c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create();
				}
				catch (ClassNotFoundException e)
				{
					throw new AssertionError(e);
				}
				running.put(name, c);
			}
			c.withIntent(i).startCommand(0, 1);
		}
		return any;
	}

	private boolean newBind()
	{
		for (ServiceConnection c : shadowOf(app).getBoundServiceConnections())
		{
			if (binds.add(c))
			{
				return true;
			}
		}
		return false;
	}

	/** A bound service stays; another is destroyed. */
	private boolean stop(String name)
	{
		if (bindable.contains(name) || !running.containsKey(name))
		{
			return false;
		}
		running.remove(name).destroy();
		return true;
	}

	/** Calls a function of the LeanCloud replacement, as the app does, and returns its answer. */
	public static <T> T cloud(String function, Object... keysAndValues)
	{
		HashMap<String, Object> p = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			p.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		Object[] r = new Object[1];
		AVCloud.callFunctionInBackground(function, p, new FunctionCallback<Object>()
		{
			public void done(Object o, AVException e)
			{
				r[0] = o;
			}
		});
		ShadowLooper.idleMainLooper();
		@SuppressWarnings("unchecked")
		T t = (T) r[0];
		return t;
	}

	/** The texts of the views, space-separated. */
	public static String texts(Activity a, int... ids)
	{
		StringBuilder s = new StringBuilder();
		for (int id : ids)
		{
			s.append(s.length() == 0 ? "" : " ").append(((TextView) a.findViewById(id)).getText());
		}
		return s.toString();
	}

	/** Value and level each result ball shows, separated by "|". */
	public static String levels(Activity a, int... ids)
	{
		StringBuilder s = new StringBuilder();
		for (int id : ids)
		{
			ShareBottomView v = (ShareBottomView) a.findViewById(id);
			s.append(s.length() == 0 ? "" : "|").append(v.mValue2).append(' ').append(v.mValue3);
		}
		return s.toString();
	}
}
