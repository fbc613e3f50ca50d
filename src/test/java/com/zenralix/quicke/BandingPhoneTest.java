package com.zenralix.quicke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenralix.quicke.http.HttpResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Binding a phone number. */
@RunWith(RobolectricTestRunner.class)
public class BandingPhoneTest extends TestSupport {

	private BandingPhoneActivity banding;

	private void tap(int id) {
		banding.findViewById(id).performClick();
	}

	private void type(int id, String text) {
		((EditText) banding.findViewById(id)).setText(text);
	}

	private String row(int i) {
		ListView lv = (ListView) banding.findViewById(R.id.lv_tel);
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_tel)).getText().toString();
	}

	private String dialogInfo() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_info)).getText().toString();
	}

	@Test
	public void listsBoundNumbersAndBindsANewOne() throws Exception {
		logIn("13900139000");
		logIn("13800138000");
		banding = Robolectric.buildActivity(BandingPhoneActivity.class).setup().get();
		idleUntilReplied();
		assertEquals("绑定手机", ((TextView) banding.findViewById(R.id.tv_name)).getText().toString());
		assertEquals(1, ((ListView) banding.findViewById(R.id.lv_tel)).getCount());
		assertEquals("13900139000", row(0));

		type(R.id.et_name, "13700137000");
		tap(R.id.iv_send_code);
		idleUntilReplied();
		String code = sentCode("13700137000");
		type(R.id.et_code, "0" + code);
		tap(R.id.iv_banding);
		idleUntilReplied();
		assertEquals("验证码错误", dialogInfo());

		type(R.id.et_code, code);
		tap(R.id.iv_banding);
		idleUntilReplied();
		assertEquals("恭喜您！绑定成功!", dialogInfo());
		assertEquals("13700137000", row(1));
	}

	@Test
	public void refusesBadInput() throws Exception {
		logIn("13800138000");
		banding = Robolectric.buildActivity(BandingPhoneActivity.class).setup().get();
		idleUntilReplied();
		tap(R.id.iv_banding);
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
		type(R.id.et_name, "1380013800");
		tap(R.id.iv_send_code);
		assertEquals("输入为非手机号，请重新输入！", ShadowToast.getTextOfLatestToast());
		type(R.id.et_name, "13700137000");
		tap(R.id.iv_banding);
		assertEquals("请输入验证码！", ShadowToast.getTextOfLatestToast());
		assertTrue("no request was started", HttpResult.status);
	}

	@Test
	public void backClosesAndPopupOpensMainTab() throws Exception {
		logIn("13800138000");
		banding = Robolectric.buildActivity(BandingPhoneActivity.class).setup().get();
		idleUntilReplied();
		tap(R.id.iv_right);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ll_parcel).performClick();
		assertEquals(MainTabActivity.class.getName(), shadowOf(banding).getNextStartedActivity().getComponent().getClassName());
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		assertEquals(1, main.getTabHost().getCurrentTab());
		assertEquals("包裹", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());

		tap(R.id.ll_heard_left);
		assertTrue(banding.isFinishing());
	}
}
