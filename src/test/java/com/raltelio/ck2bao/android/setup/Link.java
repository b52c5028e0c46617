package com.raltelio.ck2bao.android.setup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Runs what the host would: the services the app starts, stops and binds, the main looper and its
 * timers, and the app's write threads, until a condition holds.
 */
class Link
{
	interface Until
	{
		boolean done();
	}

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final List<ActivityController<?>> mScreens = new ArrayList<ActivityController<?>>();
	private final Set<String> mBindable = new HashSet<String>();
	private final Map<String, ServiceController<? extends Service>> mRunning = new HashMap<String, ServiceController<? extends Service>>();

	/** Drives everything in 100 ms steps of the main looper's clock until the condition holds, for at most a minute of it. */
	void until(Until u)
	{
		for (int i = 0; i < 600 && !u.done(); i++)
		{
			step();
			if (!u.done())
			{
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
		}
		step();
		if (!u.done())
		{
			throw new AssertionError("not reached");
		}
	}

	/** Drives everything for this long of the main looper's clock. */
	void idle(Duration d)
	{
		for (long i = 0; i < d.toMillis(); i += 100)
		{
			step();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		step();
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
					throw new RuntimeException(e);
				}
				any = true;
			}
		}
		return any;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private boolean services()
	{
		boolean any = false;
		for (ServiceController<? extends Service> c : mRunning.values().toArray(new ServiceController[0]))
		{
			if (shadowOf(c.get()).isStoppedBySelf())
			{
				stop(c.get().getClass().getName());
				any = true;
			}
		}
		Intent i;
		while ((i = shadowOf(mApp).getNextStoppedService()) != null)
		{
			stop(i.getComponent().getClassName());
			any = true;
		}
		while ((i = shadowOf(mApp).getNextStartedService()) != null)
		{
			any = true;
			String name = i.getComponent().getClassName();
			ServiceController c = mRunning.get(name);
			if (c == null || !mBindable.contains(name))
			{
				stop(name);
				c = create(name, i);
			}
			c.startCommand(0, 1);
		}
		return any;
	}

	/** The host counts a binding as a start; those are not started here. */
	private ServiceController<? extends Service> create(String name, Intent i)
	{
		try
		{
			ServiceController<? extends Service> c = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i);
			mRunning.put(name, c);
			int bound = shadowOf(mApp).getBoundServiceConnections().size();
			List<Intent> started = new ArrayList<Intent>();
			Intent s;
			while ((s = shadowOf(mApp).getNextStartedService()) != null)
			{
				started.add(s);
			}
			c.create();
			boolean binding = shadowOf(mApp).getBoundServiceConnections().size() > bound;
			while ((s = shadowOf(mApp).getNextStartedService()) != null)
			{
				if (binding && mBindable.contains(s.getComponent().getClassName()))
				{
					binding = false;
				}
				else
				{
					started.add(s);
				}
			}
			for (Intent again : started)
			{
				mApp.startService(again);
			}
			return c;
		}
		catch (ClassNotFoundException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Runs until the app starts an activity of this class, then starts it. */
	<T extends Activity> T next(final Class<T> cls)
	{
		final Intent[] started = new Intent[1];
		until(new Until()
		{
			public boolean done()
			{
				Intent i;
				while (started[0] == null && (i = shadowOf(mApp).getNextStartedActivity()) != null)
				{
					if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
					{
						started[0] = i;
					}
				}
				return started[0] != null;
			}
		});
		return start(cls, started[0]);
	}

	/** Starts a screen over the ones before it, as the host would: those are paused and stopped, finished ones destroyed. */
	<T extends Activity> T start(Class<T> cls, Intent i)
	{
		if (!mScreens.isEmpty())
		{
			mScreens.get(mScreens.size() - 1).pause().stop();
		}
		for (ActivityController<?> c : mScreens.toArray(new ActivityController<?>[0]))
		{
			if (c.get().isFinishing())
			{
				c.destroy();
				mScreens.remove(c);
			}
		}
		step();
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		mScreens.add(c);
		return c.get();
	}

	/** Calls a function of the LeanCloud replacement, as the app does, and returns its answer. */
	static <T> T cloud(String function, Object... keysAndValues)
	{
		HashMap<String, Object> p = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			p.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		final Object[] r = new Object[1];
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

	/** Bound services are created on binding; a bound service is the one later started. */
	void bindable(Class<? extends Service> cls)
	{
		mBindable.add(cls.getName());
		ServiceController<? extends Service> c = create(cls.getName(), new Intent(mApp, cls));
		shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent(mApp, cls), new ComponentName(mApp, cls), c.get().onBind(null));
	}

	private void stop(String name)
	{
		ServiceController<? extends Service> c = mRunning.remove(name);
		if (c != null)
		{
			c.destroy();
			if (mBindable.contains(name))
			{
				bindable(c.get().getClass());
			}
		}
	}
}
