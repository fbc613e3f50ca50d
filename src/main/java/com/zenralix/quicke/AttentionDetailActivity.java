/*
 * Shows one followed service station, taken from the static attentionDetail field, and lists its
 * products and services. onCreate binds the views, fills the header and contact fields, then
 * requests products. The handler answers the product reply by requesting services, so the two
 * requests run one after the other. HttpResult.status is a shared busy flag: every request here
 * clears it before sending, and a request made while it is false only shows a toast. A popup menu
 * jumps to a MainTabActivity tab or unfollows the station; an unfollow reply broadcasts the change
 * and opens the recommend-detail screen for the same station.
 */
package com.zenralix.quicke;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenralix.quicke.adapter.ProductAdapter;
import com.zenralix.quicke.adapter.ServicesAdapter;
import com.zenralix.quicke.bean.AttentionDetail;
import com.zenralix.quicke.bean.FwzProduct;
import com.zenralix.quicke.bean.FwzProductBean;
import com.zenralix.quicke.bean.FwzServices;
import com.zenralix.quicke.bean.FwzServicesBean;
import com.zenralix.quicke.http.HttpResult;
import com.zenralix.quicke.util.DateUtil;
import com.zenralix.quicke.util.ImageLoader;
import com.zenralix.quicke.util.SdkUtil;
import com.zenralix.quicke.view.ExitApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AttentionDetailActivity extends Activity {
	/**
	 * Rebuilt on every showPopUp call; the menu item listeners dismiss through this field, so they
	 * close the most recently shown popup.
	 */
	private PopupWindow popupWindow;

	private View heard;
	private TextView tv_name;
	/**返回控件*/
	private ImageView iv_left1;
	/**弹出导航菜单*/
	private ImageView iv_right;

	private ImageView iv_logo;
	private TextView tv_people_name;
	private TextView tv_date;
	private ImageView iv_location;
	private TextView tv_addr;
	private ImageView iv_tel;
	private TextView tv_tel;

	private ImageView iv_tejia;
	private ImageView iv_bianming;
	private LinearLayout ll_proiduct;
	private TextView tv_warn;
	private ListView list_product;

	private LinearLayout ll_service;
	private TextView tv_warn1;
	private ListView list_service;

	private TextView tv_num;

	private ImageLoader imgLoader;

	/**
	 * Must be set by the caller before this activity starts: init skips the field filling when it
	 * is null, but every request reads its fwzcode.
	 */
	public static AttentionDetail attentionDetail = null;
	/**
	 * Read by the handler on GET_FWZ_PRODUCTS but never assigned in this class.
	 */
	public static FwzProductBean fwzProductBean = null;
	/**
	 * Still null when findView builds the first adapter; replaced by the handler once products
	 * arrive.
	 */
	private FwzProduct[] fwzProducts = null;
	private ProductAdapter productAdapter;
	/**
	 * Read by the handler on GET_FWZ_SERVICES but never assigned in this class.
	 */
	public static FwzServicesBean fwzServicesBean = null;
	private FwzServices[] fwzServices = null;
	private ServicesAdapter servicesAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.attention_detail);
		imgLoader = new ImageLoader(this);
		findView();
		init();
		getFwzProducts();
	}

	/**
	 * 取当前已关注服务站情况下所提供的商品
	 */
	private void getFwzProducts() {
		if (HttpResult.status) {
			HttpResult httpResult = new HttpResult(this, "正在加载数据");
			httpResult.setHandler(handler);
			// Set on the shared static before sending; notFocusFwz does not set it, so that
			// request keeps whatever value was last stored.
			HttpResult.TYPE = "MY";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("apikey", LoginAcvtivity.apikey));
			params.add(new BasicNameValuePair("fwzcode", attentionDetail.getFwzcode()));
			// Cleared before sending, so further requests from any screen are refused until the
			// flag is set true again.
			HttpResult.status = false;
			// The reply reaches the handler below as GET_FWZ_PRODUCTS, which then triggers
			// getFwzServices.
			httpResult.getHttpResult("GetFwzProducts", params, "getFwzProducts");
		} else {
			Toast.makeText(this, "数据处理中，请稍后!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 取当前已关注服务站情况下所提供的服务
	 */
	private void getFwzServices() {
		// Runs from the handler right after the product reply, so it only sends if the busy flag
		// has been reset by then; otherwise the service list is never loaded and a toast appears.
		if (HttpResult.status) {
			HttpResult httpResult = new HttpResult(this, null);
			httpResult.setHandler(handler);
			HttpResult.TYPE = "MY";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("apikey", LoginAcvtivity.apikey));
			params.add(new BasicNameValuePair("fwzcode", attentionDetail.getFwzcode()));
			HttpResult.status = false;
			httpResult.getHttpResult("GetFwzServices", params, "getFwzServices");
		} else {
			Toast.makeText(this, "数据处理中，请稍后!", Toast.LENGTH_SHORT).show();
		}
	}

	private void findView() {
		heard = findViewById(R.id.heard);
		iv_left1 = (ImageView) heard.findViewById(R.id.iv_left1);
		iv_left1.setImageResource(R.drawable.back);
		iv_left1.setOnClickListener(onClickListener);
		tv_name = (TextView) heard.findViewById(R.id.tv_name);
		iv_right = (ImageView) heard.findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.heard_left);
		iv_right.setOnClickListener(onClickListener);

		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_logo.setAdjustViewBounds(true);
		tv_people_name = (TextView) findViewById(R.id.tv_people_name);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_num = (TextView) findViewById(R.id.tv_num);
	
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_location.setOnClickListener(onClickListener);
		tv_addr = (TextView) findViewById(R.id.tv_addr);
		iv_tel = (ImageView) findViewById(R.id.iv_tel);
		iv_tel.setOnClickListener(onClickListener);
		tv_tel = (TextView) findViewById(R.id.tv_tel);

		iv_tejia = (ImageView) findViewById(R.id.iv_tejia);
		iv_tejia.setImageResource(R.drawable.tejia_product_pressed);
		iv_tejia.setOnClickListener(onClickListener);
		iv_bianming = (ImageView) findViewById(R.id.iv_bianming);
		iv_bianming.setOnClickListener(onClickListener);

		ll_proiduct = (LinearLayout) findViewById(R.id.ll_proiduct);
		// Initial state: the product panel is shown and the service panel hidden, matching the
		// pressed product tab image; both warning texts stay hidden until a reply decides between
		// list and text.
		ll_proiduct.setVisibility(View.VISIBLE);
		tv_warn = (TextView) findViewById(R.id.tv_warn);
		tv_warn.setVisibility(View.GONE);
		list_product = (ListView) findViewById(R.id.list_product);
		productAdapter = new ProductAdapter(this, fwzProducts);
		list_product.setAdapter(productAdapter);

		ll_service = (LinearLayout) findViewById(R.id.ll_service);
		ll_service.setVisibility(View.GONE);
		tv_warn1 = (TextView) findViewById(R.id.tv_warn1);
		tv_warn1.setVisibility(View.GONE);
		list_service = (ListView) findViewById(R.id.list_service);
		servicesAdapter = new ServicesAdapter(this, fwzServices);
		list_service.setAdapter(servicesAdapter);
	}

	private void init() {
		if (attentionDetail != null) {
			// Loads the remote logo only for a non-null, non-empty URL.
			if (attentionDetail.getFwzdp() != null&&!attentionDetail.getFwzdp().equals("")) {
				imgLoader.DisplayImage(attentionDetail.getFwzdp(), iv_logo);
			} 
			// If the logo view's drawable shares its constant state with null_img, the placeholder
			// is still showing, so the station logo image replaces it.
			if (iv_logo.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.null_img).getConstantState())) {
				iv_logo.setImageResource(R.drawable.service_station_logo);
			}
			tv_name.setText(attentionDetail.getFwzcode() + "服务站");
			tv_people_name.setText(attentionDetail.getNick());
			tv_date.setText(attentionDetail.getOpeningtime());
			tv_num.setText(attentionDetail.getFocuscount());
			tv_addr.setText(attentionDetail.getFwzaddr());
			tv_tel.setText(attentionDetail.getTel());
		}
	}

	/**
	 * Created as an instance field, so it binds to the looper of the thread building the activity
	 * and handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			//返回已关注服务站所提供的商品
			case HttpResult.GET_FWZ_PRODUCTS:
				// This reads the static fwzProductBean, so it must be set before GET_FWZ_PRODUCTS
				// arrives. A null or empty array shows the "no items" text instead of the list.
				fwzProducts = fwzProductBean.getProducts();
				if (fwzProducts != null && fwzProducts.length > 0) {
					tv_warn.setVisibility(View.GONE);
					list_product.setVisibility(View.VISIBLE);
					productAdapter = new ProductAdapter(AttentionDetailActivity.this, fwzProducts);
					list_product.setAdapter(productAdapter);
					productAdapter.notifyDataSetChanged();
					// Runs after setAdapter so it works on the new rows of the list.
					DateUtil.setListViewHeightBasedOnChildren(list_product);
				} else {
					tv_warn.setVisibility(View.VISIBLE);
					tv_warn.setText("暂无特价商品");
					list_product.setVisibility(View.GONE);
				}
				// The service request follows the product reply whether or not any products came
				// back.
				getFwzServices();
				break;
				
				//返回商家所提供的服务
			case HttpResult.GET_FWZ_SERVICES:
				// Same rule as GET_FWZ_PRODUCTS, using fwzServicesBean and the service panel.
				fwzServices = fwzServicesBean.getServices();
				if (fwzServices != null && fwzServices.length > 0) {
					tv_warn1.setVisibility(View.GONE);
					list_service.setVisibility(View.VISIBLE);
					servicesAdapter = new ServicesAdapter(AttentionDetailActivity.this, fwzServices);
					list_service.setAdapter(servicesAdapter);
					servicesAdapter.notifyDataSetChanged();
					DateUtil.setListViewHeightBasedOnChildren(list_service);
				} else {
					tv_warn1.setVisibility(View.VISIBLE);
					tv_warn1.setText("暂无便民信息");
					list_service.setVisibility(View.GONE);
				}
				break;
				// 取消关注服务站
			case HttpResult.NOT_FOCUS_FWZ:
				// Broadcast first so listeners for ATTENTION_ACTION can refresh, then the same
				// station is handed to the recommend screen through its static field before it
				// starts; finish removes this screen from the back stack.
				sendBroadcast(new Intent(MyAttentionNewActivity.ATTENTION_ACTION));
				AttentionRecommendDetailActivity.attentionDetail = attentionDetail;
				startActivity(new Intent(AttentionDetailActivity.this, AttentionRecommendDetailActivity.class));
				finish();
				break;

			default:
				break;
			}
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_left1:
				finish();
				break;
			case R.id.iv_right:
				showPopUp(iv_right);
				break;
			case R.id.iv_location:
				LocationMapActivity.attentionDetail = attentionDetail;
				startActivity(new Intent(AttentionDetailActivity.this, LocationMapActivity.class));
				break;
			case R.id.iv_tel:
				// Uses the tel from attentionDetail, not the text shown in tv_tel.
				SdkUtil.skipTel(AttentionDetailActivity.this, attentionDetail.getTel());
				break;
			case R.id.iv_tejia:
				// The two tabs swap roles: the chosen one gets its pressed image and panel, the
				// other gets its selector image and its panel is hidden.
				iv_tejia.setImageResource(R.drawable.tejia_product_pressed);
				iv_bianming.setImageResource(R.drawable.bianming_product_selector);
				ll_proiduct.setVisibility(View.VISIBLE);
				ll_service.setVisibility(View.GONE);
				break;
			case R.id.iv_bianming:
				iv_tejia.setImageResource(R.drawable.tejian_product_selector);
				iv_bianming.setImageResource(R.drawable.bianming_product_pressed);
				ll_proiduct.setVisibility(View.GONE);
				ll_service.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	private void showPopUp(View v) {
		View view = LayoutInflater.from(this).inflate(R.layout.navigation_attention, null);
		// Alpha 220 of 255 leaves the menu background about 86 percent opaque.
		view.getBackground().setAlpha(220);
		// The three navigation entries follow one pattern: store the tab name in
		// MainTabActivity.tab, start MainTabActivity, then dismiss the popup.
		LinearLayout ll_message = (LinearLayout) view.findViewById(R.id.ll_message);
		ll_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTabActivity.tab = "message";
				startActivity(new Intent(AttentionDetailActivity.this, MainTabActivity.class));// 跳转首页
				popupWindow.dismiss();
			}
		});

		LinearLayout ll_parcel = (LinearLayout) view.findViewById(R.id.ll_parcel);
		ll_parcel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTabActivity.tab = "parcel";
				startActivity(new Intent(AttentionDetailActivity.this, MainTabActivity.class));// 跳转首页
				popupWindow.dismiss();
			}
		});

		LinearLayout ll_attention = (LinearLayout) view.findViewById(R.id.ll_attention);
		ll_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTabActivity.tab = "attention";
				startActivity(new Intent(AttentionDetailActivity.this, MainTabActivity.class));// 跳转首页
				popupWindow.dismiss();
			}
		});

		LinearLayout ll_cancel_attention = (LinearLayout) view.findViewById(R.id.ll_cancel_attention);
		ll_cancel_attention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the unfollow request; its reply arrives in the handler as NOT_FOCUS_FWZ.
				notFocusFwz();
				popupWindow.dismiss();
			}
		});

		// Size scales with the anchor view: a 48 by 48 anchor gives a popup 108 wide and 192 high.
		popupWindow = new PopupWindow(view, (int) (v.getWidth() * 2.25), v.getHeight() * 4);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// An empty background drawable is set together with outside-touchable so a touch outside
		// the popup dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		v.getLocationInWindow(location);
		v.getLocationOnScreen(location);
		// Uses the screen coordinates in location; a 48 by 48 anchor at (300, 40) places the popup
		// at (240, 78), since 48*5/4 is 60 and 48*4/5 is 38 in integer division.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - v.getWidth() * 5 / 4, location[1] + v.getHeight() * 4 / 5);
	}

	/**
	 * 取消关注服务站
	 */
	private void notFocusFwz() {
		// Uses the same busy flag as the list requests, so an unfollow tapped while the lists are
		// still loading is refused with a toast.
		if (HttpResult.status) {
			HttpResult httpResult = new HttpResult(this, "正在取消关注服务站");
			httpResult.setHandler(handler);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("apikey", LoginAcvtivity.apikey));
			params.add(new BasicNameValuePair("fwzcode", attentionDetail.getFwzcode()));
			HttpResult.status = false;
			httpResult.getHttpResult("NotFocusFwz", params, "notFocusFwz");
		} else {
			Toast.makeText(this, "数据处理中，请稍后!", Toast.LENGTH_SHORT).show();
		}
	}

}
