/*
 * Covers the message screens fed by push broadcasts. It checks the list, the parcel detail with
 * its highlighted password, ad rotation and forwarding by backend or SMS, the HTML system detail
 * with image browsing and sharing, and the image browser. The detail screens take their input from
 * static fields set before the activity is built, so resetStatics clears them before each test.
 * Threads started by an activity are found by comparing thread sets, then interrupted or checked
 * to end when the activity is destroyed.
 */
package com.zenralix.quicke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ISms;

import cn.jpush.android.api.JPushInterface;

import com.zenralix.quicke.bean.MessageInfo;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MessageTest extends TestSupport {

	/**
	 * PARCEL holds a date and a six-digit password. WAYBILL puts its six-digit password after a
	 * waybill number whose digits also contain those six digits.
	 */
	private static final String PARCEL = "您在快e点武林广场服务站的快件E10001已于2024-05-01到站，提货密码530182，请凭密码提货。";
	private static final String WAYBILL = "【快e点】中通快递单号731234567890已到站，提货密码234567，请于2025-7-3前提货。";

	@Before
	public void resetStatics() {
		// These statics outlive each activity, so values from an earlier test would otherwise
		// reach the next one.
		MessageDetailActivity.messageInfo = null;
		MessageDetailActivity.infoBean = null;
		MessageDetailActivity.messageAdBean = null;
		MessageSystemDetailActivity.messageInfo = null;
		MessageSystemDetailActivity.infoBean = null;
		ImageBrowseActivity.pid = "";
		ImageBrowseActivity.cid = "";
		ImageBrowseActivity.imageInfoBean = null;
	}

	/**
	 * Sends a broadcast shaped like a JPush custom message, with the app's package as category and
	 * the pid and type as a JSON extra.
	 */
	private static void push(String title, String content, String extra) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.addCategory("com.zenralix.quicke").putExtra(JPushInterface.EXTRA_TITLE, title)
				.putExtra(JPushInterface.EXTRA_MESSAGE, content).putExtra(JPushInterface.EXTRA_EXTRA, extra));
	}

	private static MessageInfo message(String content, String pid, String type) {
		MessageInfo info = new MessageInfo();
		info.setContent(content);
		info.setPid(pid);
		info.setType(type);
		return info;
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_info)).getText().toString();
	}

	/**
	 * Builds a row through the adapter and returns the resource its left icon was created from,
	 * which tells a read message from an unread one.
	 */
	private static int icon(ListView lv, int position) {
		View row = lv.getAdapter().getView(position, null, lv);
		return shadowOf(((ImageView) row.findViewById(R.id.iv_left)).getDrawable()).getCreatedFromResId();
	}

	private static String rowText(ListView lv, int position) {
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(R.id.tv_title)).getText() + " "
				+ ((TextView) row.findViewById(R.id.tv_date)).getText();
	}

	@Test
	public void pushedMessagesListNewestFirstAndOpeningMarksRead() throws Exception {
		ActivityController<MessageActivity> c = Robolectric.buildActivity(MessageActivity.class).setup();
		// The parcel message, type 0, is pushed first, and the system notice, type 1, second.
		push("快件到站", PARCEL, "{\"pid\":\"E10001\",\"type\":\"0\"}");
		push("国庆通知", "<p>假期</p>", "{\"pid\":\"1001\",\"type\":\"1\"}");
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = (ListView) c.get().findViewById(R.id.xListView_list);
		assertEquals(2, lv.getAdapter().getCount());
		// The newest push is on top, dated as yyyy-MM-dd HH:mm; the row text doubles as the
		// failure message.
		assertTrue(rowText(lv, 0), rowText(lv, 0).matches("国庆通知 \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		assertTrue(rowText(lv, 1).startsWith("快件到站 "));
		assertEquals(R.drawable.message_img1, icon(lv, 0));
		assertEquals(R.drawable.message_img1, icon(lv, 1));

		// Tapping the type 1 row opens the system detail and hands the message over through its
		// static field.
		lv.performItemClick(null, 0, 0);
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(MessageSystemDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", MessageSystemDetailActivity.messageInfo.getPid());
		// After a pause and resume, the opened row shows the read icon while the other row keeps
		// the unread one.
		c.pause().resume();
		assertEquals(R.drawable.message_ing2, icon(lv, 0));
		assertEquals(R.drawable.message_img1, icon(lv, 1));

		// A type 0 row opens the parcel detail instead.
		lv.performItemClick(null, 1, 1);
		next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PARCEL, MessageDetailActivity.messageInfo.getContent());
		assertEquals("E10001", MessageDetailActivity.messageInfo.getPid());
	}

	@Test
	public void parcelMessageMarksPasswordShowsAdsAndForwards() throws Exception {
		// A number is logged in because forwarded messages name it as the sender, as the expected
		// text below shows.
		logIn("13800138000");
		MessageDetailActivity.messageInfo = message(PARCEL, "E10001", "0");
		Set<Thread> before = threads();
		ActivityController<MessageDetailActivity> c = Robolectric.buildActivity(MessageDetailActivity.class).setup();
		MessageDetailActivity detail = c.get();
		Spanned text = (Spanned) ((TextView) detail.findViewById(R.id.tv_context)).getText();
		assertEquals(PARCEL, text.toString());
		ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		// Exactly two red spans: the password and the arrival date.
		assertEquals(2, spans.length);
		for (ForegroundColorSpan span : spans) {
			assertEquals(Color.RED, span.getForegroundColor());
			String marked = PARCEL.substring(text.getSpanStart(span), text.getSpanEnd(span));
			assertTrue(marked, marked.equals("530182") || marked.equals("2024-05-01"));
		}

		final ViewPager pager = (ViewPager) detail.findViewById(R.id.theme_pager);
		// Waits until the pager has an adapter and its first page shows a 160-pixel-wide bitmap,
		// which means the backend's ad image has loaded.
		idleUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0
				&& ((ImageView) pager.getChildAt(0)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) pager.getChildAt(0)).getDrawable()).getBitmap().getWidth() == 160);
		assertEquals(2, pager.getAdapter().getCount());
		ViewGroup dots = (ViewGroup) detail.findViewById(R.id.viewGroup);
		assertEquals(2, dots.getChildCount());
		// There is one dot per ad, with the first dot marked as current.
		assertEquals(R.drawable.online, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.invisible, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		// the ads turn every five seconds (at once when the wait is cut short), from the last to the first
		Thread rotation = newThreadIn(before, MessageDetailActivity.class);
		// With two ads each step goes to the next page and wraps, so starting at 0 the pages go 1,
		// 0, 1.
		for (int page : new int[] { 1, 0, 1 }) {
			rotation.interrupt();
			idleUntil(() -> pager.getCurrentItem() == page);
		}

		((EditText) detail.findViewById(R.id.et_tel)).setText("13900139000");
		detail.findViewById(R.id.iv_sender).performClick();
		// In the send dialog, ll_msg forwards through the backend, and the backend records the
		// text per number.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_msg).performClick();
		idleUntilReplied();
		assertEquals("发送成功", dialogText());
		// The forwarded text is the app prefix, the sender's number and then the message.
		assertEquals("【快e点】13800138000给您发来消息：" + PARCEL, server.lastSms("13900139000"));

		// a phone with a SIM: the SMS service answers its subscription (Robolectric has none)
		ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
				ISms.class.getClassLoader(), new Class<?>[] { ISms.class },
				(proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
						: method.getReturnType() == int.class ? (Object) 1
						: method.getReturnType() == boolean.class ? false : null));
		detail.findViewById(R.id.iv_sender).performClick();
		// ll_note sends the message as a phone SMS through SmsManager, split into parts that join
		// back to the message.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_note).performClick();
		TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("13900139000", sms.getDestinationAddress());
		assertEquals(PARCEL, String.join("", sms.getParts()));
		// Replays the last part's sent intent as an ordered broadcast with RESULT_OK, so the
		// detail shows its success dialog.
		Intent sent = shadowOf(sms.getSentIntents().get(sms.getSentIntents().size() - 1)).getSavedIntent();
		detail.sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("短信发送成功!", dialogText());
		// Destroying the activity must end the ad rotation thread.
		c.destroy();
		assertEnds(rotation);

		// the password's digits also stand inside the waybill number before it
		MessageDetailActivity.messageInfo = message(WAYBILL, "E10002", "0");
		text = (Spanned) ((TextView) Robolectric.buildActivity(MessageDetailActivity.class).setup().get()
				.findViewById(R.id.tv_context)).getText();
		// Index just past "密码", where the six password digits start. The span must start here and
		// not inside the waybill number, which also contains 234567.
		int password = WAYBILL.indexOf("密码") + 2;
		spans = text.getSpans(password, password + 6, ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(password, text.getSpanStart(spans[0]));
		assertEquals("234567", WAYBILL.substring(password, text.getSpanEnd(spans[0])));
	}

	@Test
	public void forwardingRefusesBadNumbersAndSmsFailuresShow() throws Exception {
		logIn("13800138000");
		MessageDetailActivity.messageInfo = message(PARCEL, "E10001", "0");
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class).setup().get();
		EditText et_tel = (EditText) detail.findViewById(R.id.et_tel);
		et_tel.setText("");
		detail.findViewById(R.id.iv_sender).performClick();
		// An empty number gets the "enter a phone number" toast.
		assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
		et_tel.setText("12345678901");
		detail.findViewById(R.id.iv_sender).performClick();
		// An 11-digit number can still fail the mobile-number check, and no send dialog opens.
		assertEquals("输入为非手机号，请重新输入！", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		Intent sent = new Intent(MessageDetailActivity.SMS_SEND_ACTIOIN);
		// A send-result broadcast with a generic failure shows the failure dialog.
		detail.sendOrderedBroadcast(sent, null, null, null, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("短信发送失败!", dialogText());
		Dialog failed = ShadowDialog.getLatestDialog();
		detail.sendOrderedBroadcast(sent, null, null, null, SmsManager.RESULT_ERROR_RADIO_OFF, null, null);
		shadowOf(Looper.getMainLooper()).idle();
		// A second failure code while that dialog is showing opens no new one, so the latest
		// dialog is still the same.
		assertSame(failed, ShadowDialog.getLatestDialog());
	}

	@Test
	public void parcelMessageHidesAdAreaWithoutAds() throws Exception {
		// Restarts the backend with every ads array replaced by an empty one, so the detail has no
		// ads.
		restartBackend("\"ads\":\\s*\\[[^\\]]*\\]", "\"ads\": []");
		logIn("13800138000");
		MessageDetailActivity.messageInfo = message(PARCEL, "E10001", "0");
		final MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class).setup().get();
		// Without ads the logo area hides and the pager never gets an adapter.
		idleUntil(() -> detail.findViewById(R.id.iv_logo1).getVisibility() == View.GONE);
		assertNull(((ViewPager) detail.findViewById(R.id.theme_pager)).getAdapter());
	}

	@Test
	public void systemMessageShowsHtmlOpensImagesSharesAndForwards() throws Exception {
		logIn("13800138000");
		String img = "http://127.0.0.1:" + server.getPort() + "/files/msg1001_";
		// Two images. The expected page below changes only the first img tag.
		String html = "<p>国庆假期营业时间调整</p><p>#3 号柜 100% 开放</p><img src=\"" + img + "1.png\"/><img src=\"" + img + "2.png\"/>";
		MessageSystemDetailActivity.messageInfo = message(html, "1001", "1");
		MessageSystemDetailActivity sys = Robolectric.buildActivity(MessageSystemDetailActivity.class).setup().get();
		ShadowWebView web = shadowOf((WebView) sys.findViewById(R.id.wv_content));
		// The page is loaded with the first img given an onClick that calls the "demo" JavaScript
		// interface.
		assertEquals(html.replaceFirst("<img", "<img onClick=\"window.demo.clickOnAndroid()\" "),
				web.getLastLoadDataWithBaseURL().data);

		((MessageSystemDetailActivity.JsObject) web.getJavascriptInterface("demo")).clickOnAndroid();
		// Calling that interface directly, as a tap on the image would, opens the image browser
		// for this message's pid, starting at cid 0.
		Intent next = shadowOf(sys).getNextStartedActivity();
		assertEquals(ImageBrowseActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", ImageBrowseActivity.pid);
		assertEquals("0", ImageBrowseActivity.cid);

		sys.findViewById(R.id.iv_weibo).performClick();
		sys.findViewById(R.id.iv_weixin).performClick();
		// Shares are checked through the ShareSDK log tag: one line per platform, each with the
		// first paragraph's text and the first image's URL.
		List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("ShareSDK");
		assertEquals(2, shares.size());
		assertTrue(shares.get(0).msg, shares.get(0).msg.startsWith("share to SinaWeibo: text=国庆假期营业时间调整"));
		assertTrue(shares.get(1).msg, shares.get(1).msg.startsWith("share to WechatMoments: text=国庆假期营业时间调整"));
		assertTrue(shares.get(0).msg.endsWith(", image=" + img + "1.png"));
		assertTrue(shares.get(1).msg.endsWith(", image=" + img + "1.png"));

		// The message icon opens a dialog with its own number field, and its send button forwards
		// through the backend.
		sys.findViewById(R.id.iv_message).performClick();
		Dialog dlg = ShadowDialog.getLatestDialog();
		((EditText) dlg.findViewById(R.id.et_tel)).setText("13900139000");
		dlg.findViewById(R.id.btn_sender).performClick();
		idleUntilReplied();
		assertEquals("发送成功", dialogText());
		// The forwarded text is the raw HTML, not the rendered text.
		assertEquals("【快e点】13800138000给您发来消息：" + html, server.lastSms("13900139000"));
	}

	@Test
	public void imageBrowserPagesThroughTheSet() throws Exception {
		logIn("13800138000");
		// The browser reads from these statics which image set to fetch.
		ImageBrowseActivity.pid = "1001";
		ImageBrowseActivity.cid = "0";
		Set<Thread> before = threads();
		ActivityController<ImageBrowseActivity> c = Robolectric.buildActivity(ImageBrowseActivity.class).setup();
		ImageBrowseActivity browse = c.get();
		idleUntilReplied();
		ViewPager pager = (ViewPager) browse.findViewById(R.id.theme_pager);
		TextView page = (TextView) browse.findViewById(R.id.tv_page);
		TextView content = (TextView) browse.findViewById(R.id.tv_content);
		// Two images, and the counter and caption follow the page: index 1 shows "2/2" and the
		// second caption.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("国庆假期服务站营业时间调整通知", ((TextView) browse.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("1/2", page.getText().toString());
		assertEquals("10月1日至7日各服务站营业时间调整为09:00-18:00", content.getText().toString());
		pager.setCurrentItem(1);
		assertEquals("2/2", page.getText().toString());
		assertEquals("假期快件保管期顺延至10月10日", content.getText().toString());
		// The carousel thread the activity started must end when the activity is destroyed.
		Thread carousel = newThreadIn(before, ImageBrowseActivity.class);
		c.destroy();
		assertEnds(carousel);
	}

	@Test
	public void imageBrowserClosesOnEmptySet() throws Exception {
		logIn("13800138000");
		// Set 1002 has no images, so the browser shows the "no image list" toast and finishes.
		ImageBrowseActivity.pid = "1002";
		ImageBrowseActivity.cid = "0";
		ImageBrowseActivity browse = Robolectric.buildActivity(ImageBrowseActivity.class).setup().get();
		idleUntilReplied();
		assertEquals("没有图片列表！", ShadowToast.getTextOfLatestToast());
		assertTrue(browse.isFinishing());
	}
}
