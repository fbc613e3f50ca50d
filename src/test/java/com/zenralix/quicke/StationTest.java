/*
 * Tests the 我的关注 list and the followed and recommended station pages. Followed stations come from
 * the backend through FocusFwz; recommended ones come from the local t_recommend table, written
 * here through DBManager. startMyStations and openPage run the main looper until replies are
 * handled, and tapRow and startedClass read the next started intent while the target page's static
 * holds the chosen station. The synchronized blocks on server order simulated input against the
 * backend's replies. Each test logs in first so calls carry an apikey.
 */
package com.zenralix.quicke;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenralix.quicke.bean.AttentionDetail;
import com.zenralix.quicke.bean.AttentionDetailBean;
import com.zenralix.quicke.db.DBManager;
import com.zenralix.quicke.http.HttpResult;
import com.zenralix.quicke.view.XListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** My stations (the 我的关注 tab) and the pages of followed and recommended stations. */
@RunWith(RobolectricTestRunner.class)
public class StationTest extends TestSupport {

	private MyAttentionNewActivity myStations;
	/**
	 * The list of the followed and recommended rows; row views are built from its adapter.
	 */
	private XListView list;

	/**
	 * Statics carry stations, products and image ids between pages; pid and cid start empty so a
	 * stale id cannot satisfy the image assert.
	 */
	@Before
	public void resetStatics() {
		MyAttentionNewActivity.attentionBean_my = null;
		MyAttentionNewActivity.attentionBean_recommend = null;
		MyAttentionNewActivity.attentionDetailBean = null;
		AttentionDetailActivity.attentionDetail = null;
		AttentionDetailActivity.fwzProductBean = null;
		AttentionDetailActivity.fwzServicesBean = null;
		AttentionRecommendDetailActivity.attentionDetail = null;
		AttentionRecommendDetailActivity.fwzProductBean = null;
		AttentionRecommendDetailActivity.fwzServicesBean = null;
		LocationMapActivity.attentionDetail = null;
		ImageBrowseActivity.pid = "";
		ImageBrowseActivity.cid = "";
	}

	/** Runs 我的关注 in its tab host until the followed and the recommended part are listed. */
	private void startMyStations(int rows) throws Exception {
		AttentionActivity tabs = Robolectric.buildActivity(AttentionActivity.class).setup().get();
		ActivityController<MyAttentionNewActivity> c = Robolectric.buildActivity(MyAttentionNewActivity.class);
		shadowOf(c.get()).setParent(tabs);
		synchronized (server) { // the followed stations are answered only after the set-up
			myStations = c.setup().get();
		}
		list = (XListView) myStations.findViewById(R.id.list_my);
		// Polls up to 400 times 10 ms while the main looper is idle; the loop ends once a reply
		// has queued work on it.
		for (int i = 0; i < 400 && shadowOf(getMainLooper()).isIdle(); i++) {
			Thread.sleep(10); // until they were answered
		}
		synchronized (server) { // an arrow key is pressed while the recommended ones are still asked for
			shadowOf(getMainLooper()).idle();
			myStations.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
			shadowOf(getMainLooper()).idle();
		}
		waitForRows(rows);
	}

	/** The XListView adds a header and a footer row to the station rows. */
	private void waitForRows(int rows) throws Exception {
		// With two station rows the adapter counts 4, since header and footer are included.
		idleUntil(() -> list.getAdapter().getCount() == rows + 2);
	}

	private View row(int position) {
		// A null convertView makes the adapter build a fresh row, independent of what the list
		// laid out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String shownText(View view, int id) {
		View v = view.findViewById(id);
		// A hidden view yields "" so an assert can tell hidden from shown text.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "";
	}

	/**
	 * Per the asserts, only the first row of the recommended part shows this image.
	 */
	private static boolean headerShown(View row) {
		return row.findViewById(R.id.iv_img).getVisibility() == View.VISIBLE;
	}

	/**
	 * Rows with status "1" are not listed: in the first test HZ003 with "1" is left out, and
	 * following HZ002 sets its status to "1".
	 */
	private static void recommend(String code, String status) {
		ContentValues value = new ContentValues();
		value.put("code", code);
		value.put("status", status);
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		db.insert("t_recommend", value);
		db.closeDB();
	}

	private Intent tapRow(int position) throws Exception {
		// The position doubles as the row id; the wait lasts until the click's request started the
		// next page.
		list.performItemClick(row(position), position, position);
		idleUntil(() -> shadowOf(myStations).peekNextStartedActivity() != null);
		return shadowOf(myStations).getNextStartedActivity();
	}

