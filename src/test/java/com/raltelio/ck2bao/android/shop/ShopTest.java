/*
 * Covers the shop screens. An event popup on the menu opens ActivityPrize, and productDetail links
 * in its web view open ActivityGoodsDetail. The detail screen must handle spec and count changes,
 * products stored without specs or with a price written as text, and taps before any product has
 * loaded. Buying runs through login when the account status has been changed, then checkout and
 * address creation. An unpaid order is listed, paid again, shipped by a direct cloud update,
 * confirmed and deleted, and a saved recipient is edited twice and then removed. Activities are
 * built separately, so each result is handed back with receiveResult.
 */
package com.raltelio.ck2bao.android.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.raltelio.ck2bao.android.BaoPlusApplication;
import com.raltelio.ck2bao.android.FreshApp;
import com.raltelio.ck2bao.android.Given;
import com.raltelio.ck2bao.android.Phone;
import com.raltelio.ck2bao.android.R;
import com.raltelio.ck2bao.android.activity.ActivityAddressManager;
import com.raltelio.ck2bao.android.activity.ActivityBaoPlusMenu;
import com.raltelio.ck2bao.android.activity.ActivityCheckOrder;
import com.raltelio.ck2bao.android.activity.ActivityCreateAddress;
import com.raltelio.ck2bao.android.activity.ActivityGoodsDetail;
import com.raltelio.ck2bao.android.activity.ActivityLogin;
import com.raltelio.ck2bao.android.activity.ActivityOrderManager;
import com.raltelio.ck2bao.android.activity.ActivityPrize;
import com.raltelio.ck2bao.android.model.ProductBuyPageModel;
import com.raltelio.ck2bao.android.view.HistoryListView;
import com.raltelio.ck2bao.android.wxapi.WXPayEntryActivity;
import com.welsavik.health.sql.bean.BeanSQLAddress;
import com.welsavik.health.sql.bean.BeanSQLAccountStatus;
import com.welsavik.health.sql.engine.MethodDB_AccountStatus;
import com.welsavik.health.sql.engine.MethodDB_Address;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(FreshApp.class)
public class ShopTest
{
	/**
	 * A callback that ignores the outcome; the tests that use it read the data back through later
	 * screens or queries instead.
	 */
	private static final SaveCallback SAVED = new SaveCallback()
	{
		public void done(AVException e)
		{
		}
	};

