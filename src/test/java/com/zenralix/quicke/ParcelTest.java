/*
 * Drives the parcel tab. ParcelActivity hosts three list activities for waiting, arrived and
 * picked-up parcels, and each is started with it as its parent. Static fields carry state between
 * screens: the tab to open, the parcel or station handed to a detail screen, and
 * MainTabActivity.tab for where the main screen lands. Each test therefore resets them and builds
 * a fresh ParcelActivity first. Lists are read row by row through the XListView, and online
 * pick-up, station links, swipes between tabs and the title popup are checked against the
 * backend's data.
 */
package com.zenralix.quicke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenralix.quicke.db.DBManager;
import com.zenralix.quicke.http.HttpResult;
import com.zenralix.quicke.view.XListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The parcel screens as the parcel tab joins them: the tab activity, its three lists, online
 * pick-up and the title bar's popup.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelTest extends TestSupport {

	private static final String MOBILE = "13800138000";
	private ParcelActivity parcel;

	@Before
	public void resetParcelStatics() {
		// tapsAndSwipesMoveTabTitleColourAndCursor expects tab 1 straight after the build that
		// follows.
		ParcelActivity.tab = "yi_daozhan";
		ParcelActivity.attentionDetailBean = null;
		WaitDrawInActivity.parcelBean = null;
		AlreadyDrawInActivity.parcelBean = null;
		AlreadyPickingActivity.parcelBean = null;
		OnlineActivity.parcel = null;
		OnlineActivity.infoBean = null;
		AttentionDetailActivity.attentionDetail = null;
		AttentionRecommendDetailActivity.attentionDetail = null;
		// Built after the statics are reset, so the screen reads the reset values.
		parcel = Robolectric.buildActivity(ParcelActivity.class).setup().get();
	}

	@Test
	public void listsLoadOnOpenAndArrivedChainsWaiting() throws Exception {
		logIn(MOBILE);
		WaitDrawInActivity wait = child(WaitDrawInActivity.class);
		AlreadyDrawInActivity drawIn = child(AlreadyDrawInActivity.class);
		// The waiting list loads once the arrived list's load asks for it, so waiting for its rows
		// also waits out the arrived list.
		idleUntilRows(wait, 2);
		// Arrived rows show the status area, while waiting and picked-up rows hide it.
		assertRow(drawIn, 0, "SF1308765432109(顺丰速运)", "2025年06月17日 14:26", "HZ001", View.VISIBLE);
		assertRow(drawIn, 1, "YT8812345678901(圆通速递)", "2025年06月16日 16:40", "HZ002", View.VISIBLE);
		assertRow(wait, 0, "75312345678901(中通快递)", "2025年06月18日 09:12", "HZ001", View.GONE);
		AlreadyPickingActivity picking = child(AlreadyPickingActivity.class);
		idleUntilRows(picking, 1);
		assertRow(picking, 0, "773012345678901(申通快递)", "2025年06月12日 11:03", "HZ003", View.GONE);

		// After the loads, t_recommend holds each listed station code once with status 0.
		Cursor c = new DBManager(parcel).query("select code from t_recommend where status=? order by code",
				new String[] { "0" });
		List<String> codes = new ArrayList<String>();
		while (c.moveToNext()) {
			codes.add(c.getString(0));
		}
		c.close();
		assertEquals(Arrays.asList("HZ001", "HZ002", "HZ003"), codes);
	}

	@Test
	public void tapsAndSwipesMoveTabTitleColourAndCursor() {
		// The cursor's slide ends at x 13 for tab 0, 106 for tab 1 and 212 for tab 2.
		assertTab(1, 106);
		// Robolectric's TabHost stand-in keeps the indicators off the TabWidget, so the tap is what
		// the TabWidget's click listener does.
		parcel.getTabHost().setCurrentTab(0);
		assertTab(0, 13);
		// A leftward fling moves one tab right and a rightward fling one tab left, and both wrap:
		// right from 0 gives 2, and left from 2 gives 0.
		swipe(250, 50);
		assertTab(1, 106);
		swipe(50, 250);
		assertTab(0, 13);
		swipe(50, 250);
		assertTab(2, 212);
		swipe(250, 50);
		assertTab(0, 13);
	}

	@Test
	public void stationCodeOpensFollowedOrRecommendedStation() throws Exception {
		// The user follows station HZ001, so its code opens the followed-station detail while
		// HZ002 opens the recommended one.
		call("FocusFwz", "apikey", logIn(MOBILE), "fwzcode", "HZ001");
		AlreadyDrawInActivity drawIn = child(AlreadyDrawInActivity.class);
		idleUntilRows(drawIn, 2);

		row(drawIn, 0).findViewById(R.id.tv_code).performClick();
		// The detail starts only after a lookup, so the test idles until an activity has been
		// started.
		assertEquals(AttentionDetailActivity.class.getName(), idleUntilStarted(parcel).getComponent().getClassName());
		assertEquals("HZ001", AttentionDetailActivity.attentionDetail.getFwzcode());

		row(drawIn, 1).findViewById(R.id.tv_code).performClick();
		assertEquals(AttentionRecommendDetailActivity.class.getName(),
				idleUntilStarted(parcel).getComponent().getClassName());
		assertEquals("HZ002", AttentionRecommendDetailActivity.attentionDetail.getFwzcode());

		// An unknown station code gets the "no station details" toast and opens nothing.
		parcel.sendBroadcast(new Intent(ParcelActivity.PARCEL_ACTION).putExtra("FWZCODE", "XX999"));
		idleUntil(() -> "暂无服务站详细信息".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(parcel).getNextStartedActivity());
	}

	@Test
	public void onlinePickUpChecksPasswordAndResendsIt() throws Exception {
		logIn(MOBILE);
		AlreadyDrawInActivity drawIn = child(AlreadyDrawInActivity.class);
		idleUntilRows(drawIn, 2);
		// Row 0 offers online pick-up through iv_status and hides the text status, while row 1
		// shows the text status instead.
		assertEquals(View.GONE, row(drawIn, 0).findViewById(R.id.tv_status).getVisibility());
		assertEquals(View.GONE, row(drawIn, 1).findViewById(R.id.iv_status).getVisibility());
		assertEquals(View.VISIBLE, row(drawIn, 1).findViewById(R.id.tv_status).getVisibility());
		row(drawIn, 0).findViewById(R.id.iv_status).performClick();
		Intent started = shadowOf(drawIn).getNextStartedActivity();
		assertEquals(OnlineActivity.class.getName(), started.getComponent().getClassName());
		// The tapped parcel reaches OnlineActivity through its static field, and the started
		// intent is reused to build it.
		assertEquals("E10003", OnlineActivity.parcel.getExpressid());
		OnlineActivity online = Robolectric.buildActivity(OnlineActivity.class, started).setup().get();
		TextView pass = (TextView) online.findViewById(R.id.et_pass);
		View check = online.findViewById(R.id.iv_btn_online);

		check.performClick();
		assertEquals("请输入提货密码！", ShadowToast.getTextOfLatestToast());
		// An empty password is refused before any request goes out.
		assertTrue("no request was started", HttpResult.status);

		pass.setText("000000");
		check.performClick();
		idleUntilReplied();
		// A wrong password gets the error dialog and the screen stays open.
		assertEquals("提货密码错误", pressDialogButton());
		assertNull(shadowOf(online).getNextStartedActivity());

		pass.setText("382915");
		((TextView) online.findViewById(R.id.et_name)).setText("张三");
		check.performClick();
		// The second tap comes while the check is running and gets the please-wait toast.
		check.performClick();
		assertEquals("数据处理中，请稍后!", ShadowToast.getTextOfLatestToast());
		idleUntilReplied();
		// The success text names the proxy from et_name and the station. Closing it returns to the
		// main screen on the parcel tab.
		assertEquals("验证成功，已委托张三到快e点武林广场服务站代为提货", pressDialogButton());
		assertEquals(MainTabActivity.class.getName(), shadowOf(online).getNextStartedActivity().getComponent().getClassName());
		assertEquals("parcel", MainTabActivity.tab);

		XListView list = list(drawIn);
		TextView time = (TextView) list.findViewById(R.id.xlistview_header_time);
		// The time label is cleared so the refresh's new time can be seen.
		time.setText("");
		long t = SystemClock.uptimeMillis();
		// Pull-to-refresh: press at y 10, drag to 400, then release.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
		idleUntil(() -> row(drawIn, 0) != null
				&& row(drawIn, 0).findViewById(R.id.tv_status).getVisibility() == View.VISIBLE);
		assertTrue(time.getText().toString().matches("\\d\\d-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// Counts WAIT_ACTION broadcasts over the whole test, so the refresh must not send a second
		// one.
		long waitBroadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> WaitDrawInActivity.WAIT_ACTION.equals(i.getAction())).count();
		assertEquals("only the first load asks for the waiting list", 1, waitBroadcasts);

		View reset = online.findViewById(R.id.btn_reset_pass), waiting = online.findViewById(R.id.btn_reset_pass1);
		assertEquals(View.GONE, waiting.getVisibility());
		// Requesting a new password swaps the button for its waiting twin until the reply and the
		// pause are over.
		reset.performClick();
		assertEquals(View.GONE, reset.getVisibility());
		assertEquals(View.VISIBLE, waiting.getVisibility());
		idleUntilReplied();
		assertEquals("新密码已发送", ShadowToast.getTextOfLatestToast());
		assertTrue(server.lastSms(MOBILE).contains("新提货密码为"));
		// After nine seconds the reset button is back and the waiting button hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(View.VISIBLE, reset.getVisibility());
		assertEquals(View.GONE, waiting.getVisibility());
	}

	@Test
	public void titlePopupJumpsToMainTabs() {
		OnlineActivity online = Robolectric.buildActivity(OnlineActivity.class).setup().get();
		int[] items = { R.id.ll_message, R.id.ll_parcel, R.id.ll_attention };
		String[] tabs = { "message", "parcel", "attention" };
		for (int i = 0; i < items.length; i++) {
			// Each popup row closes the popup and opens the main screen on the matching tab.
			online.findViewById(R.id.iv_right).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			popup.getContentView().findViewById(items[i]).performClick();
			assertFalse(popup.isShowing());
			assertEquals(MainTabActivity.class.getName(),
					shadowOf(online).getNextStartedActivity().getComponent().getClassName());
			assertEquals(tabs[i], MainTabActivity.tab);
		}
	}

	/** Starts a tab's activity with the parcel tab activity as its parent, as the tab host would. */
	private <C extends Activity> C child(Class<C> type) {
		ActivityController<C> c = Robolectric.buildActivity(type);
		// The parent is set before setup, so it is already in place when the activity is created.
		shadowOf(c.get()).setParent(parcel);
		return c.setup().get();
	}

	private static XListView list(Activity a) {
		return (XListView) a.findViewById(R.id.xListView_list);
	}

	/** Row i of the list as shown (child 0 is the pull-down header). */
	private static View row(Activity a, int i) {
		return list(a).getChildAt(i + 1);
	}

	private static void idleUntilRows(final Activity a, final int rows) throws Exception {
		// Both the adapter and the list count two views beyond the rows, the first of them being
		// the header.
		idleUntil(() -> list(a).getAdapter().getCount() == rows + 2 && list(a).getChildCount() == rows + 2);
	}

	private static Intent idleUntilStarted(final Activity a) throws Exception {
		// peek leaves the intent in place, so getNextStartedActivity can still return it.
		idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void assertRow(Activity a, int i, String id, String date, String code, int status) {
		View row = row(a, i);
		assertEquals(id, ((TextView) row.findViewById(R.id.tv_id)).getText().toString());
		assertEquals(date, ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
		assertEquals(code, ((TextView) row.findViewById(R.id.tv_code)).getText().toString());
		assertEquals(status, row.findViewById(R.id.ll_status).getVisibility());
	}

	/** Presses the result dialog's button and returns the text it showed. */
	private static String pressDialogButton() {
		android.app.AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		String info = ((TextView) dlg.getWindow().findViewById(R.id.tv_info)).getText().toString();
		// iv_back closes the dialog, which must be gone after the press.
		dlg.getWindow().findViewById(R.id.iv_back).performClick();
		assertFalse(dlg.isShowing());
		return info;
	}

	/** A quick horizontal fling over the parcel screen, from x1 to x2. */
	private void swipe(int x1, int x2) {
		// Down, a midpoint move and up within 40 ms make a fast horizontal fling at y 200.
		long t = SystemClock.uptimeMillis();
		parcel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 200, 0));
		parcel.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 200, 0));
		parcel.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, 200, 0));
	}

	/** The current tab, the red title on it alone, and where the cursor's slide ends. */
	private void assertTab(int index, float cursorX) {
		assertEquals(index, parcel.getTabHost().getCurrentTab());
		int red = parcel.getResources().getColor(R.color.list_item_red);
		for (int i = 0; i < 3; i++) {
			TextView title = (TextView) parcel.getTabHost().getChildAt(i).findViewById(R.id.textView_subTitle);
			assertEquals(i == index ? red : Color.BLACK, title.getCurrentTextColor());
		}
		// Replays the cursor's slide on a fresh clock: zero sizes, start at 0, and the
		// transformation taken at its duration. The matrix's x translation is then where the slide
		// stops, checked within half a pixel.
		Animation slide = parcel.findViewById(R.id.cursor).getAnimation();
		slide.initialize(0, 0, 0, 0);
		slide.setStartTime(0);
		Transformation end = new Transformation();
		slide.getTransformation(slide.getDuration(), end);
		float[] m = new float[9];
		end.getMatrix().getValues(m);
		assertEquals(cursorX, m[Matrix.MTRANS_X], 0.5f);
	}
}
