/*
 * Two launch-time checks, each in its own sandbox. The first follows the bootstrap screen to the
 * guide. It checks that the guide moves an old data folder and that its five-page pager moves the
 * focused dot with the page. The second checks when a saved status row becomes the current
 * account, and how the database upgrade listener drops the db_ tables.
 */
package com.raltelio.ck2bao.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.raltelio.ck2bao.android.activity.ActivityBootstrap;
import com.raltelio.ck2bao.android.util.UtilConstants;
import com.welsavik.health.sql.bean.BeanSQLAccountStatus;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * A per-test sandbox matters here because the upgrade test expects no current account at its
 * start, which a shared BaoPlusApplication instance would break.
 */
@RunWith(FreshApp.class)
public class AppStartTest
{
	@Test
	public void launcherOpensGuideWhoseDotFollowsThePage() throws Exception
	{
		// setup() takes the bootstrap screen through create, start and resume. On a fresh install
		// it must route to the guide with need_guide set.
		ActivityBootstrap boot = Robolectric.buildActivity(ActivityBootstrap.class).setup().get();
		Intent next = shadowOf(boot).getNextStartedActivity();
		assertEquals(BaoPlusMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("need_guide", false));

		// The file is created in the old folder before the guide starts, so the guide's start-up
		// is what has to move it.
		File old = new File(UtilConstants.DEL_FILE_DIRECTORY, "env_data.jpg");
		old.getParentFile().mkdirs();
		assertTrue(old.createNewFile());
		BaoPlusMainActivity guide = Robolectric.buildActivity(BaoPlusMainActivity.class, next).setup().get();
		assertTrue(new File(UtilConstants.SAVE_FILE_DIRECTORY, "env_data.jpg").exists()); // the old folder is moved
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager_lead);
		assertEquals(5, pager.getAdapter().getCount());
		// Page index 1 is the second page, so dot 2 must show the focused image and dot 1 the
		// unfocused one.
		pager.setCurrentItem(1);
		assertEquals(R.drawable.image_point_f, dot(guide, R.id.lead_img_point_2));
		assertEquals(R.drawable.image_point_nf, dot(guide, R.id.lead_img_point_1));
	}

	/**
	 * Reads which drawable resource the dot's ImageView was created from, so the test compares
	 * resource ids rather than bitmaps.
	 */
	private static int dot(BaoPlusMainActivity a, int id)
	{
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void upgradeDropsTablesAndOnlyOneLoggedAccountIsCurrent()
	{
		BaoPlusApplication app = BaoPlusApplication.getInstance();
		// The getter returns the first status-200 row saved while none is current. Once it has
		// been cleared to null, a second 200 row must not become current on its own.
		assertNull(app.getmCurrentAccountStatus());
		app.getmDB().save(status("u1"));
		assertEquals("u1", app.getmCurrentAccountStatus().getUid());
		app.setmCurrentAccountStatus(null);
		app.getmDB().save(status("u2"));
		assertNull(app.getmCurrentAccountStatus());

		// An in-memory SQLite database holding two db_ tables, wrapped as a SQLCipher database for
		// the listener. Equal versions (22 to 22) must leave both tables; 21 to 22 must drop both.
		android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE db_user_status (id INTEGER)");
		db.execSQL("CREATE TABLE db_history (id INTEGER)");
		app.mDBupDateListener.onUpgrade(new SQLiteDatabase(db), 22, 22);
		assertEquals(2, tables(db));
		app.mDBupDateListener.onUpgrade(new SQLiteDatabase(db), 21, 22);
		assertEquals(0, tables(db));
	}

	/**
	 * Builds an unsaved row with status 200, the value Given uses for a logged-in account (300 for
	 * logged out).
	 */
	private static BeanSQLAccountStatus status(String uid)
	{
		BeanSQLAccountStatus s = new BeanSQLAccountStatus();
		s.setUid(uid);
		s.setStatus(200);
		return s;
	}

	private static int tables(android.database.sqlite.SQLiteDatabase db)
	{
		// In LIKE the underscore matches any one character, so any table named "db" plus one
		// character plus anything is counted, not only names with a literal "db_".
		android.database.Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name LIKE 'db_%'", null);
		int n = c.getCount();
		c.close();
		return n;
	}
}
