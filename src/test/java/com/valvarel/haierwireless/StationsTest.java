package com.valvarel.haierwireless;

import static com.valvarel.haierwireless.TestSupport.click;
import static com.valvarel.haierwireless.TestSupport.freshStart;
import static com.valvarel.haierwireless.TestSupport.open;
import static com.valvarel.haierwireless.TestSupport.rowText;
import static com.valvarel.haierwireless.TestSupport.rows;
import static com.valvarel.haierwireless.TestSupport.text;
import static com.valvarel.haierwireless.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.valvarel.haierwireless.beans.ActivityBean;
import com.valvarel.haierwireless.beans.StationBean;
import com.valvarel.haierwireless.location.ActiveDetailActivity;
import com.valvarel.haierwireless.location.AddressActivity;
import com.valvarel.haierwireless.location.LastActivityActivity;
import com.valvarel.haierwireless.location.LastStationActiveActy;
import com.valvarel.haierwireless.location.StationDetailActivity;
import com.valvarel.haierwireless.refresh.XListView;
import com.valvarel.haierwireless.user.SelectCityActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Registering the shadow here makes every Geocoder the app creates in these tests answer through
 * CityGeocoder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StationsTest.CityGeocoder.class)
public class StationsTest {
	/**
	 * The fix's coordinates. The navigation test expects them printed without trailing zeros, as
	 * 36.062,120.385.
	 */
	private static final double LAT = 36.0620, LON = 120.3850;
	private Application app;

	/** The phone's geocoding service: every place lies in the city a test names. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Static because Robolectric creates the shadow instances itself; located sets it before
		 * the activity can geocode.
		 */
		static String city;

