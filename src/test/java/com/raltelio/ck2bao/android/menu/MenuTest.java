/*
 * Checks the main menu: which fragment each tab shows, the home page's newest measurement and
 * weather, the community list order, and the shop and web tabs. startMenu goes through the
 * bootstrap screen to the menu it starts, and tab clicks a tab and drains the main looper. Every
 * check therefore runs after pending UI work has completed. Measurements are written straight into
 * the local database so the home page has records to show.
 */
package com.raltelio.ck2bao.android.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.FreshApp;
import com.raltelio.ck2bao.android.Given;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityBaoPlusMenu;
import com.raltelio.ck2bao.android.activity.ActivityBootstrap;
import com.raltelio.ck2bao.android.activity.ActivityPrize;
import com.welsavik.health.sql.bean.BeanSQL_MeasureHistory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

@RunWith(FreshApp.class)
public class MenuTest
{
	static ActivityBaoPlusMenu startMenu()
	{
		// The bootstrap screen decides where to go and starts the menu; the menu is built from
		// that started intent so it receives the same extras.
		ActivityBootstrap boot = Robolectric.buildActivity(ActivityBootstrap.class).setup().get();
		ActivityBaoPlusMenu menu = Robolectric.buildActivity(ActivityBaoPlusMenu.class, shadowOf(boot).getNextStartedActivity())
				.setup().get();
		// Draining the main looper lets the menu's initial fragment and loads settle before the
		// test inspects it.
		ShadowLooper.idleMainLooper();
		return menu;
	}

	static void tab(ActivityBaoPlusMenu menu, int id)
	{
		menu.findViewById(id).performClick();
		// Fragment switches run as posted work, so the looper is drained before the visible
		// fragment is read.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void startOpensMenuAndEachTabShowsItsFragment()
	{
		Given.loggedIn("13800000001", "pw123456");
		ActivityBaoPlusMenu menu = startMenu();
		// Each pair is a tab button and the fragment it should reveal; the last pair returns to
		// home.
		int[][] tabs = {{R.id.id_menu_rbtn_community, R.id.fragment_mesuare_hcho}, {R.id.id_menu_rbtn_discord, R.id.fragment_h5},
				{R.id.id_menu_buy_product, R.id.fragment_buy}, {R.id.id_menu_rbtn_my, R.id.fragment_set}, {R.id.id_menu_rbtn_bao, R.id.fragment_home}};
		assertEquals(R.id.fragment_home, shown(menu));
		for (int[] t : tabs) {
			tab(menu, t[0]);
			assertEquals(t[1], shown(menu));
		}
	}

	private static int shown(ActivityBaoPlusMenu menu)
	{
		int id = 0;
		for (int f : new int[] {R.id.fragment_home, R.id.fragment_mesuare_hcho, R.id.fragment_h5, R.id.fragment_buy, R.id.fragment_set}) {
			Fragment fragment = menu.getSupportFragmentManager().findFragmentById(f);
			// Every one of the five fragments must exist, and the assert ensures at most one is
			// visible; 0 is returned if none is.
			if (!fragment.isHidden()) {
				assertEquals(0, id);
				id = f;
			}
		}
		return id;
	}

	@Test
	public void homeShowsNewestMeasurementAndWeatherOfTheLocation()
	{
		String uid = Given.loggedIn("13800000002", "pw123456");
		ActivityBaoPlusMenu menu = startMenu();
		View circle = menu.findViewById(R.id.circlelayout3);
		// With no measurement yet, temperature reads 未知 and its level and the time row are hidden.
		assertEquals("未知", text(circle, R.id.text_temperatrue_result));
		assertEquals(View.GONE, circle.findViewById(R.id.tem_leve_text).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.time_textview).getVisibility());
		assertEquals("上海", text(menu, R.id.wether_location_tv));
		assertEquals("22", text(menu, R.id.wether_temp_tv));
		assertEquals("35", text(menu, R.id.tv_wehter_pm25));

		measurement(uid, "2016年05月01日 09时00分00秒", 600);
		// Two measurements are saved; the second one is newer and should be the one shown.
		measurement(uid, "2016年05月02日 10时30分00秒", 653);
		tab(menu, R.id.id_menu_rbtn_my);
		// Switching away and back makes the home fragment reload from the database.
		tab(menu, R.id.id_menu_rbtn_bao);
		// The newer record's value of 653 is displayed as 25.3.
		assertEquals("25.3", text(circle, R.id.text_temperatrue_result));
		assertEquals(View.VISIBLE, circle.findViewById(R.id.tem_leve_text).getVisibility());
		assertEquals("40", text(circle, R.id.text_humidity_result));
		assertEquals(View.VISIBLE, circle.findViewById(R.id.text_hcho_result_uint).getVisibility());
		assertEquals("人民广场", text(menu, R.id.location_textview));
		assertTrue(text(menu, R.id.time_textview).endsWith("05月02日 10:30"));
	}

