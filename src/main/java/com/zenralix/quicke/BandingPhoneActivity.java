/*
 * Lets the user bind a mobile number to their account and shows the numbers already bound to this
 * phone. On start it requests the bound accounts; the user can then ask for a verification code
 * and submit the number with that code. Each request goes through a new HttpResult wired to the
 * one handler, which reads its answer from the static beans and rebuilds the list view. The static
 * HttpResult.status flag lets only one request run at a time; a click made while it is false shows
 * a "please wait" toast instead.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.zenralix.quicke.adapter.BandingAdapter;
import com.zenralix.quicke.bean.BindUser;
import com.zenralix.quicke.bean.BindUserBean;
import com.zenralix.quicke.bean.UserBean;
import com.zenralix.quicke.http.HttpResult;
import com.zenralix.quicke.util.DateUtil;
import com.zenralix.quicke.util.SdkUtil;
import com.zenralix.quicke.view.ExitApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BandingPhoneActivity extends Activity {

	private View heard;
	private ImageView iv_left1;
	private LinearLayout ll_heard_left;
	private TextView tv_name;
	private ImageView iv_right;
	private ImageView iv_send_code;
	private ImageView iv_banding;
	
	private EditText	et_name;
	private EditText	et_code;
	
	private ListView	lv_tel;

	/**
	 * Both fields are refreshed from the input boxes on each button click. tel is also what the
	 * bind-success branch adds to the list, so it must still hold the submitted number when that
	 * result arrives.
	 */
	private String tel = "";
	private String code = "";

	/**
	 * The handler reads these two without a null check. userBean must hold a result when BIND_MOBILE
	 * arrives, and bindUserBean when GET_BIND_USER arrives.
	 */
	public static BindUserBean 				bindUserBean=null;
	public static UserBean					userBean=null;

	/**
	 * Rebuilt and set on lv_tel after each result, always over the same bindUserList.
	 */
	private BandingAdapter 						bandingAdapter;

	/**
	 * The latest array taken from bindUserBean; its entries are copied into bindUserList.
	 */
	private BindUser[]							bindUsers=null;
	
	/**
	 * The one list behind every adapter here. Results are only ever appended and never cleared, so
	 * it keeps growing for the life of the activity.
	 */
	private List<BindUser>						bindUserList=new ArrayList<BindUser>();
	
	private PopupWindow popupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.bangding);
		// findView must run before getBindUsers, because the result handler uses lv_tel, which
		// findView assigns.
		findView();
		getBindUsers();
	}
	
	/*=================================获取绑定的所有会员账户================================*/
	private void  getBindUsers()
	{
		// The same gate is used by all three requests here, so a code request and a bind request
		// cannot overlap.
		if (HttpResult.status) {
			HttpResult httpResult = new HttpResult(this, "获取所有已绑定本手机的会员账户");
			httpResult.setHandler(handler);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("apikey", LoginAcvtivity.apikey));
			
			// The flag is cleared just before sending; nothing in this class sets it back to true.
			HttpResult.status = false;
			httpResult.getHttpResult("GetBindUsers", params,"getBindUsers");

		} else {
			Toast.makeText(BandingPhoneActivity.this, "数据处理中，请稍后!", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/*=================================绑定手机号================================*/
	private void  bindMoblie()
	{
		if (HttpResult.status) {
			HttpResult httpResult = new HttpResult(this, "正在绑定账号");
			httpResult.setHandler(handler);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Sends the number and code captured at click time, a device id from SdkUtil, a fixed
			// os value and this install's JPush registration ID.
			params.add(new BasicNameValuePair("mobile", tel));
			params.add(new BasicNameValuePair("vcode", code));
	        params.add(new BasicNameValuePair("mac", SdkUtil.getMyUUID(BandingPhoneActivity.this)));
	        params.add(new BasicNameValuePair("os", "1"));
	        params.add(new BasicNameValuePair("registrationID", JPushInterface.getRegistrationID(this)));
	        Log.i("TAG", "registrationID = "+ JPushInterface.getRegistrationID(this));
			
	        HttpResult.status = false;
			httpResult.getHttpResult("BindMobile", params,"bindMoblie");

		} else {
			Toast.makeText(BandingPhoneActivity.this, "数据处理中，请稍后!", Toast.LENGTH_SHORT)
					.show();
		}
	}
	
	/*==================================获取验证码===============================*/
	private void getCode() {
		if (HttpResult.status) {
			HttpResult httpResult = new HttpResult(this, "正在发送验证码");
			httpResult.setHandler(handler);

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The number has already passed the click handler's empty and format checks before
			// this runs.
			params.add(new BasicNameValuePair("mobile", tel));
			params.add(new BasicNameValuePair("privateKey", "YOUR_PRIVATE_KEY"));
			
			HttpResult.status = false;
			httpResult.getHttpResult("GetVCode", params,"getCode");

		} else {
			Toast.makeText(BandingPhoneActivity.this, "数据处理中，请稍后!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void findView() {

		// The header views are looked up inside the heard view, and the rest in the activity
		// layout.
		heard = findViewById(R.id.heard);
		tv_name = (TextView) heard.findViewById(R.id.tv_name);
		tv_name.setText(R.string.banding_title);
		iv_left1 = (ImageView) heard.findViewById(R.id.iv_left1);
		iv_left1.setImageResource(R.drawable.back);
		ll_heard_left = (LinearLayout) heard.findViewById(R.id.ll_heard_left);
		// Back is bound to the whole left header container rather than to the arrow image alone.
		ll_heard_left.setOnClickListener(onClickListener);
		iv_right = (ImageView) heard.findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.heard_left);
		iv_right.setOnClickListener(onClickListener);
		et_name = (EditText) findViewById(R.id.et_name);
		et_code = (EditText) findViewById(R.id.et_code);
		iv_send_code = (ImageView) findViewById(R.id.iv_send_code);
		iv_send_code.setOnClickListener(onClickListener);
		iv_banding = (ImageView) findViewById(R.id.iv_banding);
		iv_banding.setOnClickListener(onClickListener);
		
		lv_tel=(ListView) findViewById(R.id.lv_tel);
		// The adapter starts on the empty list; the list fills once GET_BIND_USER arrives.
		bandingAdapter=new BandingAdapter(BandingPhoneActivity.this, bindUserList);
		lv_tel.setAdapter(bandingAdapter);

	}

	/**
	 * Created as a field during construction on the main thread, so handleMessage runs there and
	 * may update views directly.
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			// BIND_MOBILE is handled as the bind result. On success the submitted number is
			// appended locally rather than fetched again from the server.
			case HttpResult.BIND_MOBILE:
				if(userBean.isSuccess())
				{
					showDialog("恭喜您！绑定成功!");
					bindUserList.add(new BindUser(tel));
					// Swaps in a fresh adapter over the grown list instead of only notifying the
					// old one.
					bandingAdapter=new BandingAdapter(BandingPhoneActivity.this, bindUserList);
					lv_tel.setAdapter(bandingAdapter);
					bandingAdapter.notifyDataSetChanged();
					DateUtil.setListViewHeightBasedOnChildren(lv_tel);
				}else
				{
					showDialog(userBean.getInfo());
				}
				break;
			case HttpResult.GET_BIND_USER:				
				// A null or empty names array adds nothing, but the adapter is still rebuilt and
				// the list view resized.
				bindUsers=bindUserBean.getNames();
				if(bindUsers!=null && bindUsers.length>0)
				{
					for(BindUser bindUser:bindUsers)
					{
						bindUserList.add(bindUser);
					}
				}
				bandingAdapter=new BandingAdapter(BandingPhoneActivity.this, bindUserList);
				lv_tel.setAdapter(bandingAdapter);
				bandingAdapter.notifyDataSetChanged();
				DateUtil.setListViewHeightBasedOnChildren(lv_tel);
				break;
			}
		}
	};
	
	
	/**
	 * 监听
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_heard_left:
				finish();
				break;
			case R.id.iv_right:
				showPopUp(iv_right);
				break;
			case R.id.iv_send_code:
				// tel is overwritten before validation, so even a rejected input replaces the
				// stored number.
				tel = et_name.getText().toString();
				if(tel.equals(""))
				{
					Toast.makeText(BandingPhoneActivity.this, "请输入手机号！", Toast.LENGTH_SHORT).show();
				}else{
					if(DateUtil.isMobileNum(tel))
					{
						getCode();
					}else{
						Toast.makeText(BandingPhoneActivity.this, "输入为非手机号，请重新输入！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case R.id.iv_banding:				
				// Checks run in order: empty number, invalid number, empty code. Only the first
				// failure shows a toast; for example, "123" with no code reports an invalid number
				// and never reaches the code check.
				tel = et_name.getText().toString();
				code = et_code.getText().toString();
				if(tel.equals(""))
				{
					Toast.makeText(BandingPhoneActivity.this, "请输入手机号！", Toast.LENGTH_SHORT).show();
				}else
				{
					if(DateUtil.isMobileNum(tel))
					{
						if(code.equals(""))
						{
							Toast.makeText(BandingPhoneActivity.this, "请输入验证码！", Toast.LENGTH_SHORT).show();
						}else
						{
							bindMoblie();
						}				
					}else{
						Toast.makeText(BandingPhoneActivity.this, "输入为非手机号，请重新输入！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};

	private void showPopUp(final View showPopUpView) {
		// Inflated with a null root, so the popup's size comes from the PopupWindow constructor
		// below, not from the layout.
		View moreView = LayoutInflater.from(BandingPhoneActivity.this).inflate(R.layout.navigation, null);
	    
		// Alpha runs from 0 to 255, so 220 leaves the menu background about 86% opaque.
		moreView.getBackground().setAlpha(220);
	    
	    LinearLayout ll_message = (LinearLayout) moreView.findViewById(R.id.ll_message);
	    ll_message.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The tab value is written before startActivity, so it is already set when the tab
				// screen starts.
				MainTabActivity.tab="message";
				startActivity(new Intent(BandingPhoneActivity.this,MainTabActivity.class));
				popupWindow.dismiss();
			}
		});
	    LinearLayout ll_parcel = (LinearLayout) moreView.findViewById(R.id.ll_parcel);
	    ll_parcel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				MainTabActivity.tab="parcel";
				startActivity(new Intent(BandingPhoneActivity.this,MainTabActivity.class));
				popupWindow.dismiss();
			}
		});
	    LinearLayout ll_attention = (LinearLayout) moreView.findViewById(R.id.ll_attention);
	    ll_attention.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				MainTabActivity.tab="attention";
				startActivity(new Intent(BandingPhoneActivity.this,MainTabActivity.class));
				popupWindow.dismiss();
			}
		});
	    // Sized from the anchor icon: a 40×40 px anchor gives a popup 90 px wide and 120 px high.
	    popupWindow = new PopupWindow(moreView,(int)(2.25*showPopUpView.getWidth()), 3*showPopUpView.getHeight());
	    popupWindow.setFocusable(true);
	    popupWindow.setOutsideTouchable(true);
	    // With focusable and outside-touchable set, a background drawable lets a touch outside the
	    // popup dismiss it.
	    popupWindow.setBackgroundDrawable(new BitmapDrawable());
	    int[] location = new int[2];
	    int x, y;
	    showPopUpView.getLocationInWindow(location);//获取在当前窗口内的绝对坐标
	    // The second call writes into the same array, so the screen coordinates are the ones used
	    // below.
	    showPopUpView.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
	    // Shifts left by 1.25 anchor widths and down by 0.8 anchor heights. With an anchor at
	    // (680, 50) of size 40×40: x = 680 − 200/4 = 630, and y = 50 + 160/5 = 82.
	    x = location[0]-showPopUpView.getWidth()*5/4;
	    y = location[1]+4*showPopUpView.getHeight()/5;
	    popupWindow.showAtLocation(showPopUpView, Gravity.NO_GRAVITY, x,y);
	}

	private void showDialog(String str) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// show() comes first because the dialog builds its own layout when shown; setting the
		// custom layout afterwards replaces it instead of being overwritten.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog);
		TextView tv_info = (TextView) window.findViewById(R.id.tv_info);
		tv_info.setText(str);

		Button cancel = (Button) window.findViewById(R.id.iv_back);
		cancel.setOnClickListener(new OnClickListener() {	
			
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
}
