/*
 * Shows one system message, taken from the static messageInfo, as HTML in a WebView, and lets the
 * user share it, ask the server to send it to a phone number, or jump to a main tab. onCreate
 * registers the activity with ExitApplication, then findView wires the header and share buttons,
 * then init loads the content, so messageInfo must be set before this activity starts. The first
 * img tag in the page gets an onClick that calls the "demo" bridge, and JsObject then opens
 * ImageBrowseActivity. Sending runs showDialog, then sendMessage, then HttpResult, whose reply
 * reaches the handler; the handler shows infoBean's text in a second dialog.
 */
package com.zenralix.quicke;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.zenralix.quicke.bean.InfoBean;
import com.zenralix.quicke.bean.MessageInfo;
import com.zenralix.quicke.bean.MineBean;
import com.zenralix.quicke.http.HttpResult;
import com.zenralix.quicke.util.HttpUtil;
import com.zenralix.quicke.util.SdkUtil;
import com.zenralix.quicke.view.ExitApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MessageSystemDetailActivity extends Activity {

	private ImageView iv_right, iv_weibo, iv_weixin, iv_message, iv_left1;
	private TextView tv_name;
	private PopupWindow popupWindow;
	private WebView wv_content;
	private static final String IMG_URL = "http://g.hiphotos.baidu.com/image/pic/item/b3b7d0a20cf431adb55c84ba4936acaf2fdd98a3.jpg";

	/**
	 * Other code sets these before this activity is started; init and the click handlers read
	 * messageInfo directly, and the handler reads infoBean after a send reply.
	 */
	public static InfoBean infoBean = null;
	public static MineBean mineBean = null;
	public static MessageInfo messageInfo = null;
	private View heard;
	/**
	 * Number typed in the send dialog; sendMessage puts it in the toMobile parameter.
	 */
	private String tel = "";
	/**
	 * Image addresses pulled from the message HTML by HttpUtil.getImgStrs; is_img becomes true
	 * only when the list has at least one entry, and the share buttons then send its first element
	 * as the picture.
	 */
	private List<String> imgs = null;
	private boolean is_img = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.message_detail2);
		// findView must run first, because init uses wv_content.
		findView();
		init();
	}

	private void findView() {
		heard = findViewById(R.id.heard);
		iv_left1 = (ImageView) heard.findViewById(R.id.iv_left1);
		iv_left1.setImageResource(R.drawable.back);
		iv_left1.setOnClickListener(onClickListener);
		tv_name = (TextView) heard.findViewById(R.id.tv_name);
		tv_name.setText(R.string.message_detail_title);
		iv_right = (ImageView) heard.findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.heard_left);
		iv_right.setOnClickListener(onClickListener);

		iv_weibo = (ImageView) findViewById(R.id.iv_weibo);
		iv_weibo.setOnClickListener(onClickListener);
		iv_weixin = (ImageView) findViewById(R.id.iv_weixin);
		iv_weixin.setOnClickListener(onClickListener);
		iv_message = (ImageView) findViewById(R.id.iv_message);
		iv_message.setOnClickListener(onClickListener);
		wv_content = (WebView) findViewById(R.id.wv_content);
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void init() {
		if (messageInfo != null) {
			imgs = HttpUtil.getImgStrs(messageInfo.getContent());
			if (imgs != null && imgs.size() > 0) {
				is_img = true;
			}
			String jsStr = " onClick=\"window.demo.clickOnAndroid()\" ";
			int idexof = messageInfo.getContent().indexOf("<img");
			String content = messageInfo.getContent();
			// Attach the click handler to the first image, if there is one
			if (idexof >= 0) {
				// Inserting right after the four characters of "<img" puts the attribute inside
				// the tag, for example "<p>a</p><img src=x>" has idexof 8 and becomes
				// "<p>a</p><img onClick=... src=x>"; only the first tag changes.
				content = messageInfo.getContent().substring(0, idexof + 4)
						+ jsStr
						+ messageInfo.getContent().substring(idexof + 4);
			}
			Log.i("TAG", content + "**************8");
			wv_content.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
			WebSettings webSettings = wv_content.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings
					.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			// Before API 17 a page's scripts could reach any method of the bridge by reflection
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// The name "demo" must match window.demo in jsStr; below API 17 no bridge is
				// added, so clicking the image in the page reaches no Java code.
				wv_content.addJavascriptInterface(new JsObject(), "demo");
			}
		}
	}

	/**
	 * One listener serves the back, menu, Weibo, WeChat Moments and SMS buttons, choosing by view
	 * id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String imgUrl = null;
			switch (v.getId()) {
			case R.id.iv_left1:
				finish();
				break;

			case R.id.iv_right:
				showPopUp(iv_right);
				break;

			case R.id.iv_weibo:
				// The text shared is the message HTML with its tags stripped by Html.fromHtml; the
				// Weibo and WeChat branches differ only in the platform name passed to SdkUtil.
				SdkUtil.showOnekeyshare(is_img ? imgs.get(0) : imgUrl, Html
						.fromHtml(messageInfo.getContent()).toString(),
						MessageSystemDetailActivity.this, SinaWeibo.NAME, false);
				break;

			case R.id.iv_weixin:
				SdkUtil.showOnekeyshare(is_img ? imgs.get(0) : imgUrl, Html
						.fromHtml(messageInfo.getContent()).toString(),
						MessageSystemDetailActivity.this, WechatMoments.NAME,
						false);
				break;

			case R.id.iv_message:
				showDialog();
				break;

			default:
				break;
			}
		}
	};

	
	/**
	 * Each of the three menu rows sets MainTabActivity.tab to its key, starts MainTabActivity,
	 * dismisses the popup and finishes this activity, so the tab screen knows which tab to show.
	 */
	private void showPopUp(View v) {
		View view = LayoutInflater.from(this).inflate(R.layout.navigation, null);
		view.getBackground().setAlpha(220);
		LinearLayout ll_message = (LinearLayout) view.findViewById(R.id.ll_message);
		ll_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTabActivity.tab = "message";
				startActivity(new Intent(MessageSystemDetailActivity.this,MainTabActivity.class));
				popupWindow.dismiss();
				MessageSystemDetailActivity.this.finish();
			}
		});
		LinearLayout ll_parcel = (LinearLayout) view.findViewById(R.id.ll_parcel);
		ll_parcel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTabActivity.tab = "parcel";
				startActivity(new Intent(MessageSystemDetailActivity.this,MainTabActivity.class));
				popupWindow.dismiss();
				MessageSystemDetailActivity.this.finish();
			}
		});
		LinearLayout ll_attention = (LinearLayout) view.findViewById(R.id.ll_attention);
		ll_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTabActivity.tab = "attention";
				startActivity(new Intent(MessageSystemDetailActivity.this,MainTabActivity.class));
				popupWindow.dismiss();
				MessageSystemDetailActivity.this.finish();
			}
		});
		
		// Size follows the anchor: a 40 by 40 pixel icon gives a popup 90 wide and 120 tall.
		popupWindow = new PopupWindow(view, (int) (v.getWidth() * 2.25),v.getHeight() * 3);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that, with outside touch enabled, a touch outside the
		// popup dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		v.getLocationInWindow(location);
		// This call overwrites the window coordinates from the line above, so screen coordinates
		// are what is used.
		v.getLocationOnScreen(location);
		// Shifting left by 1.25 widths when the popup is 2.25 widths wide lines up its right edge
		// with the anchor's right edge; an anchor at x 1000, 40 wide, gives x 950 and spans 950 to
		// 1040, and the top sits four fifths of the anchor's height below its top.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,location[0] - v.getWidth() * 5 / 4, location[1] + v.getHeight() * 4 / 5);
	}
	
	/**
	 * The dialog is shown before its window content is replaced, and FLAG_ALT_FOCUSABLE_IM is
	 * cleared so the EditText in the custom layout can bring up the soft keyboard.
	 */
	private void showDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setContentView(R.layout.dialog_system_msg);
		final EditText et_tel = (EditText) window.findViewById(R.id.et_tel);
		Button btn_sender = (Button) window.findViewById(R.id.btn_sender);
		btn_sender.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tel = et_tel.getText().toString();
				// An empty number keeps the dialog open with a prompt; any other text starts the
				// send and closes the dialog.
				if (tel.equals("")) {
					Toast.makeText(MessageSystemDetailActivity.this, "请输入手机号！", Toast.LENGTH_SHORT).show();
				} else {
					// 发送短信
					sendMessage();
					dlg.cancel();
				}
			}
		});
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	/**
	 * HttpResult.status is a shared busy flag: a request starts only when it is true, and it is
	 * set to false before the call so a second tap shows the wait message instead.
	 */
	private void sendMessage() {
		if (HttpResult.status) {
			HttpResult httpResult = new HttpResult(this, "正在发送信息");
			httpResult.setHandler(handler);
			// TYPE is set before the request so HttpResult can tell which kind of reply it is
			// parsing.
			HttpResult.TYPE = "SYSMESSAGE";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Sender key and number come from the static login fields; content is the full HTML,
			// and c and p carry the message type and pid.
			params.add(new BasicNameValuePair("apikey", LoginAcvtivity.apikey));
			params.add(new BasicNameValuePair("fromMobile", LoginAcvtivity.tel));
			params.add(new BasicNameValuePair("toMobile", tel));
			params.add(new BasicNameValuePair("content", messageInfo
					.getContent()));
			params.add(new BasicNameValuePair("c", messageInfo.getType()));
			params.add(new BasicNameValuePair("p", messageInfo.getPid()));
			HttpResult.status = false;
			httpResult.getHttpResult("SendMessage", params, "sendMessage");
		} else {
			Toast.makeText(this, "数据处理中，请稍后!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only SEND_MESSAGE is handled; if infoBean was not filled by the time the reply arrives,
	 * nothing is shown.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpResult.SEND_MESSAGE:
				if (infoBean != null) {
					showDialog(infoBean.getInfo());
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Plain information dialog whose iv_back button closes it.
	 */
	private void showDialog(String content) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog);
		TextView tv_info = (TextView) window.findViewById(R.id.tv_info);
		tv_info.setText(content);
		Button cancel = (Button) window.findViewById(R.id.iv_back);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
	
	/** JavaScript bridge that opens the image browser when the image is clicked */
	final class JsObject {
		/**
		 * On API 17 and above only methods with this annotation can be called from page scripts.
		 */
		@JavascriptInterface
		public void clickOnAndroid() {
			
			// The image browser reads these static fields, so they are set before it is started.
			ImageBrowseActivity.pid = messageInfo.getPid();
			ImageBrowseActivity.cid = "0";
			startActivity(new Intent(MessageSystemDetailActivity.this, ImageBrowseActivity.class));
		}
	}

}