	@Test
	public void communityListsNearbyPlacesNearestFirst()
	{
		Given.loggedIn("13800000005", "pw123456");
		ActivityBaoPlusMenu menu = startMenu();
		tab(menu, R.id.id_menu_rbtn_community);
		ListView list = (ListView) menu.findViewById(R.id.community_data_listview);
		List<String> rows = new ArrayList<String>();
		// Rows start after the header views, so only place rows are read.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.community_name_tv) + " " + text(row, R.id.community_distance_tv));
		}
		// Nearest first, with distances under a kilometre shown in 米.
		assertEquals(Arrays.asList("南京东路餐厅 278米内", "人民广场 292米内", "南京东路书店 346米内"), rows.subList(0, 3));
		// The farthest place is last, with its distance given in 千米.
		assertEquals("王府井百货 1067.8千米内", rows.get(rows.size() - 1));
	}

	@Test
	public void shopShowsHomeItemsAndWebTabOpensItsPage()
	{
		Given.loggedIn("13800000006", "pw123456");
		ActivityBaoPlusMenu menu = startMenu();
		tab(menu, R.id.id_menu_buy_product);
		// Half a second of main-looper time lets the pager's content load before its pages are
		// counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// One indicator dot per pager page, so two items.
		assertEquals(2, ((ViewGroup) menu.findViewById(R.id.buy_linear_points)).getChildCount());
		ViewGroup pager = (ViewGroup) menu.findViewById(R.id.buy_view_pager);
		Set<String> links = new HashSet<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).findViewById(R.id.img_buy_pic).performClick();
			// Each pager item opens the prize screen with its own URL; the set of URLs proves both
			// items are distinct.
			Intent page = shadowOf(menu).getNextStartedActivity();
			assertEquals(ActivityPrize.class.getName(), page.getComponent().getClassName());
			links.add(page.getStringExtra("url"));
		}
		assertEquals(new HashSet<String>(Arrays.asList("http://127.0.0.1:9/legou/1.html", "http://127.0.0.1:9/legou/2.html")), links);

		tab(menu, R.id.id_menu_rbtn_discord);
		WebView web = (WebView) menu.findViewById(R.id.h5_webview);
		assertEquals("http://app.example/support", shadowOf(web).getLastLoadedUrl());
		// The web tab loads its fixed page with a custom user agent string.
		assertEquals("720Browser", web.getSettings().getUserAgentString());
	}

	private static void measurement(String uid, String time, int temper)
	{
		BeanSQL_MeasureHistory h = new BeanSQL_MeasureHistory();
		h.setUserid(uid);
		h.setTime(time);
		h.setTemper(temper);
		h.setHumidity(40);
		h.setNoise(45);
		h.setPm25(30);
		h.setPm10(50);
		h.setEco2(600);
		h.setTvoc(100);
		h.setHcho(134);
		// Flagged as third generation, with the place title the home page shows.
		h.setThird_bao(true);
		h.setPoi_title("人民广场");
		BaoPlusApplication.getInstance().getmDB().save(h);
	}

	static String text(View parent, int id)
	{
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(ActivityBaoPlusMenu menu, int id)
	{
		// Searches the whole window, so views inside any fragment are found.
		return text(menu.getWindow().getDecorView(), id);
	}
}
