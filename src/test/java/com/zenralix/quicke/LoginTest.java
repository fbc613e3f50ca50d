/*
 * Drives the login screen against the test backend. It covers a code login that replaces the
 * stored user and clears cached messages and recommendations, and a stored-key login that falls
 * back to a code once the backend refuses the key. It also covers a code reply that arrives after
 * the six-second timeout, and the update dialog's download. Rows are seeded and read back through
 * DBManager, taps go through performClick, and the main looper is idled until the backend has
 * replied.
 */
package com.zenralix.quicke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenralix.quicke.db.DBManager;
import com.zenralix.quicke.http.HttpResult;

import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** Login by code and by stored key, and the update check at the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestSupport {

	/**
	 * Opens the app's database on the Robolectric application, so rows inserted here are the rows
	 * the activities read.
	 */
	private DBManager db = new DBManager(RuntimeEnvironment.getApplication());

	/**
	 * Runs a query and joins the first column of each row, each followed by ';'. For example, rows
	 * "a" and "b" give "a;b;", and no rows give an empty string.
	 */
	private String stored(String sql) {
		Cursor c = db.query(sql, null);
		StringBuilder rows = new StringBuilder();
		while (c.moveToNext()) {
			rows.append(c.getString(0)).append(';');
		}
		c.close();
		return rows.toString();
	}

	private void insert(String table, String column, String value, String column2, String value2) {
		ContentValues v = new ContentValues();
		v.put(column, value);
		v.put(column2, value2);
		db.insert(table, v);
	}

	private void tap(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void codeLoginStoresNewNumberAndOpensMain() throws Exception {
		// Seeds a user with another number, plus a message and a recommendation, so the test can
		// see a code login for a new number replace or remove them.
		insert("t_user", "tel", "13600136000", "apikey", "k0");
		insert("t_message", "title", "old", "content", "c");
		insert("t_recommend", "code", "HZ001", "status", "1");
		LoginAcvtivity login = Robolectric.buildActivity(LoginAcvtivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_tel)).setText("13700137000");
		tap(login, R.id.btn_login0);
		// With a number but no code, the login button asks for the verification code.
		assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());

		tap(login, R.id.tv_btn_code);
		// The second tap comes while the first code request is still out, so it is turned away
		// with the "processing, please wait" toast.
		tap(login, R.id.tv_btn_code);
		assertEquals("数据处理中，请稍后!", ShadowToast.getTextOfLatestToast());
		idleUntilReplied();
		assertEquals(View.GONE, login.findViewById(R.id.tv_btn_code).getVisibility());
		// Once the code is sent, the send button hides and the countdown shows, already at 0 min
		// 59 s.
		assertEquals("剩余0分59秒", ((TextView) login.findViewById(R.id.tv_click)).getText().toString());

		((EditText) login.findViewById(R.id.et_code)).setText(sentCode("13700137000"));
		tap(login, R.id.btn_login0);
		idleUntilReplied();
		assertEquals(MainTabActivity.class.getName(), started(login));
		// The new number and the key the login handed back replace the seeded user, leaving
		// exactly one row.
		assertEquals("13700137000 " + LoginAcvtivity.apikey + ";", stored("SELECT tel || ' ' || apikey FROM t_user"));
		// The backend accepts the stored key in a Login2 call, so the stored key is the live key
		// and not the seeded k0.
		assertTrue(call("Login2", "mobile", "13700137000", "apikey", LoginAcvtivity.apikey, "mac", "m").getBoolean("success"));
		// Logging in as a different number empties both t_message and t_recommend.
		assertEquals("", stored("SELECT title FROM t_message UNION ALL SELECT code FROM t_recommend"));
	}

	@Test
	public void keyLoginFallsBackToCodeWhenRefused() throws Exception {
		// Stores a key from a fresh backend login, so the screen opens with the number filled in
		// and the code row hidden.
		insert("t_user", "tel", "13800138000", "apikey", logIn("13800138000"));
		LoginAcvtivity login = Robolectric.buildActivity(LoginAcvtivity.class).setup().get();
		assertEquals("13800138000", ((EditText) login.findViewById(R.id.et_tel)).getText().toString());
		assertEquals(View.GONE, login.findViewById(R.id.ll_code).getVisibility());
		tap(login, R.id.btn_login0);
		idleUntilReplied();
		assertEquals(MainTabActivity.class.getName(), started(login));

		// A second login for the same number leaves the stored key refused. The next tap therefore
		// shows the code row and starts no activity.
		logIn("13800138000");
		tap(login, R.id.btn_login0);
		idleUntilReplied();
		assertEquals(View.VISIBLE, login.findViewById(R.id.ll_code).getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());

		tap(login, R.id.tv_btn_code);
		idleUntilReplied();
		((EditText) login.findViewById(R.id.et_code)).setText(sentCode("13800138000"));
		tap(login, R.id.btn_login0);
		idleUntilReplied();
		assertEquals(MainTabActivity.class.getName(), started(login));
		// After the code login, the one stored row holds the key LoginAcvtivity now has.
		assertEquals(LoginAcvtivity.apikey + ";", stored("SELECT apikey FROM t_user"));
	}

	@Test
	public void codeThatComesAfterTheTimeoutIsDropped() throws Exception {
		LoginAcvtivity login = Robolectric.buildActivity(LoginAcvtivity.class).setup().get();
		// The update check's reply must be in before the lock below is taken, so that the only
		// request held back is the code request.
		idleUntil(() -> ShadowDialog.getLatestDialog() != null); // the update check was answered
		((EditText) login.findViewById(R.id.et_tel)).setText("13700137000");
		Thread request;
		synchronized (server) { // the backend answers only after six seconds went by
			Set<Thread> before = threads();
			tap(login, R.id.tv_btn_code);
			// Finds the request's thread by comparing against the threads that existed before the
			// tap, so it can be joined after the lock is released.
			request = newThreadIn(before, HttpResult.class);
			// Six seconds of looper time pass while the backend is still held, which is the
			// timeout. The connection-failed toast shows and HttpResult.status is true again.
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
			assertEquals("连接失败！", ShadowToast.getTextOfLatestToast());
			assertTrue(HttpResult.status);
		}
		// Leaving the synchronized block lets the backend answer. The late reply must not start
		// the countdown, so the send button stays visible and the countdown hidden.
		request.join(5000);
		shadowOf(getMainLooper()).idle();
		assertEquals(View.VISIBLE, login.findViewById(R.id.tv_btn_code).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.tv_click).getVisibility());
	}

	@Test
	public void updateDialogDownloadsAndOpensOnlyTheAppsSignedFile() throws Exception {
		// Keeps the controller so the activity can be destroyed after the download check.
		ActivityController<LoginAcvtivity> c = Robolectric.buildActivity(LoginAcvtivity.class).setup();
		LoginAcvtivity login = c.get();
		idleUntil(() -> ShadowDialog.getLatestDialog() != null);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(((TextView) dialog.findViewById(R.id.tv_info1)).getText().toString().startsWith("1. 新增服务站地图"));
		dialog.findViewById(R.id.btn_sender).performClick();

		// The queued download must point at the backend's update file on its local port.
		opensOnlySignedDownload(login, "http://127.0.0.1:" + server.getPort() + "/files/quicke-2.0.apk");
		// Destroying the activity must unregister its download-complete receiver, so no receiver
		// is left for that action.
		c.destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
	}

	/** The update's download is queued; its completion opens the file only when signed as this app. */
	static void opensOnlySignedDownload(Activity a, String url) {
		DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = dm.query(new DownloadManager.Query());
		// The first row of the download manager's query is taken as the update's download.
		assertTrue(c.moveToFirst());
		long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
		String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
		assertEquals(url, c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
		// Marks the download as finished, so the completion broadcast finds a successful download.
		shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);

		ShadowPackageManager pm = shadowOf(a.getPackageManager());
		// Gives the installed app the single signature 0a0b. The downloaded archive is then
		// reported first with a different signature and then with this one.
		pm.getInternalMutablePackageInfo(a.getPackageName()).signatures = new Signature[] { new Signature("0a0b") };
		PackageInfo apk = new PackageInfo();
		apk.packageName = a.getPackageName();
		// Two completion broadcasts for the same id: with 0c0d nothing may open, and with 0a0b,
		// which matches the app, the file opens.
		for (String sig : new String[] { "0c0d", "0a0b" }) {
			apk.signatures = new Signature[] { new Signature(sig) };
			pm.setPackageArchiveInfo(path, apk);
			a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
			shadowOf(a.getMainLooper()).idle();
		}
		// Exactly one activity is started across both broadcasts, and it carries the
		// package-archive MIME type.
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", open.getType());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
