/*
 * Drives the single-station map and the site map tab under Robolectric against the backend
 * TestSupport starts, logging in first so the app holds an apikey. startSiteMap hosts the site map
 * under an AttentionActivity parent and idles until HttpResult.status turns true again, so each
 * test begins after the first location fix was answered. tap projects a LatLng to screen pixels
 * and sends a down/up pair; infoWindow reads TextViews inside the MapView, giving null when no
 * window shows. Statics that pass stations between activities are cleared before each test, and
 * the city property after it.
 */
package com.zenralix.quicke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.zenralix.quicke.bean.AttentionDetailBean;
import com.zenralix.quicke.http.HttpResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The map of one station (LocationMapActivity) and the site map tab (SiteMapActivity). */
@RunWith(RobolectricTestRunner.class)
public class StationMapTest extends TestSupport {

	/**
	 * Taps and map-target checks use these positions, so they must equal the coordinates the
	 * backend reports for HZ001 to HZ003, or taps miss the markers.
	 */
	private static final LatLng HZ001 = new LatLng(30.2741, 120.1551);
	private static final LatLng HZ002 = new LatLng(30.2632, 120.1712);
	private static final LatLng HZ003 = new LatLng(30.2868, 120.1426);

	/**
	 * Kept so a test can destroy the site map before starting another one.
	 */
	private ActivityController<SiteMapActivity> controller;
	private SiteMapActivity site;
	private MapView mapView;

	/**
	 * These statics outlive a test in the same JVM; clearing them stops an earlier station or
	 * offline flag leaking in, and isNet starts true so the map loads unless a test turns it off.
	 */
	@Before
	public void resetStatics() {
		LocationMapActivity.attentionDetail = null;
		SiteMapActivity.isNet = true;
		SiteMapActivity.fwzGpsBean = null;
		SiteMapActivity.attentionDetailBean = null;
		AttentionDetailActivity.attentionDetail = null;
		AttentionRecommendDetailActivity.attentionDetail = null;
	}

	@After
	public void clearLocation() {
		// The property picks the city of the location fix; left set, it would change the city seen
		// by later tests.
		System.clearProperty("quicke.location.city");
	}

	/** Runs 站点地图 in its tab host until the first location fix was handled. */
	private void startSiteMap() throws Exception {
		AttentionActivity tabs = Robolectric.buildActivity(AttentionActivity.class).setup().get();
		ActivityController<SiteMapActivity> c = Robolectric.buildActivity(SiteMapActivity.class);
		// Setting the parent before setup runs the activity as a child of the tab host, as in the
		// app.
		shadowOf(c.get()).setParent(tabs);
		site = c.setup().get();
		controller = c;
		mapView = (MapView) site.findViewById(R.id.bmapView);
		idleUntilReplied();
	}

