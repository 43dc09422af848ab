/*
 * Exercises the member screens for points, messages, the points mall, exchanges and delivery
 * addresses against the AppServer returned by TestSupport.server(). Each test starts with
 * freshStart(). Most log in a member with loggedIn, open a screen, wait for its list to fill from
 * the server, then act and check both the UI and the server's records: member rows, wares,
 * purchases and addresses. As the tests show, member 1001 has enough points and one stored
 * address, and member 1002 holds 20 points and has no exchanged wares.
 */
package com.valvarel.haierwireless;

import static com.valvarel.haierwireless.TestSupport.click;
import static com.valvarel.haierwireless.TestSupport.freshStart;
import static com.valvarel.haierwireless.TestSupport.drag;
import static com.valvarel.haierwireless.TestSupport.loggedIn;
import static com.valvarel.haierwireless.TestSupport.open;
import static com.valvarel.haierwireless.TestSupport.rowText;
import static com.valvarel.haierwireless.TestSupport.rows;
import static com.valvarel.haierwireless.TestSupport.server;
import static com.valvarel.haierwireless.TestSupport.text;
import static com.valvarel.haierwireless.TestSupport.type;
import static com.valvarel.haierwireless.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.valvarel.haierwireless.content.UserConstants;
import com.valvarel.haierwireless.pullrefresh.PullToRefreshGridView;
import com.valvarel.haierwireless.refresh.XListView;
import com.valvarel.haierwireless.user.AddressDetailOrAddNewAddressActivity;
import com.valvarel.haierwireless.user.MyMessageActivity;
import com.valvarel.haierwireless.user.MyMessageDetailActy;
import com.valvarel.haierwireless.user.PointsChangeActivity;
import com.valvarel.haierwireless.user.PointsspecActivity;
import com.valvarel.haierwireless.user.ProductDetailActivity;
import com.valvarel.haierwireless.user.SelectDistrictActivity;
import com.valvarel.haierwireless.user.UpdateAddressActivity;
import com.valvarel.haierwireless.user.UserAddressActivity;
import com.valvarel.haierwireless.user.UserPointActivity;
import com.valvarel.haierwireless.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class PointsAndAddressesTest {

	@Before
	public void setUp() {
		freshStart();
	}

	/**
	 * Returns the latest PopupWindow the app has shown, or null if none has been shown yet. The
	 * tests use it for the address chooser and the delete confirmation.
	 */
	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void pointsArePagedAndReloaded() {
		// The totals on this screen come from these static UserConstants fields, set before the
		// screen opens, and are shown as set.
		UserConstants.score = "500";
		UserConstants.leftscore = "300";
		UserConstants.grade = "2";
		loggedIn("1001");
		UserPointActivity a = open(UserPointActivity.class);
		XListView list = a.findViewById(R.id.xListView1);
		// The list fills in pages: five rows at first, two more after the footer is clicked, and
		// back to the first page's five after a pull to refresh.
		waitFor(() -> rows(list) == 5);
		assertEquals("500", text(a, R.id.total_points_tv));
		assertEquals("300", text(a, R.id.surplus_points_tv));
		assertEquals("100 points", rowText(list, 1, R.id.tv_socre));
		assertEquals("Registration", rowText(list, 1, R.id.tv_type));

		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(list) == 7);
		// List positions count from 1 for the first item, matching a header row at position 0.
		// Position 7 is the last of the seven rows; in the messages test the same position holds
		// Notice 7.
		assertEquals("2026-11-07 10:00:00", rowText(list, 7, R.id.tv_time));

		// A downward drag pulls the list to refresh, which reloads only the first page.
		drag(list, 10, 400);
		waitFor(() -> rows(list) == 5);

		click(a, R.id.myMessage_pointsRule_tv);
		assertEquals(PointsspecActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void messagesArePagedAndOpened() {
		MyMessageActivity a = open(MyMessageActivity.class);
		XListView list = a.findViewById(R.id.xListView1);
		waitFor(() -> rows(list) == 5);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(list) == 7);
		assertEquals("Notice 7", rowText(list, 7, R.id.tv_title));

		// Position 2 opens message 2. Its detail screen's WebView loads the page named after that
		// message's id.
		list.performItemClick(list.getChildAt(1), 2, 2);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(MyMessageDetailActy.class.getName(), detail.getComponent().getClassName());
		MyMessageDetailActy d = open(detail, MyMessageDetailActy.class);
		WebView web = d.findViewById(R.id.mymessage_webview);
		assertEquals("http://app.example/message/2.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void pointsMallListsWaresAndExchanges() {
		loggedIn("1001");
		PointsChangeActivity a = open(PointsChangeActivity.class);
		GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.product_grid)).getRefreshableView();
		waitFor(() -> grid.getAdapter().getCount() == 5);
		// The grid has no header, so positions count from 0: position 3 is the sold-out ware and
		// position 1 carries proid 2. A sold-out ware shows end_iv and answers a click with a
		// toast instead of starting the detail screen.
		View soldOut = grid.getAdapter().getView(3, null, grid);
		assertEquals(View.VISIBLE, soldOut.findViewById(R.id.end_iv).getVisibility());
		soldOut.findViewById(R.id.pro_linear).performClick();
		assertEquals(a.getString(R.string.theGoodsHasBeenSoldOut), ShadowToast.getTextOfLatestToast());

		grid.getAdapter().getView(1, null, grid).findViewById(R.id.pro_linear).performClick();
		Intent ware = shadowOf(a).getNextStartedActivity();
		assertEquals("2", ware.getStringExtra("proid"));
		assertEquals("change", ware.getStringExtra("flag"));

		// The exchanged tab reloads the grid with the member's single exchanged ware, proid 5.
		click(a, R.id.haschang_tab);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("Coffee voucher", rowText(grid, 0, R.id.name_tv));
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.pro_linear).performClick();
		assertEquals("5", shadowOf(a).getNextStartedActivity().getStringExtra("proid"));
	}

	@Test
	public void aListAnsweredAfterTheTabChangedStaysInItsTab() {
		loggedIn("1001");
		PointsChangeActivity a = open(PointsChangeActivity.class);
		GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.product_grid)).getRefreshableView();
		waitFor(() -> grid.getAdapter().getCount() == 5);
		// The tab is switched away and straight back before the answers arrive. The "mytest" log
		// count stands for the answers having come in. Once three are in, the grid must still show
		// the five wares of the change tab, and not the late exchanged list. Switching to the
		// exchanged tab again shows its one ware at once, ahead of the fourth log entry.
		a.findViewById(R.id.haschang_tab).performClick();
		a.findViewById(R.id.change_tab).performClick();
		waitFor(() -> ShadowLog.getLogsForTag("mytest").size() == 3);
		assertEquals(5, grid.getAdapter().getCount());
		a.findViewById(R.id.haschang_tab).performClick();
		assertEquals(1, grid.getAdapter().getCount());
		waitFor(() -> ShadowLog.getLogsForTag("mytest").size() == 4);
	}

	@Test
	public void pullingAnEmptyListEndsItsRefresh() {
		loggedIn("1002");
		PointsChangeActivity a = open(PointsChangeActivity.class);
		PullToRefreshGridView pull = a.findViewById(R.id.product_grid);
		click(a, R.id.haschang_tab);
		drag(pull, 10, 400);
		waitFor(() -> pull.getChildAt(0).getVisibility() == View.GONE);
	}

	/**
	 * Opens the product detail the way the mall grid does, with the ware id as proid and flag
	 * "change". Returns once the ware's name has loaded.
	 */
	private static ProductDetailActivity ware(String id) {
		Intent intent = new Intent().putExtra("proid", id).putExtra("flag", "change");
		ProductDetailActivity a = open(intent, ProductDetailActivity.class);
		waitFor(() -> text(a, R.id.proname_tv).length() > 0);
		return a;
	}

	@Test
	public void exchangeTakesThePointsAndAskedAddress() {
		loggedIn("1001");
		ProductDetailActivity a = ware("1");
		assertEquals("Phone credit 10", text(a, R.id.proname_tv));
		assertEquals("50", text(a, R.id.point_tv));
		click(a, R.id.commit_btn);
		waitFor(() -> a.findViewById(R.id.change_suc_layout).getVisibility() == View.VISIBLE);
		assertEquals("250", server().member("1001").get("Leftscore"));
		assertEquals("4", AppServer.first(server().wares, "Id", "1").get("Leftcount"));
		click(a, R.id.close_btn);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// Ware 2 needs delivery, so committing it shows the address popup. Picking the member's
		// first address completes the purchase with Receivedetailid 1 and takes 120 more points:
		// 250 − 120 = 130.
		ProductDetailActivity goods = ware("2");
		click(goods, R.id.commit_btn);
		waitFor(() -> latestPopup() != null && latestPopup().isShowing());
		ListView addresses = latestPopup().getContentView().findViewById(R.id.address_lv);
		assertEquals("Li Lei", rowText(addresses, 0, R.id.tv_receive_name));
		addresses.performItemClick(null, 0, 0);
		waitFor(() -> goods.findViewById(R.id.change_suc_layout).getVisibility() == View.VISIBLE);
		assertEquals("130", server().member("1001").get("Leftscore"));
		Map<String, String> bought = server().purchases.get(server().purchases.size() - 1);
		assertEquals("2", bought.get("Wareid"));
		assertEquals("1", bought.get("Receivedetailid"));
	}

	@Test
	public void exchangeIsRefusedWhenPointsAreShort() {
		loggedIn("1002");
		ProductDetailActivity a = ware("1");
		click(a, R.id.commit_btn);
		assertEquals(a.getString(R.string.exceedCountOfExchange), ShadowToast.getTextOfLatestToast());
		assertEquals("20", server().member("1002").get("Leftscore"));
		assertEquals(1, server().purchases.size());
	}

	/** Adds an address for the logged-in member through the add screen, in Shenzhen's Nanshan. */
	private static void addAddress(String name) {
		AddressDetailOrAddNewAddressActivity add = open(AddressDetailOrAddNewAddressActivity.class);
		click(add, R.id.rl_selectCity);
		// The district picker is started for a result. Robolectric does not run that round trip,
		// so its intent is opened directly and the result is handed back to the add screen with
		// receiveResult.
		Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
		SelectDistrictActivity district = open(pick, SelectDistrictActivity.class);
		((WheelView) district.findViewById(R.id.id_province)).setCurrentItem(2);
		((WheelView) district.findViewById(R.id.id_city)).setCurrentItem(1);
		((WheelView) district.findViewById(R.id.id_district)).setCurrentItem(1);
		click(district, R.id.btn_confirm);
		// The result joins province, city, district and postcode with commas. The add screen shows
		// the first three run together, with no separators.
		assertEquals("广东省,深圳市,南山区,518052", shadowOf(district).getResultIntent().getStringExtra("cityinfo"));
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(district).getResultIntent());
		assertEquals("广东省深圳市南山区", text(add, R.id.tv_selectcity));

		type(add, R.id.et_receive_name, name);
		type(add, R.id.et_phone_name, "13900000003");
		type(add, R.id.et_receive_address, "8 Science Park Road");
		click(add, R.id.user_right_btn);
		// Saving finishes the add screen only after the server accepts the address.
		waitFor(add::isFinishing);
	}

	@Test
	public void addressIsAddedEditedAndDeleted() {
		// 1001 starts with one address, so the added one is the member's second. Its area name and
		// postcode come from the picked district.
		loggedIn("1001");
		addAddress("Wang Fang");
		List<Map<String, String>> mine = AppServer.find(server().addresses, "Memberid", "1001");
		assertEquals(2, mine.size());
		assertEquals("南山区", mine.get(1).get("AreaName"));
		assertEquals("518052", mine.get(1).get("Zipcode"));

		UserAddressActivity list = open(UserAddressActivity.class);
		ListView lv = list.findViewById(R.id.listView1);
		waitFor(() -> rows(lv) == 2);
		assertEquals("Wang Fang", rowText(lv, 1, R.id.tv_receive_name));
		lv.performItemClick(null, 1, 1);
		UpdateAddressActivity edit = open(shadowOf(list).getNextStartedActivity(), UpdateAddressActivity.class);
		assertEquals("8 Science Park Road", text(edit, R.id.et_receive_address));
		type(edit, R.id.et_receive_name, "Wang Li");
		// Ticking default_check makes the edited address the one with InUse "1" and sets the other
		// to "0". mine holds the server's own maps, so the edits show up in it without a new
		// query.
		click(edit, R.id.default_check);
		click(edit, R.id.user_right_btn);
		waitFor(() -> "Address saved".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Wang Li", mine.get(1).get("Receviename"));
		assertEquals("1", mine.get(1).get("InUse"));
		assertEquals("0", mine.get(0).get("InUse"));

		lv.performItemClick(null, 0, 0);
		UpdateAddressActivity first = open(shadowOf(list).getNextStartedActivity(), UpdateAddressActivity.class);
		// Deleting needs the confirmation popup's ok. Adding another address afterwards must not
		// give it the id of the one that remains.
		click(first, R.id.delete_iv);
		latestPopup().getContentView().findViewById(R.id.ok).performClick();
		waitFor(() -> "Address deleted".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, AppServer.find(server().addresses, "Memberid", "1001").size());
		addAddress("Li Na");
		mine = AppServer.find(server().addresses, "Memberid", "1001");
		assertNotEquals(mine.get(0).get("Id"), mine.get(1).get("Id"));
	}

	@Test
	public void addressWithAnEmptyFieldIsRefused() {
		loggedIn("1001");
		// The fields are checked in turn. With only the name typed, the phone is reported missing.
		// Once the phone is typed too, the province, city and district are reported missing, since
		// none was picked. Nothing reaches the server, whose address list keeps its single row.
		AddressDetailOrAddNewAddressActivity add = open(AddressDetailOrAddNewAddressActivity.class);
		type(add, R.id.et_receive_name, "Wang Fang");
		click(add, R.id.user_right_btn);
		assertEquals(add.getString(R.string.recipientPhoneCanNotEmpty), ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_phone_name, "13900000003");
		click(add, R.id.user_right_btn);
		assertEquals(add.getString(R.string.PCDCanNotEmpty), ShadowToast.getTextOfLatestToast());
		assertEquals(1, server().addresses.size());
	}
}