	@Test
	public void eventPopupLeadsToProductDetailWithSpecAndCount()
	{
		Given.loggedIn("13800000001", "secret1");
		ActivityBaoPlusMenu menu = Robolectric.buildActivity(ActivityBaoPlusMenu.class).setup().get();
		// Idled so the event popup the menu raises is showing before it is read.
		ShadowLooper.idleMainLooper();
		Dialog popup = ShadowDialog.getLatestDialog();
		popup.findViewById(R.id.id_popup_prize_img).performClick();
		Intent prizeIntent = shadowOf(menu).getNextStartedActivity();
		assertEquals(ActivityPrize.class.getName(), prizeIntent.getComponent().getClassName());
		assertEquals("http://127.0.0.1:9/events/1/index.html", prizeIntent.getStringExtra("url"));

		ActivityPrize prize = Robolectric.buildActivity(ActivityPrize.class, prizeIntent).setup().get();
		WebView page = (WebView) prize.findViewById(R.id.h5_webview);
		// Calls the page's WebViewClient directly with an envbaoplus link, as a tap in the page
		// would reach it. The prize screen then starts the detail screen for p001.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "envbaoplus://productDetail/p001");
		ShadowLooper.idleMainLooper();
		Intent detailIntent = shadowOf(prize).getNextStartedActivity();

		ActivityGoodsDetail detail = Robolectric.buildActivity(ActivityGoodsDetail.class, detailIntent).setup().get();
		ShadowLooper.idleMainLooper();
		// Once its load has run on the looper, the detail screen shows the product name, the first
		// spec and that spec's price.
		assertEquals("室内甲醛检测仪", text(detail, R.id.id_tv_goods_name));
		assertEquals("白色", text(detail, R.id.tv_spec));
		assertEquals("299.0", text(detail, R.id.tv_price));

		detail.findViewById(R.id.linear_spec).performClick();
		PopupWindow spec = shadowOf(detail.getApplication()).getLatestPopupWindow();
		View panel = spec.getContentView();
		((RadioGroup) panel.findViewById(R.id.radio_group_spce_item)).getChildAt(1).performClick();
		panel.findViewById(R.id.bt_add_num).performClick();
		assertEquals("2", ((TextView) panel.findViewById(R.id.tv_num)).getText().toString());
		assertEquals("319.0", ((TextView) panel.findViewById(R.id.tv_price)).getText().toString());
		// Closing the panel copies the chosen spec and price back onto the detail screen.
		panel.findViewById(R.id.iv_dissmiss_pop).performClick();
		assertEquals("黑色", text(detail, R.id.tv_spec));
		assertEquals("319.0", text(detail, R.id.tv_price));

		// A product stored without specs still opens.
		AVObject noSpecs = new AVObject("products");
		// Saved without productSpecsString, yet opening it must still show its description.
		noSpecs.put("productId", "p009");
		noSpecs.put("productTitle", "甲醛自测盒");
		noSpecs.put("productDescription", "一盒五次");
		noSpecs.put("productImagesUrls", Arrays.asList("http://127.0.0.1:9/products/p009/1.jpg"));
		noSpecs.saveInBackground(SAVED);
		// The same web view client is reused. Each link makes the prize screen start a new detail
		// intent, read as its next started activity.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "envbaoplus://productDetail/p009");
		ShadowLooper.idleMainLooper();
		ActivityGoodsDetail bare = Robolectric.buildActivity(ActivityGoodsDetail.class, shadowOf(prize).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("一盒五次", text(bare, R.id.tv_goods_description));

		// So does one whose price is not in whole cents.
		AVObject decimal = new AVObject("products");
		decimal.put("productId", "p010");
		decimal.put("productTitle", "甲醛自测盒");
		decimal.put("productDescription", "单次装");
		decimal.put("productImagesUrls", Arrays.asList("http://127.0.0.1:9/products/p010/1.jpg"));
		// The single spec item gives its price as the text "19.90" rather than as a number.
		decimal.put("productSpecsString", "[{\"specName\": \"规格\", \"specItems\": [{\"itemName\": \"单次\", \"productPrice\": \"19.90\"}]}]");
		decimal.saveInBackground(SAVED);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "envbaoplus://productDetail/p010");
		ShadowLooper.idleMainLooper();
		ActivityGoodsDetail priced = Robolectric.buildActivity(ActivityGoodsDetail.class, shadowOf(prize).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals("单次装", text(priced, R.id.tv_goods_description));
	}

	@Test
	public void specAndBuyTappedBeforeTheProductArrivesOpenNothing()
	{
		Given.loggedIn("13800000009", "secret9");
		// Built with no intent, so no product has loaded when spec and buy are tapped.
		ActivityGoodsDetail detail = Robolectric.buildActivity(ActivityGoodsDetail.class).setup().get();
		shadowOf(detail).getNextStartedActivity(); // the permission request every screen makes
		detail.findViewById(R.id.linear_spec).performClick();
		detail.findViewById(R.id.tv_buy_goods).performClick();
		// Neither tap may have started any activity.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void buyLoggedOutLogsInThenNewAddressReachesCheckout()
	{
		String uid = Given.loggedIn("13800000002", "secret2");
		BaoPlusApplication app = BaoPlusApplication.getInstance();
		BeanSQLAccountStatus status = app.getmCurrentAccountStatus();
		// The stored status is set to 300 and the cached status cleared; with that, the buy below
		// starts ActivityLogin for a result.
		status.setStatus(300);
		MethodDB_AccountStatus.updateAccountStatus(app.getmDB(), status);
		app.setmCurrentAccountStatus(null);

		// The model carries only the id p002 and its title; the screen loads the rest itself.
		Intent goods = new Intent().putExtra("GoodsModel", new ProductBuyPageModel("", "p002", "除甲醛活性炭包"));
		ActivityGoodsDetail detail = Robolectric.buildActivity(ActivityGoodsDetail.class, goods).setup().get();
		ShadowLooper.idleMainLooper();
		detail.findViewById(R.id.tv_buy_goods).performClick();
		ShadowActivity.IntentForResult toLogin = shadowOf(detail).getNextStartedActivityForResult();
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, toLogin.intent).setup().get();
		((EditText) login.findViewById(R.id.id_edt_username)).setText("13800000002");
		((EditText) login.findViewById(R.id.id_edt_password)).setText("secret2");
		login.findViewById(R.id.id_btn_login).performClick();
		ShadowLooper.idleMainLooper();
		// The login screen's result code goes back to the detail screen, which then starts
		// checkout.
		shadowOf(detail).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);

		Intent order = shadowOf(detail).getNextStartedActivity();
		ActivityCheckOrder check = Robolectric.buildActivity(ActivityCheckOrder.class, order).setup().get();
		// With no address saved yet, the phone field shows the str_add_select_address prompt.
		assertEquals(check.getString(R.string.str_add_select_address), text(check, R.id.tv_address_phone));
		check.findViewById(R.id.linear_add_address).performClick();
		ShadowActivity.IntentForResult toManager = shadowOf(check).getNextStartedActivityForResult();
		ActivityAddressManager manager = Robolectric.buildActivity(ActivityAddressManager.class, toManager.intent).setup().get();
		ShadowLooper.idleMainLooper();
		// Loaded with no saved address, the manager starts ActivityCreateAddress for a result
		// without any tap.
		ShadowActivity.IntentForResult toCreate = shadowOf(manager).getNextStartedActivityForResult();
		ActivityCreateAddress create = Robolectric.buildActivity(ActivityCreateAddress.class, toCreate.intent).setup().get();
		((EditText) create.findViewById(R.id.et_input_name)).setText("张三");
		((EditText) create.findViewById(R.id.et_input_phone_num)).setText("13912345678");
		((EditText) create.findViewById(R.id.et_input_detail)).setText("科技园路1号");
		create.findViewById(R.id.comfirm_save_tv).performClick();
		// Saving before a city is chosen only shows the str_please_input_city toast.
		assertEquals(create.getString(R.string.str_please_input_city), ShadowToast.getTextOfLatestToast());

		create.findViewById(R.id.tv_select_city_province).performClick();
		View wheels = shadowOf(create.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) wheels.findViewById(R.id.id_popup_province)).setCurrentItem(2);
		((WheelView) wheels.findViewById(R.id.id_popup_city)).setCurrentItem(1);
		((WheelView) wheels.findViewById(R.id.id_popup_district)).setCurrentItem(0);
		wheels.findViewById(R.id.id_tv_popup_determine).performClick();
		assertEquals("广东省深圳市南山区", text(create, R.id.tv_select_city_province));
		create.findViewById(R.id.comfirm_save_tv).performClick();
		ShadowLooper.idleMainLooper();
		// Results climb back in order: from create to the manager, then from the manager to
		// checkout.
		shadowOf(manager).receiveResult(toCreate.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		shadowOf(check).receiveResult(toManager.intent, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());

		assertEquals("张三", text(check, R.id.tv_address_name));
		assertEquals("13912345678", text(check, R.id.tv_address_phone));
		assertEquals("广东省深圳市南山区科技园路1号", text(check, R.id.tv_address_address));
		// The local address row stores the city string and the street joined together. The cloud
		// recipient keeps the three city parts as a list.
		assertEquals("广东省深圳市南山区科技园路1号", MethodDB_Address.findAccountStatusByUid(app.getmDB(), uid).get(0).getAddress());
		List<Object> saved = recipients(uid);
		assertEquals(1, saved.size());
		assertEquals("[广东省, 深圳市, 南山区]", ((Map<?, ?>) saved.get(0)).get("cityAddressParts").toString());

		// a second address, through the manager's new-address button
		check.findViewById(R.id.linear_add_address).performClick();
		toManager = shadowOf(check).getNextStartedActivityForResult();
		manager = Robolectric.buildActivity(ActivityAddressManager.class, toManager.intent).setup().get();
		ShadowLooper.idleMainLooper();
		// This time creation is opened with the manager's new-address button.
		manager.findViewById(R.id.id_create_address_btn).performClick();
		toCreate = shadowOf(manager).getNextStartedActivityForResult();
		create = Robolectric.buildActivity(ActivityCreateAddress.class, toCreate.intent).setup().get();
		((EditText) create.findViewById(R.id.et_input_name)).setText("赵六");
		((EditText) create.findViewById(R.id.et_input_phone_num)).setText("13912345671");
		((EditText) create.findViewById(R.id.et_input_detail)).setText("科技园路2号");
		create.findViewById(R.id.tv_select_city_province).performClick();
		// The picker is confirmed with its wheels left where they are; only the name is checked
		// afterwards.
		shadowOf(create.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.id_tv_popup_determine).performClick();
		create.findViewById(R.id.comfirm_save_tv).performClick();
		ShadowLooper.idleMainLooper();
		shadowOf(manager).receiveResult(toCreate.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
		shadowOf(check).receiveResult(toManager.intent, shadowOf(manager).getResultCode(), shadowOf(manager).getResultIntent());
		assertEquals("赵六", text(check, R.id.tv_address_name));
		// The second save adds a recipient rather than replacing the first.
		assertEquals(2, recipients(uid).size());
		// Cancelling the order finishes the checkout screen.
		check.findViewById(R.id.id_cancle_order_btn).performClick();
		assertTrue(check.isFinishing());
	}

	@Test
	public void unpaidOrderIsListedPaidAgainConfirmedAndDeleted()
	{
		String uid = Given.loggedIn("13800000003", "secret3");
		BaoPlusApplication app = BaoPlusApplication.getInstance();
		BeanSQLAddress address = new BeanSQLAddress();
		address.setName("李四");
		address.setPhone("13912345679");
		address.setAddress("北京市北京市海淀区中关村大街1号");
		address.setUidu(uid);
		// A local address saved in advance lets checkout start without address entry.
		MethodDB_Address.saveAddress(app.getmDB(), address);

		Intent goods = new Intent().putExtra("GoodsModel", new ProductBuyPageModel("", "p001", "室内甲醛检测仪"));
		ActivityGoodsDetail detail = Robolectric.buildActivity(ActivityGoodsDetail.class, goods).setup().get();
		ShadowLooper.idleMainLooper();
		detail.findViewById(R.id.tv_buy_goods).performClick();
		// Logged in and with a product loaded, buying opens checkout straight away.
		ActivityCheckOrder check = Robolectric.buildActivity(ActivityCheckOrder.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		check.findViewById(R.id.comfirm_charge_tv).performClick();
		ShadowLooper.idleMainLooper();
		pay(check);
		// The first payment's answer must raise a dialog whose prompt is str_pay_filad.
		TextView prompt = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_tv_basic_dialog_prompt);
		assertEquals(check.getString(R.string.str_pay_filad), prompt.getText().toString());

		ActivityController<ActivityOrderManager> screen = Robolectric.buildActivity(ActivityOrderManager.class).setup();
		ActivityOrderManager orders = screen.get();
		ShadowLooper.idleMainLooper();
		// The first data row shows the unpaid status and the amount ￥299.0, the same price the
		// first test read for p001.
		View row = row(orders);
		assertEquals("确认支付", ((Button) row.findViewById(R.id.bt_order_status)).getText().toString());
		assertEquals("￥299.0", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());
		row.findViewById(R.id.bt_order_status).performClick();
		// The retry picks the tv_zhifubao option, which again starts the pay screen; this time the
		// failure is reported as a toast, not a dialog.
		shadowOf(orders.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_zhifubao).performClick();
		ShadowLooper.idleMainLooper();
		pay(orders);
		assertEquals(orders.getString(R.string.str_pay_filad), ShadowToast.getTextOfLatestToast());

		// The shop ships the order (a server-side step); the list then offers receipt confirmation.
		ship(((TextView) row.findViewById(R.id.tv_order_num)).getText().toString());
		// Pausing and resuming makes the screen reload its orders, so the shipped status appears.
		screen.pause().resume();
		ShadowLooper.idleMainLooper();
		row(orders).findViewById(R.id.bt_order_status).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_basic_dialog_determine).performClick();
		ShadowLooper.idleMainLooper();
		row = row(orders);
		// Confirming receipt in the dialog turns the status button to str_over_deal.
		assertEquals(orders.getString(R.string.str_over_deal), ((Button) row.findViewById(R.id.bt_order_status)).getText().toString());
		row.findViewById(R.id.iv_del_order).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.id_btn_basic_dialog_determine).performClick();
		ShadowLooper.idleMainLooper();
		HistoryListView list = (HistoryListView) orders.findViewById(R.id.listview_order);
		// After deletion the wrapped adapter is empty and the no-data layout is visible.
		assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
		assertEquals(View.VISIBLE, orders.findViewById(R.id.id_no_data_relativelayout).getVisibility());
	}

	@Test
	public void addressIsEditedAndDeletedInTheManager()
	{
		String uid = Given.loggedIn("13800000004", "secret4");
		AVObject owner = new AVObject("users");
		// A pointer object whose only data is the uid as its id marks the recipient's owner.
		owner.setObjectId(uid);
		AVObject saved = new AVObject("recipients");
		saved.put("owner", owner);
		saved.put("recipientName", "王五");
		saved.put("recipientMobilePhoneNumber", "13912345670");
		saved.put("cityAddress", "上海市上海市徐汇区");
		saved.put("streetAddress", "漕溪北路1号");
		saved.put("cityAddressParts", Arrays.asList("上海市", "上海市", "徐汇区"));
		saved.saveInBackground(SAVED);

		ActivityController<ActivityAddressManager> screen = Robolectric.buildActivity(ActivityAddressManager.class).setup();
		// The manager reads the saved recipient when the looper is idled after setup.
		ShadowLooper.idleMainLooper();
		View row = addressRow(screen.get());
		assertEquals("上海市上海市徐汇区漕溪北路1号", ((TextView) row.findViewById(R.id.tv_address_address)).getText().toString());
		row.findViewById(R.id.iv_modify_view).performClick();
		ShadowActivity.IntentForResult toEdit = shadowOf(screen.get()).getNextStartedActivityForResult();
		ActivityCreateAddress edit = Robolectric.buildActivity(ActivityCreateAddress.class, toEdit.intent).setup().get();
		edit.findViewById(R.id.tv_select_city_province).performClick();
		View wheels = shadowOf(edit.getApplication()).getLatestPopupWindow().getContentView();
		((WheelView) wheels.findViewById(R.id.id_popup_district)).setCurrentItem(3);
		wheels.findViewById(R.id.id_tv_popup_determine).performClick();
		((EditText) edit.findViewById(R.id.et_input_detail)).setText("世纪大道2号");
		edit.findViewById(R.id.comfirm_save_tv).performClick();
		ShadowLooper.idleMainLooper();
		// The manager is paused before the result comes back. It then sets its own result, with
		// the full address in the "address" extra.
		screen.pause();
		shadowOf(screen.get()).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("上海市上海市浦东新区世纪大道2号", shadowOf(screen.get()).getResultIntent().getStringExtra("address"));
		// The cloud recipient's city parts now end with the new district.
		assertEquals("[上海市, 上海市, 浦东新区]", ((Map<?, ?>) recipients(uid).get(0)).get("cityAddressParts").toString());

		// saved again without the city picker: the parts stay
		screen = Robolectric.buildActivity(ActivityAddressManager.class).setup();
		ShadowLooper.idleMainLooper();
		addressRow(screen.get()).findViewById(R.id.iv_modify_view).performClick();
		edit = Robolectric.buildActivity(ActivityCreateAddress.class, shadowOf(screen.get()).getNextStartedActivityForResult().intent).setup().get();
		((EditText) edit.findViewById(R.id.et_input_detail)).setText("世纪大道3号");
		edit.findViewById(R.id.comfirm_save_tv).performClick();
		ShadowLooper.idleMainLooper();
		// A save without opening the picker changes only the street and leaves the stored city
		// parts as they were.
		assertEquals("[上海市, 上海市, 浦东新区]", ((Map<?, ?>) recipients(uid).get(0)).get("cityAddressParts").toString());

		screen = Robolectric.buildActivity(ActivityAddressManager.class).setup();
		ShadowLooper.idleMainLooper();
		addressRow(screen.get()).findViewById(R.id.iv_modify_view).performClick();
		ActivityCreateAddress delete = Robolectric.buildActivity(ActivityCreateAddress.class,
				shadowOf(screen.get()).getNextStartedActivityForResult().intent).setup().get();
		// The manager stays paused while the edit screen deletes. Resuming it reloads, finding no
		// recipient and an empty list.
		screen.pause();
		delete.findViewById(R.id.id_del_address_btn).performClick();
		ShadowLooper.idleMainLooper();
		screen.resume();
		ShadowLooper.idleMainLooper();
		assertEquals(0, recipients(uid).size());
		HistoryListView list = (HistoryListView) screen.get().findViewById(R.id.listview_address);
		assertEquals(0, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
	}

	private static View addressRow(ActivityAddressManager manager)
	{
		HistoryListView list = (HistoryListView) manager.findViewById(R.id.listview_address);
		// Uses position 1 rather than 0, because the list's adapter is a HeaderViewListAdapter and
		// position 0 belongs to its header.
		return list.getAdapter().getView(1, null, list);
	}

	/** Runs the pay screen the activity started for a result and hands its answer back. */
	private static void pay(android.app.Activity payer)
	{
		// Takes the payer's next for-result start and checks it is the WeChat pay entry screen in
		// the app's package. It then builds that screen and returns its result code and intent to
		// the payer.
		ShadowActivity.IntentForResult started = shadowOf(payer).getNextStartedActivityForResult();
		assertEquals(payer.getPackageName() + ".wxapi.WXPayEntryActivity", started.intent.getComponent().getClassName());
		WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class, started.intent).setup().get();
		shadowOf(payer).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	private static View row(ActivityOrderManager orders)
	{
		HistoryListView list = (HistoryListView) orders.findViewById(R.id.listview_order);
		// Same header offset as addressRow: position 1 is the first order.
		return list.getAdapter().getView(1, null, list);
	}

	private static void ship(String orderNo)
	{
		// Finds the order by order_no, sets orderStatus on the first match and saves it. The
		// looper is idled so both the query and the save's callback run before returning.
		AVQuery<AVObject> query = new AVQuery<AVObject>("orders");
		query.whereEqualTo("order_no", orderNo);
		query.findInBackground(new FindCallback<AVObject>()
		{
			public void done(List<AVObject> list, AVException e)
			{
				list.get(0).put("orderStatus", "待签收");
				list.get(0).saveInBackground(SAVED);
			}
		});
		ShadowLooper.idleMainLooper();
	}

	private static List<Object> recipients(String uid)
	{
		// Lists the cloud recipients owned by uid through Phone.cloud.
		return Phone.cloud("getRecipientsForUser", "userid", uid);
	}

	private static String text(android.app.Activity a, int id)
	{
		// Reads the view's text as a String; the id must name a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
