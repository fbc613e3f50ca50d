/*
 * Shows one recommended service station, loads its special-price products and then its convenience
 * services over HTTP, and lets the user follow the station. onCreate binds the views, fills the
 * text fields from the static attentionDetail, and sends the products request. The handler
 * receives the responses. The products response starts the services request. A follow response
 * marks the local t_recommend row, sends a broadcast and moves to the followed-station page. Each
 * request method checks and clears the static HttpResult.status flag before sending, so at most
 * one of them is sent per true state of that flag.
 */
package com.zenralix.quicke;

import android.app.Activity;
import android.content.ContentValues;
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
import com.zenralix.quicke.db.DBManager;
import com.zenralix.quicke.http.HttpResult;
import com.zenralix.quicke.util.DateUtil;
import com.zenralix.quicke.util.ImageLoader;
import com.zenralix.quicke.util.SdkUtil;
import com.zenralix.quicke.view.ExitApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 推荐服务站
 */
public class AttentionRecommendDetailActivity extends Activity {
	/**
	 * Header bar view; the back button, title and menu button are looked up inside it rather than
	 * in the whole layout.
	 */
	private View heard;
	private ImageView iv_left1;//左边图片
	private TextView tv_name;//服务站名称
	private ImageView iv_right;//右边图片
	private PopupWindow popupWindow;