		@Implementation
		protected static boolean isPresent() {
			// Reporting the service as present lets the app go on to call getFromLocation.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// The coordinates and maxResults are ignored. The answer is always one address whose
			// only field set is the locality.
			Address address = new Address(Locale.CHINA);
			address.setLocality(city);
			return Collections.singletonList(address);
		}
	}

	@Before
	public void setUp() {
		// freshStart resets the server and the app's static state, so no test sees another's
		// leftovers.
		freshStart();
		app = RuntimeEnvironment.getApplication();
		// With GPS enabled, the activity's request for GPS updates can be answered by
		// simulateLocation.
		shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** The stations tab, opened where the phone has a fix in city. */
	private AddressActivity located(String city) {
		// Set before open, so that any geocoding triggered by the fix sees this test's city.
		CityGeocoder.city = city;
		AddressActivity a = open(AddressActivity.class);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LAT);
		fix.setLongitude(LON);
		fix.setAccuracy(20);
		// Both clocks are stamped with the current moment so the fix reads as fresh.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The fix reaches only listeners already registered, so it must follow open, which
		// registered the activity.
		shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
		return a;
	}

	private static XListView list(Activity a) {
		return a.findViewById(R.id.xlv_station);
	}

	private static PopupWindow popup() {
		// This is the popup opened most recently, so it must be read after the click that showed
		// it.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void pick(int position) {
		GridView grid = popup().getContentView().findViewById(R.id.gv);
		// The view is null, and the position doubles as the item id.
		grid.performItemClick(null, position, position);
	}

	private void handles(String scheme) {
		// A made-up installed app, named after the scheme it handles.
		ComponentName app = new ComponentName("example." + scheme, "example." + scheme + ".Main");
		shadowOf(this.app.getPackageManager()).addActivityIfNotPresent(app);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		// From here on, a VIEW intent with this scheme resolves, so the app finds a handler.
		shadowOf(this.app.getPackageManager()).addIntentFilterForActivity(app, filter);
	}

	@Test
	public void stationsNearTheFixAreListedAndPaged() {
		AddressActivity a = located("青岛市");
		// rows leaves out XListView's header and footer, but rowText counts the header at position
		// 0. So position 1 is the first station.
		waitFor(() -> rows(list(a)) == 5);
		assertEquals("青岛市", text(a, R.id.tv_quancheng));
		assertEquals("五四广场站", rowText(list(a), 1, R.id.tv_Enname));
		assertEquals("0.1km", rowText(list(a), 1, R.id.tv_Distance));
		// Tapping the footer loads the next page, growing the list from 5 rows to 6. Position 6 is
		// the sixth station.
		list(a).findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> rows(list(a)) == 6);
		assertEquals("黄岛专卖店", rowText(list(a), 6, R.id.tv_Enname));
	}

	@Test
	public void stationsAreNarrowedByDistrictAndType() {
		AddressActivity a = located("青岛市");
		waitFor(() -> rows(list(a)) == 5);
		click(a, R.id.rl_quancheng);
		GridView districts = popup().getContentView().findViewById(R.id.gv);
		// A GridView has no header, so its positions count from 0 and position 1 is the second
		// cell.
		assertEquals(4, districts.getAdapter().getCount());
		assertEquals("市南区", rowText(districts, 1, R.id.tv_item_shaixuan));
		// Picking the district at position 2 relabels the tab as 崂山区 and reloads three stations.
		pick(2);
		waitFor(() -> rows(list(a)) == 3);
		assertEquals("崂山区", text(a, R.id.tv_quancheng));
		// The type filter then narrows those three stations to one.
		click(a, R.id.rl_shaixuan);
		pick(2);
		waitFor(() -> rows(list(a)) == 1);
		assertEquals("海尔路专卖店", rowText(list(a), 1, R.id.tv_Enname));
	}

	@Test
	public void anotherCityIsPicked() {
		AddressActivity a = located("青岛市");
		waitFor(() -> rows(list(a)) == 5);
		click(a, R.id.rl_quancheng);
		// The local-city entry in the district popup starts the city picker for a result, with
		// extra address "1".
		popup().getContentView().findViewById(R.id.rl_local_city).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals("1", pick.getStringExtra("address"));
		SelectCityActivity cities = open(pick, SelectCityActivity.class);
		((ListView) cities.findViewById(R.id.listView)).performItemClick(null, 5, 5);
		// Hands the picker's result back to the stations tab as if the picker had returned. The
		// tab shows 济南市 and reloads two stations.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
		assertEquals("济南市", text(a, R.id.tv_quancheng));
		waitFor(() -> rows(list(a)) == 2);
		assertEquals("济南专卖店", rowText(list(a), 1, R.id.tv_Enname));
	}

	/** Taps the map where it shows the station. */
	private static void tapMap(MapView map, StationBean station) {
		// Projects the station's coordinates to map pixels. The bounds check makes sure the tap
		// lands on the visible map.
		Point at = map.toScreenLocation(new LatLng(Double.parseDouble(station.Latitude), Double.parseDouble(station.Longitude)));
		assertTrue(at.x >= 0 && at.x < map.getWidth() && at.y >= 0 && at.y < map.getHeight());
		// A down and an up at the same point, 10 ms apart, form a tap.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, at.x, at.y, 0));
	}

	@Test
	public void mapMarksTheStationsAndShowsATappedOne() {
		AddressActivity a = located("青岛市");
		waitFor(() -> rows(list(a)) == 5);
		click(a, R.id.ll_map);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_map_1).getVisibility());
		// stations holds the stations behind the markers. Index 1 is the second station, which
		// matches list position 2.
		tapMap(a.findViewById(R.id.bmapView), AddressActivity.stations.get(1));
		assertEquals("中山路专卖店", ((TextView) popup().getContentView().findViewById(R.id.tv_name)).getText());
		assertEquals("中山路", ((TextView) popup().getContentView().findViewById(R.id.tv_address)).getText());

		click(a, R.id.rl_quancheng);
		pick(2);
		waitFor(() -> rows(list(a)) == 3);
		// After the district filter, each of the three new stations must be reachable by tapping
		// its own marker.
		for (StationBean station : AddressActivity.stations) {
			tapMap(a.findViewById(R.id.bmapView), station);
			assertEquals(station.Name, ((TextView) popup().getContentView().findViewById(R.id.tv_name)).getText());
		}

		click(a, R.id.ll_list);
		// Adapter position 3 is header plus two, so this is stations.get(2). Its go-here link then
		// switches to the map, where that station is tapped.
		list(a).getAdapter().getView(3, null, list(a)).findViewById(R.id.tv_tohere).performClick();
		tapMap(a.findViewById(R.id.bmapView), AddressActivity.stations.get(2));
		assertEquals(AddressActivity.stations.get(2).Name, ((TextView) popup().getContentView().findViewById(R.id.tv_name)).getText());
	}

	@Test
	public void navigationIsHandedToTheMapAppOrTheBrowser() {
		AddressActivity a = located("青岛市");
		waitFor(() -> rows(list(a)) == 5);
		// The go-here link on the first row opens the popup that holds the navigation button.
		list(a).getAdapter().getView(1, null, list(a)).findViewById(R.id.tv_tohere).performClick();
		View nav = popup().getContentView().findViewById(R.id.tv_nav);
		// No app handles the link yet, so the app shows the no-browser toast.
		nav.performClick();
		assertEquals(a.getString(R.string.noHasBrowser), ShadowToast.getTextOfLatestToast());

		// Once http is handled, navigation opens a web direction page running from the fix to the
		// station.
		handles("http");
		nav.performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertTrue(web.getDataString(), web.getDataString().startsWith(
				"http://api.map.baidu.com/direction?origin=latlng:36.062,120.385|"));
		assertTrue(web.getDataString().contains("destination=latlng:36.061,120.384|"));

		// With both schemes handled, the map app's own scheme is the one started.
		handles("baidumap");
		nav.performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getDataString().startsWith("baidumap://map/direction?"));
	}

	@Test
	public void stationDetailOpensItsActivities() {
		AddressActivity a = located("青岛市");
		waitFor(() -> rows(list(a)) == 5);
		// Position 1 is the first station, and a tap on it opens its detail screen.
		list(a).performItemClick(null, 1, 1);
		StationDetailActivity detail = open(shadowOf(a).getNextStartedActivity(), StationDetailActivity.class);
		assertEquals("五四广场站", text(detail, R.id.user_title_tv));
		WebView page = detail.findViewById(R.id.station_detail_webview);
		// The page URL carries the station's id, 1.
		assertEquals("http://app.example/station/1.html", shadowOf(page).getLastLoadedUrl());
		click(detail, R.id.user_right_btn);
		Intent toActivities = shadowOf(detail).getNextStartedActivity();
		assertEquals("1", toActivities.getStringExtra("stationID"));
		LastStationActiveActy activities = open(toActivities, LastStationActiveActy.class);
		XListView rows = activities.findViewById(R.id.xlv_activity);
		waitFor(() -> rows(rows) == 2);
		assertEquals("Double points", rowText(rows, 2, R.id.tv_Enname));
		// The station's two activities fill one page, so asking for more reports that none are
		// left.
		noMoreAfterTheLastPage(activities, rows);
	}

	/** Asks a list of activities for the page after its last: it is said, and the list is ready for the next ask. */
	private static void noMoreAfterTheLastPage(Activity a, XListView rows) {
		// Tapping the footer asks for the next page.
		rows.findViewById(R.id.xlistview_footer_content).performClick();
		// Waits for the toast, since the server's answer arrives asynchronously.
		waitFor(() -> a.getString(R.string.nolatestActivity).equals(ShadowToast.getTextOfLatestToast()));
		// The footer hint back at its normal text shows the list can be asked again.
		assertEquals(a.getString(R.string.xlistview_footer_hint_normal),
				((TextView) rows.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString());
	}

	@Test
	public void latestActivitiesOpenOneAndGoBackToItsStation() {
		AddressActivity a = located("青岛市");
		waitFor(() -> rows(list(a)) == 5);
		click(a, R.id.rl_newactivity);
		LastActivityActivity latest = open(shadowOf(a).getNextStartedActivity(), LastActivityActivity.class);
		XListView rows = latest.findViewById(R.id.xlv_activity);
		// Waits for the big picture as well as the rows, since the two arrive separately.
		waitFor(() -> rows(rows) == 4 && ((ImageView) latest.findViewById(R.id.iv_bigpic)).getDrawable() != null);
		noMoreAfterTheLastPage(latest, rows);
		// Position 3, counting the header, opens the activity with id "3".
		rows.performItemClick(null, 3, 3);
		Intent one = shadowOf(latest).getNextStartedActivity();
		assertEquals("3", ((ActivityBean) one.getSerializableExtra("ActivityBean")).Id);
		ActiveDetailActivity detail = open(one, ActiveDetailActivity.class);
		assertEquals("Laoshan open day", text(detail, R.id.user_title_tv));
		assertEquals("http://app.example/activity/3.html",
				shadowOf((WebView) detail.findViewById(R.id.hos_webv)).getLastLoadedUrl());
		click(detail, R.id.back_stationDetail);
		Intent station = shadowOf(detail).getNextStartedActivity();
		assertEquals("崂山运营中心", ((StationBean) station.getSerializableExtra("StationBean")).Name);
		// English is switched on only for the detail screen opened next; freshStart switches
		// Chinese back on for later tests.
		MyApplication.isChinese = false;
		assertEquals("Laoshan Centre", text(open(station, StationDetailActivity.class), R.id.user_title_tv));

		// This row's activity leads to a station detail screen that finishes as soon as it opens.
		rows.performItemClick(null, 4, 4);
		ActiveDetailActivity notLoaded = open(shadowOf(latest).getNextStartedActivity(), ActiveDetailActivity.class);
		click(notLoaded, R.id.back_stationDetail);
		assertTrue(open(shadowOf(notLoaded).getNextStartedActivity(), StationDetailActivity.class).isFinishing());
	}

	@Test
	public void aCityTheServerDoesNotKnowIsReported() {
		// A city the server does not know brings a toast instead of stations.
		AddressActivity a = located("拉萨市");
		waitFor(() -> a.getString(R.string.requestIsLessThanID).equals(ShadowToast.getTextOfLatestToast()));
		click(a, R.id.rl_shaixuan);
		GridView types = popup().getContentView().findViewById(R.id.gv);
		// The type filter still fills its three choices even though the city was unknown.
		waitFor(() -> types.getAdapter().getCount() == 3);
	}
}
