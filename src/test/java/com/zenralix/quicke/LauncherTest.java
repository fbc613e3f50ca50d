/*
 * Resolves the launcher activity through the package manager the way a home screen would, starts
 * it with the same intent, and checks that the login screen turns away an empty and a malformed
 * phone number with toasts before any request goes out.
 */
package com.zenralix.quicke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.zenralix.quicke.http.HttpResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app starts as its host starts it: the application class from the manifest, then the
 * launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends TestSupport {

	@Test
	public void launcherShowsLoginAndRefusesBadNumbers() throws Exception {
		// Robolectric builds the application class named in the manifest, and it must be
		// BaseApplication.
		assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		// The class resolved for MAIN and LAUNCHER in this package must be the login screen, and
		// that same resolved name is used to start it.
		assertEquals(LoginAcvtivity.class.getName(), info.activityInfo.name);

		@SuppressWarnings("unchecked")
		Activity login = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(info.activityInfo.name), launch).setup().get();
		EditText et_tel = (EditText) login.findViewById(R.id.et_tel);

		et_tel.setText("");
		login.findViewById(R.id.btn_login0).performClick();
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());

		et_tel.setText("12345");
		// Five digits pass the empty check, so this tap reaches the mobile-number format check and
		// gets its "not a phone number, enter again" toast.
		login.findViewById(R.id.tv_btn_code).performClick();
		assertEquals("输入为非手机号，请重新输入！", ShadowToast.getTextOfLatestToast());
		shadowOf(login.getMainLooper()).idle();
		// The assertion message reads HttpResult.status as true while no request is out, so it
		// stays true once the looper has drained.
		assertTrue("no request was started", HttpResult.status);
	}
}