	/**
	 * Set by the screen that opens this one. The request methods and update() call getFwzcode() on
	 * it without a null check, so it must be set before onCreate runs.
	 */
	public static AttentionDetail attentionDetail = null;
	private ImageView iv_logo;//服务站logo
	private TextView tv_people_name;//负责人姓名
	private TextView tv_date;//开业日期
	private TextView tv_num;//关注数
	private ImageView iv_location;//定位
	private TextView tv_addr;//服务站地址
	private ImageView iv_tel;//打电话
	private TextView tv_tel;//电话号码
	private ImageView iv_attention;//关注服务站
	private ImageView iv_tejia;//特价
	private ImageView iv_bianming;//便民
	private LinearLayout ll_proiduct;//特价商品
	private LinearLayout ll_service;//便民服务
	private TextView tv_warn;//提示信息是否显示
	private TextView tv_warn1;//提示信息是否显示
	private ListView list_product;//特价商品列表
	private ListView list_service;//便民服务列表
	/**
	 * The handler reads this static bean instead of the message payload. It must be filled before
	 * GET_FWZ_PRODUCTS is delivered.
	 */
	public static FwzProductBean fwzProductBean = null;
	public static FwzServicesBean fwzServicesBean = null;
	private ProductAdapter productAdapter;
	private ServicesAdapter servicesAdapter;
	/**
	 * Null until the first response arrives; the adapters in findView are first built over these
	 * null arrays.
	 */
	private FwzProduct[] fwzProducts = null;
	private FwzServices[] fwzServices = null;
	private ImageLoader imgLoader;
	private DBManager dbManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		dbManager=new DBManager(this);
		setContentView(R.layout.attention_detail1);
		imgLoader = new ImageLoader(this);
		// findView must run before init, because init writes into the views it binds.
		findView();
		init();
		// Only the products request starts here; the handler starts the services request after the
		// products result is handled.
		getFwzProducts();//获取服务站特价商品
	}
	
	/**
	 * 初始化控件
	 */
	private void findView(){
		heard = this.findViewById(R.id.heard);
		/**返回键*/
		iv_left1 = (ImageView) heard.findViewById(R.id.iv_left1);
		iv_left1.setImageResource(R.drawable.back);
		iv_left1.setOnClickListener(onClickListener);
		/**服务站名称*/
		tv_name = (TextView) heard.findViewById(R.id.tv_name);
		/**右边图片*/
		iv_right = (ImageView) heard.findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.heard_left);
		iv_right.setOnClickListener(onClickListener);
		/**服务站logo*/
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_logo.setAdjustViewBounds(true);
		/**负责人姓名*/
		tv_people_name = (TextView) findViewById(R.id.tv_people_name);
		/**开业日期*/
		tv_date = (TextView) findViewById(R.id.tv_date);
		/**关注数*/
		tv_num = (TextView) findViewById(R.id.tv_num);
		/**定位*/
		iv_location = (ImageView) findViewById(R.id.iv_location);
		iv_location.setOnClickListener(onClickListener);
		/**服务站地址*/
		tv_addr = (TextView) findViewById(R.id.tv_addr);
		/**拨打电话*/
		iv_tel = (ImageView) findViewById(R.id.iv_tel);
		iv_tel.setOnClickListener(onClickListener);
		/**服务站电话号码*/
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		/**关注服务站*/
		iv_attention = (ImageView) findViewById(R.id.iv_attention);
		iv_attention.setOnClickListener(onClickListener);
		/**特价*/
		iv_tejia = (ImageView) findViewById(R.id.iv_tejia);
		// The products tab starts selected, which matches ll_proiduct being VISIBLE and ll_service
		// GONE below.
		iv_tejia.setImageResource(R.drawable.tejia_product_pressed);
		iv_tejia.setOnClickListener(onClickListener);
		/**便民*/
		iv_bianming = (ImageView) findViewById(R.id.iv_bianming);
		iv_bianming.setOnClickListener(onClickListener);
		/**特价商品*/
		ll_proiduct  = (LinearLayout) findViewById(R.id.ll_proiduct);
		ll_proiduct.setVisibility(View.VISIBLE);
		/**提示信息*/
		tv_warn = (TextView) findViewById(R.id.tv_warn);
		tv_warn.setVisibility(View.GONE);
		/**特价商品列表*/
		list_product = (ListView) findViewById(R.id.list_product);
		// fwzProducts is still null here, so the list starts with an adapter over null; the
		// handler replaces it.
		productAdapter = new ProductAdapter(this, fwzProducts);
		list_product.setAdapter(productAdapter);
		/**便民服务*/
		ll_service  = (LinearLayout) findViewById(R.id.ll_service);
		ll_service.setVisibility(View.GONE);
		/**提示信息*/
		tv_warn1 = (TextView) findViewById(R.id.tv_warn1);
		tv_warn1.setVisibility(View.GONE);
		/**便民服务列表*/
		list_service = (ListView) findViewById(R.id.list_service);
		servicesAdapter = new ServicesAdapter(this, fwzServices);
		list_service.setAdapter(servicesAdapter);
		
	}
	
	/**
	 * 更新数据库
	 */
	private void update(){
		// Sets status "1" on the t_recommend rows whose code equals this station's code. It is
		// called only from the FOCUS_FWZ case.
		ContentValues value = new ContentValues();
		value.put("status", "1");
		dbManager.update("t_recommend", value,"code = ?",new String [] {attentionDetail.getFwzcode()});
	}
	
	/**
	 * 初始化数据
	 */
	private void init(){
		
		// With no station set, every view keeps its layout default.
		if(attentionDetail != null){
			// A null or empty image URL skips the loader call.
			if(attentionDetail.getFwzdp()!= null && !"".equals(attentionDetail.getFwzdp())){
				imgLoader.DisplayImage(attentionDetail.getFwzdp(), iv_logo);
			}
			// If the logo's drawable has the same constant state as the null_img resource, it is
			// replaced with service_station_logo. This check runs whether or not DisplayImage was
			// called.
			if(iv_logo.getDrawable().getConstantState().equals(getResources().getDrawable(R.drawable.null_img).getConstantState())){
				iv_logo.setImageResource(R.drawable.service_station_logo);
			}
			//设置标题栏
			tv_name.setText(attentionDetail.getFwzcode()+"服务站");
			//设置负责人姓名
			tv_people_name.setText(attentionDetail.getNick());
			//设置开业日期
			tv_date.setText(attentionDetail.getOpeningtime());
			//设置关注数
			tv_num.setText(attentionDetail.getFocuscount());
			//设置服务站地址
			tv_addr.setText(attentionDetail.getFwzaddr());
			//设置联系电话
			tv_tel.setText(attentionDetail.getTel());
		
		}
	}
	
	/**
	 * Callback for the HTTP requests started here. GET_FWZ_PRODUCTS and GET_FWZ_SERVICES fill the two
	 * lists, and FOCUS_FWZ leads to the followed-station page.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpResult.GET_FWZ_PRODUCTS://获取服务站特价商品
				// The array is replaced on every response, so each delivery fully replaces the
				// previous list.
				fwzProducts = fwzProductBean.getProducts();
				// A null or zero-length array shows the "暂无特价商品" notice and hides the list.
				if(fwzProducts != null && fwzProducts.length>0){
					tv_warn.setVisibility(View.GONE);
					list_product.setVisibility(View.VISIBLE);
					// A fresh adapter is bound over the new array instead of reusing the one from
					// findView.
					productAdapter = new ProductAdapter(AttentionRecommendDetailActivity.this,fwzProducts);
					list_product.setAdapter(productAdapter);
					productAdapter.notifyDataSetChanged();
					// Called after the adapter is set, so the helper sees the new rows.
					DateUtil.setListViewHeightBasedOnChildren(list_product);
				}else{
					tv_warn.setVisibility(View.VISIBLE);
					tv_warn.setText("暂无特价商品");
					list_product.setVisibility(View.GONE);
				}
				// This runs in both branches, so the services list is requested after every
				// products response, even an empty one.
				getFwzServices();
				break;
			case HttpResult.GET_FWZ_SERVICES://获取服务站便民信息
				fwzServices =  fwzServicesBean.getServices();
				// Mirrors the products branch, using tv_warn1 and the "暂无便民信息" notice.
				if(fwzServices != null && fwzServices.length>0){
					tv_warn1.setVisibility(View.GONE);
					list_service.setVisibility(View.VISIBLE);
					servicesAdapter = new ServicesAdapter(AttentionRecommendDetailActivity.this,fwzServices);
					list_service.setAdapter(servicesAdapter);
					servicesAdapter.notifyDataSetChanged();
					DateUtil.setListViewHeightBasedOnChildren(list_service);
				}else{
					tv_warn1.setVisibility(View.VISIBLE);
					tv_warn1.setText("暂无便民信息");
					list_service.setVisibility(View.GONE);
				}
				break;
			// Order: update the local row, broadcast ATTENTION_ACTION, hand the station to
			// AttentionDetailActivity through its static field, start it, then finish so Back does
			// not return here.
			case HttpResult.FOCUS_FWZ:
				update();
				sendBroadcast(new Intent(MyAttentionNewActivity.ATTENTION_ACTION));
				AttentionDetailActivity.attentionDetail = attentionDetail;
				startActivity(new Intent(AttentionRecommendDetailActivity.this,AttentionDetailActivity.class));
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
			
			// Dispatches on view id. findView attaches this one listener to the back, menu,
			// location, phone, follow and both tab views.
			switch (v.getId()) {
			case R.id.iv_left1:
				finish();
				break;
			case R.id.iv_right://切换页面
				showPopUp(iv_right);
				break;
			// The chosen tab gets its pressed image and the other gets its selector, and only the
			// matching panel stays visible.
			case R.id.iv_tejia://特价
				iv_tejia.setImageResource(R.drawable.tejia_product_pressed);
				iv_bianming.setImageResource(R.drawable.bianming_product_selector);
				ll_proiduct.setVisibility(View.VISIBLE);
				ll_service.setVisibility(View.GONE);
				break;
			case R.id.iv_bianming://便民
				iv_tejia.setImageResource(R.drawable.tejian_product_selector);
				iv_bianming.setImageResource(R.drawable.bianming_product_pressed);
				ll_proiduct.setVisibility(View.GONE);
				ll_service.setVisibility(View.VISIBLE);
				break;
			case R.id.iv_tel:
				// Dials the number from attentionDetail, not the text shown in tv_tel.
				SdkUtil.skipTel(AttentionRecommendDetailActivity.this, attentionDetail.getTel());
				break;
			case R.id.iv_location://定位
				// Passes the station through the target's static field, set before the start call.
				LocationMapActivity.attentionDetail = attentionDetail;
				startActivity(new Intent(AttentionRecommendDetailActivity.this,LocationMapActivity.class));
				break;
			case R.id.iv_attention:
				focusFwz();//关注服务站
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 获取服务站特价商品
	 */
	private void getFwzProducts() {
		// If the shared flag is false, nothing is sent and a toast asks the user to wait.
		if (HttpResult.status) {
			HttpResult httpResult = new HttpResult(
					AttentionRecommendDetailActivity.this, "正在加载数据");
			httpResult.setHandler(handler);

			// TYPE is set to "RECOMMEND" for both the products and services requests; focusFwz
			// leaves it unchanged.
			HttpResult.TYPE = "RECOMMEND";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("apikey",
					LoginAcvtivity.apikey));
			nameValuePairs.add(new BasicNameValuePair("fwzcode",
					attentionDetail.getFwzcode()));
			// Cleared before sending, so later calls to any of the three request methods show the
			// toast until the flag is true again.
			HttpResult.status = false;
			// Sends the method name "GetFwzProducts" with the apikey and fwzcode pairs. The result
			// comes back to the handler as a message.
			httpResult
					.getHttpResult("GetFwzProducts", nameValuePairs, "getFwzProducts");
		} else {
			Toast.makeText(AttentionRecommendDetailActivity.this, "数据处理中，请稍后!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/*获取服务站便民服务*/
	private void getFwzServices(){
		if (HttpResult.status) {
			HttpResult httpResult = new HttpResult(
					AttentionRecommendDetailActivity.this, "正在获取服务站便民信息");
			httpResult.setHandler(handler);

			HttpResult.TYPE = "RECOMMEND";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("apikey",
					LoginAcvtivity.apikey));
			nameValuePairs.add(new BasicNameValuePair("fwzcode",
					attentionDetail.getFwzcode()));
			HttpResult.status = false;
			httpResult.getHttpResult(
					"GetFwzServices", nameValuePairs,
					"getFwzServices");
		} else {
			Toast.makeText(AttentionRecommendDetailActivity.this, "数据处理中，请稍后!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 关注服务站
	 */
	private void focusFwz() {
		// Same flag check as the list requests. Tapping follow while the flag is false shows the
		// wait toast.
		if (HttpResult.status) {
			HttpResult httpResult = new HttpResult(AttentionRecommendDetailActivity.this, "正在关注服务站");
			httpResult.setHandler(handler);
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("apikey",LoginAcvtivity.apikey));
			nameValuePairs.add(new BasicNameValuePair("fwzcode",attentionDetail.getFwzcode()));
			HttpResult.status = false;
			// A successful reply arrives as FOCUS_FWZ, which updates the database and leaves this
			// screen.
			httpResult.getHttpResult("FocusFwz", nameValuePairs, "focusFwz");
		} else {
			Toast.makeText(AttentionRecommendDetailActivity.this, "数据处理中，请稍后!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 弹出导航菜单，切换到主界面的消息、包裹、关注页
	 * @param v
	 */
	private void showPopUp(View v) {
		// Builds the navigation menu. Each entry sets MainTabActivity.tab before starting it, and
		// that tab value selects which main page opens.
		View view = LayoutInflater.from(this).inflate(R.layout.navigation,
				null);
		// An alpha of 220 out of 255 makes the menu background slightly see-through.
		view.getBackground().setAlpha(220);
		LinearLayout ll_message = (LinearLayout) view
				.findViewById(R.id.ll_message);
		ll_message.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainTabActivity.tab = "message";
				startActivity(new Intent(AttentionRecommendDetailActivity.this,MainTabActivity.class));
				popupWindow.dismiss();
			}
		});
		LinearLayout ll_parcel = (LinearLayout) view
				.findViewById(R.id.ll_parcel);
		ll_parcel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainTabActivity.tab = "parcel";
				startActivity(new Intent(AttentionRecommendDetailActivity.this,MainTabActivity.class));
				popupWindow.dismiss();
			}
		});
		LinearLayout ll_attention = (LinearLayout) view
				.findViewById(R.id.ll_attention);
		ll_attention.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainTabActivity.tab = "attention";
				startActivity(new Intent(AttentionRecommendDetailActivity.this,MainTabActivity.class));
				popupWindow.dismiss();
			}
		});
		// The size scales with the anchor. A 40×40 anchor gives a popup 90 wide (2.25×40) and 120
		// tall (3×40).
		popupWindow = new PopupWindow(view, (int) (2.25 * v.getWidth()),
				3 * v.getHeight());
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// With a non-null background and outside touch enabled, touching outside the popup
		// dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		v.getLocationInWindow(location);
		// The screen coordinates are the ones used to place the popup.
		v.getLocationOnScreen(location);
		// Example: an anchor at screen x=600, y=50 that is 40×40 gives x = 600 − 50 = 550 and y =
		// 50 + 32 = 82, so the popup opens left of and just below the top of the anchor.
		popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
				- (5 * v.getWidth()) / 4, location[1] + (4 * v.getHeight())
				/ 5);
	}

}
