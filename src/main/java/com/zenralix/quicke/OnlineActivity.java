/*
 * Drives the online pickup screen for the parcel held in the static parcel field. The user types a
 * pickup password and an optional proxy name, and a tap sends them with the parcel's expressid to
 * the server through HttpResult. Replies arrive as CHECK_PWD messages on the shared handler, which
 * shows the server text from the static infoBean in a dialog. On success, closing the dialog opens
 * the parcel tab of MainTabActivity. The same handler times a roughly nine-second lock on the
 * resend-password button, and a header popup jumps to the message, parcel or attention tab.
 */
package com.zenralix.quicke;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenralix.quicke.bean.InfoBean;
import com.zenralix.quicke.bean.Parcel;
import com.zenralix.quicke.http.HttpResult;
import com.zenralix.quicke.view.ExitApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @info 在线提货界面实现
 * */
public class OnlineActivity extends Activity {
	private EditText et_pass, et_name;
	private ImageView iv_btn_online, iv_left1, iv_right;
	private View heard;
	private TextView tv_name;
	private Button btn_reset_pass,btn_reset_pass1;
	private PopupWindow popupWindow;
	/**
	 * Counts MSG ticks since the resend button was hidden, and goes back to 0 when the countdown
	 * ends.
	 */
	private int recLen = 0;
	private static final int MSG = 1000;
	/**
	 * Last values read from the two input fields; checkPwd sends these, not the live field text.
	 */
	private String pass = "", name = "";
	/**
	 * Static so they can be filled from outside this screen. parcel must be set before either
	 * request is made, since its expressid is read, and infoBean is read when a reply message
	 * arrives.
	 */
	public static InfoBean infoBean = null;
	public static Parcel parcel = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.online);
		findView();
	}

	private void findView() {
		heard = findViewById(R.id.heard);
		iv_left1 = (ImageView) heard.findViewById(R.id.iv_left1);
		iv_left1.setImageResource(R.drawable.back);
		iv_left1.setOnClickListener(onClickListener);
		tv_name = (TextView) heard.findViewById(R.id.tv_name);
		tv_name.setText(R.string.online_title);
		iv_right = (ImageView) heard.findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.heard_left);
		iv_right.setOnClickListener(onClickListener);

		et_pass = (EditText) findViewById(R.id.et_pass);
		et_name = (EditText) findViewById(R.id.et_name);
		iv_btn_online = (ImageView) findViewById(R.id.iv_btn_online);
		iv_btn_online.setOnClickListener(onClickListener);
		btn_reset_pass = (Button) findViewById(R.id.btn_reset_pass);
		btn_reset_pass.setOnClickListener(onClickListener);
		btn_reset_pass1 = (Button) findViewById(R.id.btn_reset_pass1);
		// This placeholder button only shows while the resend countdown runs.
		btn_reset_pass1.setVisibility(View.GONE);
	}

	private void resetPass() {
			// HttpResult.status is a shared busy flag: it is cleared just before sending, and
			// while it stays false any further request from this screen only shows a toast.
			if (HttpResult.status) {
				HttpResult httpResult = new HttpResult(OnlineActivity.this,"正在重发密码");
				httpResult.setHandler(handler);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("apikey",LoginAcvtivity.apikey));
				params.add(new BasicNameValuePair("expressid", parcel.getExpressid()));
				HttpResult.status = false;
				httpResult.getHttpResult("ResetExpressPassword", params, "resetPass");
			} else {
				Toast.makeText(OnlineActivity.this, "数据处理中，请稍后!",Toast.LENGTH_SHORT).show();
			}
		}

	private void checkPwd() {
			if (HttpResult.status) {
				HttpResult httpResult = new HttpResult(OnlineActivity.this,"正在在线验证");
				httpResult.setHandler(handler);
				// TYPE is a shared static set before this request; resetPass leaves it as it was.
				HttpResult.TYPE = "DRAWIN";
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("apikey",LoginAcvtivity.apikey));
				params.add(new BasicNameValuePair("expressid", parcel.getExpressid()));
				params.add(new BasicNameValuePair("password", pass));
				params.add(new BasicNameValuePair("daitiren", name));
				HttpResult.status = false;
				httpResult.getHttpResult("CheckPwd", params, "checkPwd");
			} else {
				Toast.makeText(OnlineActivity.this, "数据处理中，请稍后!",Toast.LENGTH_SHORT).show();
			}
		}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpResult.CHECK_PWD:
				// 显示服务器返回的结果
				if (infoBean != null)
					showDialog(infoBean.getInfo());
				break;
			case MSG:
				// Each MSG tick adds one and queues the next tick a second later. The 9th tick
				// makes recLen 9, about nine seconds after the tap, so recLen < 9 fails, the
				// counter is zeroed and the real button comes back.
				recLen++;
				Log.i("TAG", recLen + "****MSG**********8");
				if (recLen < 9)
					handler.sendEmptyMessageDelayed(MSG, 1000);
				else {
					recLen = 0;
					btn_reset_pass.setVisibility(View.VISIBLE);
					btn_reset_pass1.setVisibility(View.GONE);
					handler.removeMessages(MSG);
				}
				break;
			}
		}
	};

	/* 显示结果对话框 */
	private void showDialog(String info) {
		// The custom layout is put on the dialog's window after show(), replacing the default
		// dialog content.
		final AlertDialog dlg = new AlertDialog.Builder(OnlineActivity.this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog);
		TextView tv_info = (TextView) window.findViewById(R.id.tv_info);
		tv_info.setText(info);
		Button cancel = (Button) window.findViewById(R.id.iv_back);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// infoBean is read when the button is tapped, not when the dialog was built.
				if (infoBean.isSuccess()) {
					MainTabActivity.tab = "parcel";
					startActivity(new Intent(OnlineActivity.this,
							MainTabActivity.class));
				}
				dlg.cancel();
			}
		});
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_left1:
				finish();
				break;
			case R.id.iv_right:
				// 显示popupwindow
				showPopUp(iv_right);
				break;
			case R.id.iv_btn_online:
				// 读取提货密码和代提人
				pass = et_pass.getText().toString();
				name = et_name.getText().toString();
				// Only the password is required; an empty proxy name is sent as it is.
				if (pass.equals("")) {

					Toast.makeText(OnlineActivity.this, "请输入提货密码！",
							Toast.LENGTH_SHORT).show();
					break;
				}

				// 向服务器发送验证信息
				checkPwd();
				break;
			case R.id.btn_reset_pass:
				// 获取提货密码
				resetPass();
				// The button swap and countdown run whether resetPass sent a request or only
				// showed the busy toast.
				btn_reset_pass.setVisibility(View.GONE);
				btn_reset_pass1.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(MSG, 1000);
				break;
			default:
				break;
			}
		}
	};

	private void showPopUp(View v) {
		View view = LayoutInflater.from(OnlineActivity.this).inflate(
				R.layout.navigation, null);
		view.getBackground().setAlpha(220);
		LinearLayout ll_message = (LinearLayout) view
				.findViewById(R.id.ll_message);
		ll_message.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainTabActivity.tab = "message";
				startActivity(new Intent(OnlineActivity.this,
						MainTabActivity.class));
				popupWindow.dismiss();
			}
		});
		LinearLayout ll_parcel = (LinearLayout) view
				.findViewById(R.id.ll_parcel);
		ll_parcel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MainTabActivity.tab = "parcel";
				startActivity(new Intent(OnlineActivity.this,
						MainTabActivity.class));
				popupWindow.dismiss();
			}
		});
		LinearLayout ll_attention = (LinearLayout) view
				.findViewById(R.id.ll_attention);
		ll_attention.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				MainTabActivity.tab = "attention";
				startActivity(new Intent(OnlineActivity.this,
						MainTabActivity.class));

				popupWindow.dismiss();
			}

		});

		// The popup is sized from the anchor icon: a 40x40 icon gives a 90x120 popup.
		popupWindow = new PopupWindow(view, (int) (2.25 * v.getWidth()),
				3 * v.getHeight());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 获取某个控件对应坐标
		int[] location = new int[2];
		// 获取控件在window视图中的位置
		v.getLocationInWindow(location);
		// 获取控件在屏幕中的位置
		v.getLocationOnScreen(location);

		// getLocationOnScreen overwrote the window coordinates, so screen coordinates are used. 5
		// * w / 4 is worked out as (5 * w) / 4, so a 40x40 anchor at (680, 20) places the popup at
		// (630, 52), left of the icon and just below it.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - 5
				* v.getWidth() / 4, location[1] + 4 * v.getHeight() / 5);
	}

}