	private AttentionDetail station(String code) throws Exception {
		// Fetched straight from the backend, as the app's pages receive it.
		String reply = call("GetFwzInfo", "apikey", LoginAcvtivity.apikey, "fwzcode", code).toString();
		return new AttentionDetailBean().getBean(reply).getIntro();
	}

	/** Runs a station page until its products and then its services were answered. */
	private static <A extends Activity> A openPage(Class<A> page) throws Exception {
		A activity = Robolectric.buildActivity(page).setup().get();
		// Services are answered after products, so the page is ready once HttpResult.status is
		// true and either the service list or its warning shows.
		idleUntil(() -> HttpResult.status && (shown(activity, R.id.list_service) || shown(activity, R.id.tv_warn1)));
		return activity;
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int count(Activity a, int listId) {
		return ((ListView) a.findViewById(listId)).getAdapter().getCount();
	}

	private static String startedClass(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void myStationsListFollowedThenRecommendedReloadOnPullAndOpenTheirPages() throws Exception {
		logIn("13800138000");
		startMyStations(2);
		// With nothing followed or recommended, the two rows are the warnings of the two parts.
		assertEquals("您还没有关注服务站", shownText(row(1), R.id.tv_warn0));
		assertEquals("暂无推荐服务站", shownText(row(2), R.id.tv_warn1));
		assertTrue(!headerShown(row(1)) && headerShown(row(2)));

		// One station is followed, HZ002 and NB001 are recommended unfollowed, and HZ003 is marked
		// followed.
		call("FocusFwz", "apikey", LoginAcvtivity.apikey, "fwzcode", "HZ001");
		recommend("HZ002", "0");
		recommend("HZ003", "1");
		recommend("NB001", "0");
		synchronized (server) { // the backend answers the refresh only after the header was tapped
			long t = SystemClock.uptimeMillis();
			// Dragging from y = 10 to y = 400 pulls the header down and releases it, which starts
			// a reload.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
			assertTrue(list.getChildAt(0).getHeight() > 10); // the header, under the tap at y = 10
			t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			// A tap on the expanded header must not open a station page.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
			assertNull(shadowOf(myStations).peekNextStartedActivity());
		}
		// Three rows: HZ001 followed, then HZ002 and NB001 recommended; HZ003 is left out by its
		// status "1".
		waitForRows(3);
		assertEquals("快e点武林广场服务站", shownText(row(1), R.id.tv_name));
		assertEquals("", shownText(row(1), R.id.tv_warn0));
		assertEquals("快e点湖滨银泰服务站", shownText(row(2), R.id.tv_name));
		assertEquals("浙江省宁波市海曙区中山东路188号天一广场B2层", shownText(row(3), R.id.tv_addr));
		assertTrue(!headerShown(row(1)) && headerShown(row(2)) && !headerShown(row(3)));

		// A followed row opens the followed page and a recommended row the recommended page, each
		// with its station in that page's static.
		assertEquals(AttentionDetailActivity.class.getName(), tapRow(1).getComponent().getClassName());
		assertEquals("HZ001", AttentionDetailActivity.attentionDetail.getFwzcode());
		assertEquals(AttentionRecommendDetailActivity.class.getName(), tapRow(2).getComponent().getClassName());
		assertEquals("HZ002", AttentionRecommendDetailActivity.attentionDetail.getFwzcode());
	}

	@Test
	public void followedPageShowsStationProductsAndServicesAndUnfollows() throws Exception {
		logIn("13800138000");
		call("FocusFwz", "apikey", LoginAcvtivity.apikey, "fwzcode", "HZ001");
		AttentionDetailActivity.attentionDetail = station("HZ001");
		AttentionDetailActivity page = openPage(AttentionDetailActivity.class);
		assertEquals("HZ001服务站", text(page, R.id.tv_name));
		assertEquals("王建国 08:00-21:00 1 0571-85123456", text(page, R.id.tv_people_name) + " "
				+ text(page, R.id.tv_date) + " " + text(page, R.id.tv_num) + " " + text(page, R.id.tv_tel));
		assertEquals("浙江省杭州市拱墅区武林广场21号地下一层B18", text(page, R.id.tv_addr));
		// HZ001 has three products and four services; the product part is shown first.
		assertEquals(3, count(page, R.id.list_product));
		assertEquals(4, count(page, R.id.list_service));
		assertTrue(shown(page, R.id.ll_proiduct) && !shown(page, R.id.ll_service));

		ListView products = (ListView) page.findViewById(R.id.list_product);
		// The picture loads after the page is shown, so the wait lasts until it differs from the
		// null_img placeholder.
		ImageView picture = (ImageView) products.getAdapter().getView(1, null, products).findViewById(R.id.iv_product_img);
		Bitmap placeholder = BitmapFactory.decodeResource(page.getResources(), R.drawable.null_img);
		idleUntil(() -> !((BitmapDrawable) picture.getDrawable()).getBitmap().sameAs(placeholder));
		picture.performClick();
		assertEquals(ImageBrowseActivity.class.getName(), startedClass(page));
		// The ids of the clicked product are handed to the image page through its statics.
		assertEquals("2002/12", ImageBrowseActivity.pid + "/" + ImageBrowseActivity.cid);

		// The two buttons switch between the service and the product part.
		page.findViewById(R.id.iv_bianming).performClick();
		assertTrue(!shown(page, R.id.ll_proiduct) && shown(page, R.id.ll_service));
		page.findViewById(R.id.iv_tejia).performClick();
		assertTrue(shown(page, R.id.ll_proiduct) && !shown(page, R.id.ll_service));
		page.findViewById(R.id.iv_tel).performClick();
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:0571-85123456", dial.getAction() + " " + dial.getDataString());
		page.findViewById(R.id.iv_location).performClick();
		assertEquals(LocationMapActivity.class.getName(), startedClass(page));
		assertEquals("HZ001", LocationMapActivity.attentionDetail.getFwzcode());

		// iv_right opens a popup whose cancel item unfollows the station.
		page.findViewById(R.id.iv_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_cancel_attention).performClick();
		idleUntilReplied();
		// Once unfollowed, the station moves to the recommended page, the list is told by
		// broadcast, and the backend lists no followed station.
		assertEquals(AttentionRecommendDetailActivity.class.getName(), startedClass(page));
		assertEquals("HZ001", AttentionRecommendDetailActivity.attentionDetail.getFwzcode());
		assertEquals(MyAttentionNewActivity.ATTENTION_ACTION,
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		assertEquals(0, call("GetMyFocusFwzs", "apikey", LoginAcvtivity.apikey).getJSONArray("list").length());
	}

	@Test
	public void recommendedPageFollowsAndMyStationsReload() throws Exception {
		logIn("13800138000");
		// Inserted before the list starts, so it shows the followed warning and HZ002.
		recommend("HZ002", "0");
		startMyStations(2);
		assertEquals("快e点湖滨银泰服务站", shownText(row(2), R.id.tv_name));
		tapRow(2);
		AttentionRecommendDetailActivity page = openPage(AttentionRecommendDetailActivity.class);
		assertEquals("HZ002服务站 李秀英", text(page, R.id.tv_name) + " " + text(page, R.id.tv_people_name));
		assertEquals(2, count(page, R.id.list_product));
		assertEquals(3, count(page, R.id.list_service));

		// Following starts the followed page, sets the local status to "1" and reloads the list.
		page.findViewById(R.id.iv_attention).performClick();
		idleUntilReplied();
		assertEquals(AttentionDetailActivity.class.getName(), startedClass(page));
		assertEquals("HZ002", AttentionDetailActivity.attentionDetail.getFwzcode());
		Cursor row = new DBManager(page).query("SELECT status FROM t_recommend WHERE code = ?", new String[] { "HZ002" });
		row.moveToFirst();
		assertEquals("1", row.getString(0));
		row.close();
		// The count is 4 already before the reload (the warning row, HZ002, header and footer), so
		// a name in row 1 is what shows the reload is done.
		idleUntil(() -> list.getAdapter().getCount() == 4 && !shownText(row(1), R.id.tv_name).isEmpty());
		assertEquals("快e点湖滨银泰服务站", shownText(row(1), R.id.tv_name));
		assertEquals("暂无推荐服务站", shownText(row(2), R.id.tv_warn1));
	}

	@Test
	public void stationPagesWarnWhenStationHasNoProductsOrServices() throws Exception {
		logIn("13800138000");
		// HZ003 has no products or services, so both page kinds must show their warnings.
		AttentionDetailActivity.attentionDetail = station("HZ003");
		AttentionRecommendDetailActivity.attentionDetail = station("HZ003");
		for (Activity page : new Activity[] { openPage(AttentionDetailActivity.class),
				openPage(AttentionRecommendDetailActivity.class) }) {
			assertEquals("暂无特价商品", text(page, R.id.tv_warn));
			assertEquals("暂无便民信息", text(page, R.id.tv_warn1));
			assertTrue(shown(page, R.id.tv_warn) && !shown(page, R.id.list_product) && !shown(page, R.id.list_service));
		}
	}
}