	private static void tap(MapView mapView, LatLng at) {
		// Down and up share one time and point, so the map sees a tap, not a drag.
		Point p = mapView.getMap().getProjection().toScreenLocation(at);
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p.x, p.y, 0));
	}

	/** The text of the shown info window's view, or null if no window shows. */
	private String infoWindow(int id) {
		TextView v = (TextView) mapView.findViewById(id);
		return v == null ? null : v.getText().toString();
	}

	private static void assertAt(LatLng expected, LatLng actual) {
		// A tolerance of 1e-6 degrees absorbs rounding as positions pass through the map status.
		assertEquals(expected.latitude, actual.latitude, 1e-6);
		assertEquals(expected.longitude, actual.longitude, 1e-6);
	}

	private void search(String code) {
		((EditText) site.findViewById(R.id.et_code)).setText(code);
		site.findViewById(R.id.iv_search).performClick();
	}

	@Test
	public void locationMapMarksStationCentredWithItsNameAndBackCloses() throws Exception {
		logIn("13800138000");
		String reply = call("GetFwzInfo", "apikey", LoginAcvtivity.apikey, "fwzcode", "HZ002").toString();
		// The page reads this static while being set up, so it has to be filled before
		// buildActivity.
		LocationMapActivity.attentionDetail = new AttentionDetailBean().getBean(reply).getIntro();
		LocationMapActivity map = Robolectric.buildActivity(LocationMapActivity.class).setup().get();
		View heard = map.findViewById(R.id.heard);
		assertEquals("快e点湖滨银泰服务站", ((TextView) heard.findViewById(R.id.tv_name)).getText().toString());
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		MapStatus status = baiduMap.getMapStatus();
		assertAt(HZ002, status.target);
		assertEquals(16f, status.zoom, 0);
		// A one-element array lets the lambda hand the marker out; returning true consumes the
		// click.
		final Marker[] tapped = new Marker[1];
		baiduMap.setOnMarkerClickListener(marker -> {
			tapped[0] = marker;
			return true;
		});
		tap((MapView) map.findViewById(R.id.bmapView), HZ002);
		assertAt(HZ002, tapped[0].getPosition());
		assertEquals(R.drawable.map_logo2, tapped[0].getIcon().getResourceId());
		heard.findViewById(R.id.iv_left1).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void siteMapMarksCityStationsShowsTheirInfoOpensThemAndSearches() throws Exception {
		logIn("13800138000");
		startSiteMap();
		// With no city property set, the first fix centres the map on HZ001.
		assertAt(HZ001, mapView.getMap().getMapStatus().target);
		tap(mapView, HZ001);
		assertEquals("快e点武林广场服务站", infoWindow(R.id.tv_name));
		tap(mapView, HZ002);
		assertEquals("快e点湖滨银泰服务站", infoWindow(R.id.tv_name));
		assertEquals("0571-87654321 09:00-22:00", infoWindow(R.id.tv_tel) + " " + infoWindow(R.id.tv_date));
		assertEquals("浙江省杭州市上城区延安路258号湖滨银泰in77 C区1楼", infoWindow(R.id.tv_addr));
		tap(mapView, HZ003);
		assertEquals("快e点浙大玉泉服务站", infoWindow(R.id.tv_name));
		((View) mapView.findViewById(R.id.tv_name).getParent()).performClick();
		idleUntilReplied();
		assertEquals(AttentionRecommendDetailActivity.class.getName(),
				shadowOf(site).getNextStartedActivity().getComponent().getClassName());
		assertEquals("HZ003", AttentionRecommendDetailActivity.attentionDetail.getFwzcode());

		// After a search only the searched station stays marked and no window is open, so tapping
		// HZ003 shows nothing while HZ002 still opens its window.
		search("HZ002");
		idleUntilReplied();
		assertNull(infoWindow(R.id.tv_name));
		assertAt(HZ002, mapView.getMap().getMapStatus().target);
		tap(mapView, HZ003);
		assertNull(infoWindow(R.id.tv_name));
		tap(mapView, HZ002);
		assertEquals("快e点湖滨银泰服务站", infoWindow(R.id.tv_name));
	}

	@Test
	public void siteMapRefusesBadCodesAndPlacesWithoutStations() throws Exception {
		logIn("13800138000");
		// A city without stations in the data, so nothing is marked at HZ001.
		System.setProperty("quicke.location.city", "上海市");
		startSiteMap();
		tap(mapView, HZ001);
		assertNull(infoWindow(R.id.tv_name));

		// An empty code is refused before any request, so HttpResult.status stays true.
		search("");
		assertEquals("请输入服务站编号！", ShadowToast.getTextOfLatestToast());
		assertTrue(HttpResult.status);
		search("XX999");
		idleUntilReplied();
		assertEquals("暂无该服务站详细信息", ShadowToast.getTextOfLatestToast());

		// With an empty city only the start and end of the toast are checked.
		System.setProperty("quicke.location.city", "");
		startSiteMap();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("对不起，") && toast.endsWith("，暂时还没有快e点服务站"));
	}

	@Test
	public void siteMapCopesWithoutNetworkAndWithoutStationDetails() throws Exception {
		logIn("13800138000");
		// Offline, the map is not loaded but searches still reach the backend.
		SiteMapActivity.isNet = false;
		startSiteMap();
		assertEquals("网络未连,请连接后查看地图！", ShadowToast.getTextOfLatestToast());
		search("HZ002");
		idleUntilReplied();
		search("XX999");
		idleUntilReplied();
		assertEquals("暂无该服务站详细信息", ShadowToast.getTextOfLatestToast());
		// Destroyed so the next startSiteMap gets a fresh activity.
		controller.destroy();

		SiteMapActivity.isNet = true;
		startSiteMap();
		// The markers were loaded from the old data; the new backend has no logins, so the user
		// logs in again, and HZ003 no longer exists there.
		restartBackend("\"code\": \"HZ003\"", "\"code\": \"HZ009\""); // HZ003 closed after it was listed
		logIn("13800138000");
		tap(mapView, HZ003);
		((View) mapView.findViewById(R.id.tv_name).getParent()).performClick();
		idleUntilReplied();
		assertEquals("暂无该服务站详细信息", ShadowToast.getTextOfLatestToast());
		// No page opens for a station the backend no longer knows.
		assertNull(shadowOf(site).getNextStartedActivity());
	}
}
