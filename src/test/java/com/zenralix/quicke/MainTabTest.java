/*
 * Exercises the main tab screen. Switching tabs updates the title and the tab's pressed icon, and
 * the header opens and closes the side menu by animating its left margin. Menu rows switch tabs,
 * start phone binding, log out, check for updates and exit. The back key exits only on a second
 * press that comes within 800 ms of the first.
 */
package com.zenralix.quicke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenralix.quicke.db.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, its side menu, its update check and its exits. */
@RunWith(RobolectricTestRunner.class)
public class MainTabTest extends TestSupport {

	/**
	 * Each test sets this from a fresh setup, and the helpers below read it.
	 */
	private MainTabActivity main;

	private String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private int menuMargin() {
		// The menu is shown or hidden through its left margin, which is negative while hidden and
		// 0 when fully open.
		return ((LinearLayout.LayoutParams) main.findViewById(R.id.menu).getLayoutParams()).leftMargin;
	}

	private void tap(int id) {
		main.findViewById(id).performClick();
	}

	private View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void tabsMenuAndExit() throws Exception {
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.getTabHost().setCurrentTab(1);
		assertEquals("包裹", text(main.getWindow().getDecorView(), R.id.tv_name));
		ImageView tab = (ImageView) shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getIndicatorAsView();
		// The current tab's indicator must now show the pressed parcel drawable.
		assertEquals(R.drawable.parcel_pressed, shadowOf(tab.getDrawable()).getCreatedFromResId());
		main.getTabHost().setCurrentTab(2);
		assertEquals("关注", text(main.getWindow().getDecorView(), R.id.tv_name));

		// Captures the closed margin so the second tap can be checked to slide back to exactly
		// that value. idleUntil lets the animation run on the looper.
		int closed = menuMargin();
		assertTrue(closed < 0);
		tap(R.id.ll_heard_left);
		idleUntil(() -> menuMargin() == 0);
		tap(R.id.ll_heard_left);
		idleUntil(() -> menuMargin() == closed);

		tap(R.id.ll_left1);
		assertEquals("消息", text(main.getWindow().getDecorView(), R.id.tv_name));
		assertEquals(0, main.getTabHost().getCurrentTab());
		tap(R.id.ll_left3);
		assertEquals(BandingPhoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// A user row is stored before logout is tapped, so the test can see logout clear it. The
		// login screen built afterwards has an empty number and shows the code row.
		ContentValues user = new ContentValues();
		user.put("tel", "13800138000");
		new DBManager(main).insert("t_user", user);
		tap(R.id.ll_left5);
		assertEquals(LoginAcvtivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		LoginAcvtivity login = Robolectric.buildActivity(LoginAcvtivity.class).setup().get();
		assertEquals("", text(login.getWindow().getDecorView(), R.id.et_tel));
		assertEquals(View.VISIBLE, login.findViewById(R.id.ll_code).getVisibility());

		tap(R.id.ll_left6);
		assertEquals("是否退出系统？", text(dialog(), R.id.tv_info));
		dialog().findViewById(R.id.btn_sender).performClick();
		// Confirming the exit dialog finishes the login activity as well as the main screen.
		assertTrue(main.isFinishing());
		assertTrue(login.isFinishing());
	}

	@Test
	public void backTwiceWithin800msExits() throws Exception {
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		main.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序...", ShadowToast.getTextOfLatestToast());
		// Moves the first press's time 801 ms back, just past the 800 ms window. The next press
		// therefore counts as a new first press and does not exit, while the third press, right
		// after it, does.
		MainTabActivity.firstTime -= 801;
		main.dispatchKeyEvent(back);
		assertFalse(main.isFinishing());
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}

	@Test
	public void menuUpdateCheck() throws Exception {
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		tap(R.id.ll_left4);
		idleUntilReplied();
		assertEquals("发现有新版本，是否更新?", text(dialog(), R.id.tv_info));
		dialog().findViewById(R.id.btn_sender).performClick();
		// Reuses the login test's download check, because the menu's update goes through the same
		// download and signature rule.
		LoginTest.opensOnlySignedDownload(main, "http://127.0.0.1:" + server.getPort() + "/files/quicke-2.0.apk");

		// Once the installed version is reported as 2.0, the next check answers that the app is
		// already up to date.
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "2.0";
		tap(R.id.ll_left4);
		idleUntilReplied();
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
	}
}
