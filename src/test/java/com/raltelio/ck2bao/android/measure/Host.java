package com.raltelio.ck2bao.android.measure;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.avos.avoscloud.AVCloud;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.FunctionCallback;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityBaoPlusMenu;
import com.raltelio.ck2bao.android.service.ServiceForBaoCommunication;
import com.raltelio.ck2bao.android.view.ShareBottomView;
import com.valnobex.android.BleEventAdapter.service.gatt.BaoGattService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The phone around the app in a measuring job. It plays the system's part for the services the
 * screens start, stop and bind while the main looper and the app's own timer threads run: a
 * started service is created once and given each start command, a stopped or self-stopped one is
 * destroyed, and BaoGattService is bound to the running instance.
 */
final class Host
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadow = shadowOf(app);
	private final ArrayDeque<Intent> starts = new ArrayDeque<Intent>();
	private final Map<String, ServiceController<? extends Service>> running = new HashMap<String, ServiceController<? extends Service>>();

	/** The home tab, its measure button pressed. */
	static Activity home(int generation)
	{
		Activity menu = Robolectric.buildActivity(ActivityBaoPlusMenu.class).setup().get();
		menu.findViewById(generation == 3 ? R.id.circlelayout3 : R.id.circlelayout).findViewById(R.id.start_measure).performClick();
		return menu;
	}

	/** The texts of the views, space-separated. */
	static String texts(Activity a, int... ids)
	{
		StringBuilder s = new StringBuilder();
		for (int id : ids)
		{
			s.append(s.length() == 0 ? "" : " ").append(((TextView) a.findViewById(id)).getText());
		}
		return s.toString();
	}

	/** Value and level each result ball shows, separated by "|". */
	static String levels(Activity a, int... ids)
	{
		StringBuilder s = new StringBuilder();
		for (int id : ids)
		{
			ShareBottomView v = (ShareBottomView) a.findViewById(id);
			s.append(s.length() == 0 ? "" : "|").append(v.mValue2).append(' ').append(v.mValue3);
		}
		return s.toString();
	}

	/** The screen of the given class the activity started, built and shown. */
	static <T extends Activity> T open(Activity from, Class<T> screen)
	{
		Intent i;
		while ((i = shadowOf(from).getNextStartedActivity()) != null)
		{
			if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()))
			{
				return Robolectric.buildActivity(screen, i).setup().get();
			}
		}
		throw new AssertionError(screen.getSimpleName() + " not started");
	}

	/** The newest measurement the LeanCloud replacement holds for the user, as the history screen gets it. */
	static Map<String, Object> savedMeasurement(String uid)
	{
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("userid", uid);
		p.put("skip", "0");
		p.put("limit", "1");
		final List<Map<String, Object>> saved = new ArrayList<Map<String, Object>>();
		AVCloud.callFunctionInBackground("getMeasureHistory", p, new FunctionCallback<List<Map<String, Object>>>()
		{
			public void done(List<Map<String, Object>> r, AVException e)
			{
				saved.addAll(r);
			}
		});
		ShadowLooper.idleMainLooper();
		return saved.get(0);
	}

	/** Runs until done holds; the app's timers are real threads, so this waits for them up to a minute. */
	void until(BooleanSupplier done)
	{
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("timed out");
			}
			step();
			try
			{
				Thread.sleep(2);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	private void step()
	{
		ShadowLooper.idleMainLooper();
		Intent i;
		while ((i = shadow.getNextStoppedService()) != null)
		{
			destroy(i.getComponent().getClassName());
		}
		for (String name : running.keySet().toArray(new String[0]))
		{
			if (shadowOf(running.get(name).get()).isStoppedBySelf())
			{
				destroy(name);
			}
		}
		gatt();
		take();
		while ((i = starts.poll()) != null)
		{
			gatt();
			ServiceController<? extends Service> c = running.get(i.getComponent().getClassName());
			if (c == null)
			{
				c = create(i.getComponent().getClassName());
			}
			c.withIntent(i).startCommand(0, 1);
		}
	}

	private void take()
	{
		Intent i;
		while ((i = shadow.getNextStartedService()) != null)
		{
			starts.add(i);
		}
	}

	/** Keeps one BaoGattService ready for the bind the communication services make in onCreate. */
	private void gatt()
	{
		if (!running.containsKey(BaoGattService.class.getName()))
		{
			BaoGattService s = (BaoGattService) create(BaoGattService.class.getName()).get();
			shadow.setComponentNameAndServiceForBindService(new ComponentName(app, BaoGattService.class),
					s.onBind(new Intent(app, BaoGattService.class)));
		}
	}

	private ServiceController<? extends Service> create(String name)
	{
		try
		{
			take();
			Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
			ServiceController<? extends Service> c = Robolectric.buildService(type).create();
			running.put(name, c);
			// the host lists a bind as a start: the bind to BaoGattService in onCreate starts nothing
			boolean bound = !ServiceForBaoCommunication.class.isAssignableFrom(type);
			Intent i;
			while ((i = shadow.getNextStartedService()) != null)
			{
				if (!bound && i.getComponent().getClassName().equals(BaoGattService.class.getName()))
				{
					bound = true;
				}
				else
				{
					starts.add(i);
				}
			}
			return c;
		}
		catch (ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}

	private void destroy(String name)
	{
		ServiceController<? extends Service> c = running.remove(name);
		if (c != null)
		{
			c.destroy();
		}
	}
}
