/*
 * Shows one message's text with its six-digit code and its date marked in red, lets the user
 * forward the message to a phone number, and runs a rotating ad banner below it. onCreate builds
 * the views, fills the text from the static messageInfo, requests ads over HTTP and registers a
 * receiver for SMS send results. Network replies come back through handler, which reads its data
 * from the static beans and not from the Message. Ad results feed the ViewPager, whose dots and
 * auto-rotation share what, isContinue and isRunning with a background thread. Forwarding goes
 * either by device SMS, reported through MyServiceReceiver, or by a server request, reported
 * through handler.
 */
package com.zenralix.quicke;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.telephony.SmsManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenralix.quicke.adapter.MyAdvAdapter;
import com.zenralix.quicke.bean.InfoBean;
import com.zenralix.quicke.bean.MessageAd;
import com.zenralix.quicke.bean.MessageAdBean;
import com.zenralix.quicke.bean.MessageInfo;
import com.zenralix.quicke.bean.MineBean;
import com.zenralix.quicke.http.HttpResult;
import com.zenralix.quicke.util.DateUtil;
import com.zenralix.quicke.util.ImageLoader;
import com.zenralix.quicke.util.SdkUtil;
import com.zenralix.quicke.view.ExitApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MessageDetailActivity extends Activity {

	private EditText et_tel;
	private View heard;
	private ImageView iv_left1, iv_right, iv_sender;
	private TextView tv_name, tv_context;
	private PopupWindow popupWindow;
	private RelativeLayout iv_logo1;
	private ImageLoader imageLoader;
	/**
	 * These static beans are read, not filled, here. messageInfo must be set before this activity
	 * starts: init skips it when null, but both send paths call its getters.
	 */
	public static InfoBean infoBean = null;
	public static MineBean mineBean = null;
	public static MessageInfo messageInfo = null;
	public static MessageAdBean messageAdBean = null;
	/**
	 * Holds one indicator dot per ad page. whatOption also uses its length as the page count, so
	 * it must exist before the rotation thread starts.
	 */
	private ImageView[] imageViews = null;
	private ViewPager theme_pager = null;

	private ImageView imageView = null;
	/**
	 * Holds the page index the rotation thread posts next. Only whatOption advances it, wrapping
	 * to 0 past the last dot.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Written by the pager's touch listener on the main thread and read by the rotation thread,
	 * hence volatile. While it is false the thread skips posting and advancing, so the banner
	 * holds still under a finger.
	 */
	private volatile boolean isContinue = true;
	/** Cleared in onDestroy to end the rotation thread. */
	private volatile boolean isRunning = true;
	/**
	 * Holds the number from et_tel, stored only after it passes both checks in onClickListener.
	 * The dialog's two send paths read it later.
	 */
	private String tel = "";
	private MessageAd[] messageAds = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		// findView must run before init, because init writes into tv_context.
		setContentView(R.layout.message_detail1);
		imageLoader = new ImageLoader(this);
		findView();
		init();
		getMessageAd();
		registerMessageReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The rotation loop sees this at its next check, which can be up to one five-second sleep
		// later.
		isRunning = false;
		// The receiver is null only if registerMessageReceiver never ran, so the check keeps
		// unregisterReceiver from getting null.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}
	
	private void registerMessageReceiver() {
		Log.i("TAG", "*******registerMessageReceiver*****");
		IntentFilter mFilter = new IntentFilter(SMS_SEND_ACTIOIN);
		mReceiver = new MyServiceReceiver();
		registerReceiver(mReceiver, mFilter);
	}
	
	/**
	 * 获取消息的广告
	 */
	private void getMessageAd() {
		// No progress text is passed, unlike sendMessage. The reply comes to handler as
		// GET_MESSAGE_ADS.
		HttpResult httpResult = new HttpResult(this, null);
		httpResult.setHandler(handler);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("apikey", LoginAcvtivity.apikey));
		httpResult.getHttpResult("GetMessageAd", params, "getMessageAd");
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
		iv_sender = (ImageView) findViewById(R.id.iv_sender);
		iv_sender.setOnClickListener(onClickListener);
		et_tel = (EditText) findViewById(R.id.et_tel);
		tv_context = (TextView) findViewById(R.id.tv_context);
		iv_logo1 = (RelativeLayout) findViewById(R.id.iv_logo1);
		theme_pager = (ViewPager) findViewById(R.id.theme_pager);
	}

	private void init() {
		if (messageInfo != null) {
			String content = messageInfo.getContent();
			SpannableString ss = new SpannableString(content);
			// The password is only searched for when the marker word appears after position 0, and
			// is marked where it stands after the marker.
			int index = content.indexOf("密码");
			if (index > 0) {
				// The pattern matches six digits whose first digit is not 0 and that are not
				// followed by another digit, searched only in the text from the marker on. For
				// example, in "...密码1234567 or 654321" the run 1234567 fails the lookahead, so
				// 654321 is the match.
				String pass = DateUtil.subStr(content.substring(index),
						"[1-9]\\d{5}(?!\\d)");
				// The search starts at index, so an identical digit run earlier in the text is not
				// coloured instead.
				int pass_index = content.indexOf(pass, index);
				if (pass_index >= 0) {
					ss.setSpan(new ForegroundColorSpan(Color.RED), pass_index,
							pass_index + pass.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			// This match is taken over the whole content: four digits, a dash, one or two digits,
			// a dash, one or two digits.
			String date = DateUtil.subStr(content,
					"\\d{4}-(\\d{2}|\\d{1})-(\\d{2}|\\d{1})");
			int date_index = content.indexOf(date);
			Log.i("TAG", date + "*****date********" + date_index);
			if (date_index >= 0) {
				ss.setSpan(new ForegroundColorSpan(Color.RED), date_index,
						date_index + date.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tv_context.setText(ss);
		}
	}

	/**
	 * 创建PopupWindow
	 * 
	 * @param v
	 */
	private void showPopUp(View v) {
		View view = LayoutInflater.from(this).inflate(R.layout.navigation, null);
		// The alpha ranges from 0 to 255, so 220 leaves the menu background slightly see-through.
		view.getBackground().setAlpha(220);
		LinearLayout ll_message = (LinearLayout) view.findViewById(R.id.ll_message);
		ll_message.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Each menu row stores the tab name in the static MainTabActivity.tab before
				// starting it, then closes both the popup and this activity.
				MainTabActivity.tab = "message";
				startActivity(new Intent(MessageDetailActivity.this,
						MainTabActivity.class));
				popupWindow.dismiss();
				finish();
			}
		});
		LinearLayout ll_parcel = (LinearLayout) view.findViewById(R.id.ll_parcel);
		ll_parcel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MainTabActivity.tab = "parcel";
				startActivity(new Intent(MessageDetailActivity.this,
						MainTabActivity.class));
				popupWindow.dismiss();
				finish();
			}
		});
		LinearLayout ll_attention = (LinearLayout) view.findViewById(R.id.ll_attention);
		ll_attention.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MainTabActivity.tab = "attention";
				startActivity(new Intent(MessageDetailActivity.this,
						MainTabActivity.class));
				popupWindow.dismiss();
				finish();
			}
		});
		// The size scales with the anchor. A 40×40 button gives a 90×120 popup, placed at x−50 and
		// y+32 from the button's screen position, so it opens below it and to the left.
		popupWindow = new PopupWindow(view, (int) (v.getWidth() * 2.25),
				v.getHeight() * 3);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup and the back key dismiss
		// it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		v.getLocationInWindow(location);
		// This overwrites the same array, so the screen coordinates are the ones used.
		v.getLocationOnScreen(location);
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
				location[0] - v.getWidth() * 5 / 4,
				location[1] + v.getHeight() * 4 / 5);
	}

	private void showDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The layout is set after show(), so it replaces the content the dialog installs when it
		// is first shown.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_send);
		LinearLayout ll_note = (LinearLayout) window.findViewById(R.id.ll_note);
		ll_note.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// This path sends from the device itself; the result arrives through
				// MyServiceReceiver, not through handler.
				SdkUtil.sendSms(MessageDetailActivity.this, tel, messageInfo.getContent());
				dlg.cancel();
			}
		});
		LinearLayout ll_msg = (LinearLayout) window.findViewById(R.id.ll_msg);
		ll_msg.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				sendMessage();
				dlg.cancel();
			}
		});
	}

	/**
	 * 发消息
	 */
	private void sendMessage() {
		// The static HttpResult.status works as a busy flag shared across screens. While it is
		// false, a send only shows a toast.
		if (HttpResult.status) {
			HttpResult httpResult = new HttpResult(this, "正在发送信息");
			httpResult.setHandler(handler);
			HttpResult.TYPE = "MESSAGE";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("apikey", LoginAcvtivity.apikey));
			params.add(new BasicNameValuePair("fromMobile", LoginAcvtivity.tel));
			params.add(new BasicNameValuePair("toMobile", tel));
			params.add(new BasicNameValuePair("content", messageInfo.getContent()));
			params.add(new BasicNameValuePair("c", messageInfo.getType()));
			params.add(new BasicNameValuePair("p", messageInfo.getPid()));
			// The flag is cleared before the request goes out, which blocks a second send until
			// something sets it true again.
			HttpResult.status = false;
			httpResult.getHttpResult("SendMessage", params, "sendMessage");
		} else {
			Toast.makeText(MessageDetailActivity.this, "数据处理中，请稍后!", Toast.LENGTH_SHORT).show();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case HttpResult.SEND_MESSAGE:
				// The server's reply text is read from the static infoBean. If it is null, no
				// dialog appears.
				if (MessageDetailActivity.infoBean != null) {
					showDialog(MessageDetailActivity.infoBean.getInfo());
				}
				break;

			case HttpResult.GET_MESSAGE_ADS:
				// A null bean or a count of 0 hides the whole banner container, so no pager or
				// rotation thread is ever set up.
				if (MessageDetailActivity.messageAdBean != null
						&& MessageDetailActivity.messageAdBean.getCount() > 0) {
					messageAds = MessageDetailActivity.messageAdBean.getAds();
					initViewPager();
				} else {
					iv_logo1.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_left1:
				finish();
				break;

			case R.id.iv_right:
				showPopUp(iv_right);
				break;

			case R.id.iv_sender:
				tel = et_tel.getText().toString();
				// The number is checked first for being empty and then for mobile format; the send
				// dialog opens only when both checks pass.
				if (tel.equals("")) {
					Toast.makeText(MessageDetailActivity.this, "请输入手机号！", Toast.LENGTH_SHORT).show();
				} else if (!DateUtil.isMobileNum(tel)) {
					Toast.makeText(MessageDetailActivity.this, "输入为非手机号，请重新输入！", Toast.LENGTH_SHORT).show();
				} else {
					showDialog();
				}
				break;
				
			default:
				break;
			}
		}
	};

	private void showDialog(String content) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog);
		TextView tv_info = (TextView) window.findViewById(R.id.tv_info);
		tv_info.setText(content);
		Button cancel = (Button) window.findViewById(R.id.iv_back);
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}

	/**
	 * 初始化viewPager
	 */
	private void initViewPager() {
		// The screen height here only sizes the banner, at one fifth of the screen: 1920 px gives
		// a 384 px banner.
		WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int screenHeight = window.getDefaultDisplay().getHeight();
		List<View> advPics = new ArrayList<View>();
		if (messageAds != null) {
			ImageView img1 = null;
			// Each ad becomes one full-bleed page whose image loads through imageLoader, so the
			// pages and dots come out equal in number to messageAds.
			for (MessageAd messageAd : messageAds) {
				img1 = new ImageView(this);
				imageLoader.DisplayImage(messageAd.getSrc(), img1);
				img1.setScaleType(ScaleType.FIT_XY);
				advPics.add(img1);
			}
			ViewGroup group = (ViewGroup) findViewById(R.id.viewGroup);
			imageViews = new ImageView[advPics.size()];
			for (int i = 0; i < advPics.size(); i++) {
				imageView = new ImageView(this);
				// Each dot is 20×20 px with a 20 px right margin, and the dot for page 0 starts
				// selected.
				LayoutParams layout = new LayoutParams(20, 20);
				layout.setMargins(0, 0, 20, 0);
				imageView.setLayoutParams(layout);
				imageViews[i] = imageView;
				if (i == 0) {
					// 默认选中第一张图片
					imageViews[i].setBackgroundResource(R.drawable.online);
				} else {
					imageViews[i].setBackgroundResource(R.drawable.invisible);
				}
				group.addView(imageViews[i]);
			}
			group.setPadding(0, 0, 20, 0);
			theme_pager.setAdapter(new MyAdvAdapter(advPics, messageAds, this));
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_logo1.getLayoutParams();
			layoutParams.height = screenHeight * 1 / 5;
			iv_logo1.setLayoutParams(layoutParams);
			theme_pager.setOnPageChangeListener(new GuidePageChangeListener());
			theme_pager.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						// 停止图片滚动
						isContinue = false;
						break;
					case MotionEvent.ACTION_UP:
						// 开始图片滚动
						isContinue = true;
						break;
					default:
						isContinue = true;
						break;
					}
					// Returning false lets the ViewPager still receive the event, so swiping works
					// while rotation is paused. Cancel and any other action resume rotation.
					return false;
				}
			});
			// This thread never touches the pager. It only posts page indices, and viewHandler
			// applies them on the main thread. It ends once the activity is destroyed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (isRunning) {
						if (isContinue) {
							// The current index is posted before it is advanced. With three ads
							// the pager shows 0, then 1 after five seconds, then 2, then 0 again.
							viewHandler.sendEmptyMessage(what.get());
							whatOption();
						}
					}
				}
			}).start();
		}
	}

	/**
	 * 切换到指定页
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This runs on the main thread, where the pager may be changed; the page change then
			// reaches GuidePageChangeListener.onPageSelected.
			theme_pager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	/**
	 * 轮播控制
	 * 
	 */
	private void whatOption() {
		// The index is advanced and wrapped in two separate steps. This is safe only because the
		// rotation thread is the one caller.
		what.incrementAndGet();
		if (what.get() > imageViews.length - 1) {
			what.set(0);
		}
		try {
			// An interrupt just cuts the wait short and the loop carries on.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * 轮播监听
	 * 
	 */
	private final class GuidePageChangeListener implements OnPageChangeListener {
		boolean isScrolled = false;

		/**
		 * A drag that reaches idle without settling leaves isScrolled false. That only happens when
		 * the user pulls past either end, and this is what triggers the wrap.
		 */
		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			case ViewPager.SCROLL_STATE_DRAGGING:// 手势滑动中
				// A new drag resets the flag, and only a settle sets it again, so the idle case
				// below sees what the latest gesture did.
				isScrolled = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 手势做了滑动操作
				isScrolled = true;
				break;
			case ViewPager.SCROLL_STATE_IDLE:// 无操作
				// 当当前页面是最后一页，而且是手动滑动时则自动切换到第一页
				if (theme_pager.getCurrentItem() == theme_pager.getAdapter().getCount() - 1 && !isScrolled) {
					theme_pager.setCurrentItem(0);
				} else if (theme_pager.getCurrentItem() == 0 && !isScrolled) {// 当前为第一页时切换到最后一页
					theme_pager.setCurrentItem(theme_pager.getAdapter().getCount() - 1);
				}

				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * position indexes imageViews directly, so there must be one dot per adapter page.
		 */
		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < imageViews.length; i++) {
				// The selected dot is set on every pass, and every other dot is cleared, so
				// exactly one dot shows as online afterwards.
				imageViews[position].setBackgroundResource(R.drawable.online);
				if (position != i) {
					imageViews[i].setBackgroundResource(R.drawable.invisible);
				}
			}
		}
	}
	
	/**
	 * This string is the action the receiver is registered for, so any send-status broadcast must
	 * use the same value to reach it.
	 */
	public static String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN"; 
	
	private MyServiceReceiver mReceiver = null;
	
	public class MyServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// The result code is the one set by the sender of the broadcast. Radio-off and
				// null-PDU codes are only logged and show no dialog, while any code not listed
				// counts as a failure.
				switch (getResultCode()) {  
		        case Activity.RESULT_OK:  
		        	Log.i("TAG", "******22222222222********");
		        	showDialog("短信发送成功!");
		            break;  
		        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:  
		        	Log.i("TAG", "******3333333333********");
		        	showDialog("短信发送失败!");
		            break;  
		        case SmsManager.RESULT_ERROR_RADIO_OFF:  
		        	Log.i("TAG", "******444444444********");
		            break;  
		        case SmsManager.RESULT_ERROR_NULL_PDU:  
		        	Log.i("TAG", "******5555555555********");
		            break;  
		        default:  
		        	showDialog("短信发送失败!");
		        	Log.i("TAG", "******66666666666********短信发送失败");
		            break;  
		        } 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}  
	}
	
}
