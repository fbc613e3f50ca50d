/*
 * Hosts the parcel screen as three tabs, each running its own activity: parcels awaiting arrival,
 * arrived, and picked up. A cursor image under the labels slides to the chosen tab. The static tab
 * string picks the opening tab, and currentView remembers the cursor's slot so that onTabChanged
 * and the fling handler can animate from it. Horizontal flings step through the tabs and wrap
 * around at either end. A broadcast receiver, registered in onCreate and removed in onDestroy,
 * takes a station code and fetches that station's info through HttpResult; the handler then opens
 * the matching station detail screen.
 */
package com.zenralix.quicke;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.zenralix.quicke.bean.AttentionDetail;
import com.zenralix.quicke.bean.AttentionDetailBean;
import com.zenralix.quicke.http.HttpResult;
import com.zenralix.quicke.view.ExitApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @info 显示包裹详情界面实现
 * */
@SuppressWarnings("deprecation")
public class ParcelActivity extends TabActivity implements
		TabHost.OnTabChangeListener {
	/**
	 * Fling limits in pixels: horizontal travel must exceed 120 and vertical drift must not exceed
	 * 250.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	/**
	 * Tab tags; these are also the values the static tab field is compared with.
	 */
	private static final String DAI_DAOZHAN = "dai_daozhan";
	private static final String YI_DAOZHAN = "yi_daozhan";
	private static final String YI_TIHUO = "yi_tihuo";
	public static final String PARCEL_ACTION = "com.zenralix.PARCEL_ACTION";
	/**
	 * Read only in onCreate, so it must be set before the activity starts. An unknown value opens
	 * the first tab, and an empty one leaves whichever tab TabHost already selected.
	 */
	public static String tab = YI_DAOZHAN;
	private TabHost tabHost;
	private TabWidget tabWidget;
	private ParcelReceiver mParcelReceiver;
	private ImageView cursor;
	/**
	 * Filled by createView, indexed 0 to 2 in tab order.
	 */
	private View[] tabViews = new View[3];
	private TextView[] textViews = new TextView[3];
	private int bmpW;// 游标图片宽度
	/**
	 * Left margin that centres the cursor inside the first third of the screen; set in init.
	 */
	private int offset = 0;
	/**
	 * Slot from 0 to 2 where the cursor now sits, shared by onTabChanged and MyGestureDetector.
	 */
	private int currentView = 0;
	private GestureDetector gestureDetector;
	private AttentionDetail attentionDetail = null;
	View.OnTouchListener gestureListener;
	public static AttentionDetailBean attentionDetailBean = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.parcel);
		// init must run before the tabs are added, because adding the first tab already fires
		// onTabChanged, which uses offset, bmpW and cursor.
		init();
		initTabwidgets();
		initTab();
		registerMessageReceiver();
		gestureDetector = new GestureDetector(new MyGestureDetector());
		gestureListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		};
	}

	public void init() {
		tabHost = getTabHost();
		tabHost.setOnTabChangedListener(this);
		tabWidget = tabHost.getTabWidget();
		tabWidget.setBackgroundColor(Color.TRANSPARENT);
		tabWidget.setBackgroundResource(R.drawable.tab_title_bg);
		cursor = (ImageView) findViewById(R.id.cursor);// 标签
		cursor.setImageResource(R.drawable.tab_img);
		bmpW = (BitmapFactory.decodeResource(getResources(),
				R.drawable.tab_img).getWidth());
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Example: a 720 px wide screen and a 100 px cursor image give offset (240 - 100) / 2 =
		// 70.
		offset = (screenW / 3 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}

	public void initTabwidgets() {
		tabHost.addTab(tabHost
				.newTabSpec(DAI_DAOZHAN)
				.setIndicator(createView(DAI_DAOZHAN))
				.setContent(new Intent(this, WaitDrawInActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec(YI_DAOZHAN)
				.setIndicator(createView(YI_DAOZHAN))
				.setContent(new Intent(this, AlreadyDrawInActivity.class)));
		tabHost.addTab(tabHost
				.newTabSpec(YI_TIHUO)
				.setIndicator(createView(YI_TIHUO))
				.setContent(new Intent(this, AlreadyPickingActivity.class)));
	}

	public View createView(String tag) {
		View view = LayoutInflater.from(this).inflate(R.layout.subtitle_item,
				null);
		TextView textView = (TextView) view
				.findViewById(R.id.textView_subTitle);
		// Records the label and view at the tab's index so onTabChanged can recolour them; an
		// unknown tag returns the view without recording it.
		if (DAI_DAOZHAN.equals(tag)) {
			textView.setText("待到站");
			textViews[0] = textView;
			tabViews[0] = view;
		} else if (YI_DAOZHAN.equals(tag)) {
			textView.setText("已到站");
			textViews[1] = textView;
			tabViews[1] = view;
		} else if (YI_TIHUO.equals(tag)) {
			textView.setText("已提货");
			textViews[2] = textView;
			tabViews[2] = view;
		}
		return view;
	}

	private void initTab() {

		// onTabChanged is called directly so labels and cursor are set even when setCurrentTab
		// targets the tab that is already current and so does not fire the listener.
		if (!"".equals(tab)) {
			onTabChanged(tab);
			int currentTabID = 0;
			if (DAI_DAOZHAN.equals(tab)) {
				currentTabID = 0;
			} else if (YI_DAOZHAN.equals(tab)) {
				currentTabID = 1;
			} else if (YI_TIHUO.equals(tab)) {
				currentTabID = 2;
			}
			tabHost.setCurrentTab(currentTabID);
		}
	}

	@Override
	public void onTabChanged(String tabId) {

		/* 设置滑动动画切换tab文本颜色 */
		int one = offset * 2 + bmpW;
		int two = one * 2;
		Animation animation = null;
		if (DAI_DAOZHAN.equals(tabId)) {
			// When the first tab is added, TabHost selects it before the other two labels exist,
			// so only label 0 can be coloured then.
			if (tabViews[1] != null && tabViews[2] != null) {
				textViews[0].setTextColor(getResources().getColor(
						R.color.list_item_red));
				textViews[1].setTextColor(Color.BLACK);
				textViews[2].setTextColor(Color.BLACK);
			} else
				textViews[0].setTextColor(getResources().getColor(
						R.color.list_item_red));

			// The start point comes from currentView, the slot the cursor left. currentView is
			// then set to the new slot for the next move.
			if (currentView == 1)
				animation = new TranslateAnimation(one, offset, 0, 0);
			else if (currentView == 2) {
				animation = new TranslateAnimation(two, offset, 0, 0);
			} else {
				animation = new TranslateAnimation(offset, 0, 0, 0);
			}
			currentView = 0;
		} else if (YI_DAOZHAN.equals(tabId)) {
			textViews[0].setTextColor(Color.BLACK);
			textViews[1].setTextColor(getResources().getColor(
					R.color.list_item_red));
			textViews[2].setTextColor(Color.BLACK);
			if (currentView == 0)
				animation = new TranslateAnimation(offset, one, 0, 0);
			else {
				animation = new TranslateAnimation(two, one, 0, 0);
			}
			currentView = 1;
		} else if (YI_TIHUO.equals(tabId)) {
			textViews[0].setTextColor(Color.BLACK);
			textViews[1].setTextColor(Color.BLACK);
			textViews[2].setTextColor(getResources().getColor(
					R.color.list_item_red));
			if (currentView == 0) {
				animation = new TranslateAnimation(offset, two, 0, 0);
			} else {
				animation = new TranslateAnimation(one, two, 0, 0);
			}
			currentView = 2;
		}
		// setFillAfter keeps the cursor at its end point after the 300 ms slide instead of
		// snapping back.
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursor.startAnimation(animation);

	}

	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Every touch passes through the detector before normal dispatch. An event it reports as
		// consumed is turned into a cancel, so views below drop the gesture.
		if (gestureDetector.onTouchEvent(ev)) {
			/* 捕捉到滑动手势时，把事件改为取消再继续分派 */
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	private void getFwzInfo(String fwzcode) {
		HttpResult httpResult = new HttpResult(ParcelActivity.this,
				"正在获取该服务站基础信息");
		httpResult.setHandler(handler);
		HttpResult.TYPE = "PARCEL";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("apikey",LoginAcvtivity.apikey));
		params.add(new BasicNameValuePair("fwzcode", fwzcode));
		httpResult.getHttpResult("GetFwzInfo", params, "getFwzInfo");

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// attentionDetailBean must already be filled when GET_FWZ_INFO arrives. An isfocus value
			// of "1" opens the followed-station detail, and anything else opens the recommend
			// detail.
			case HttpResult.GET_FWZ_INFO:
				attentionDetail = attentionDetailBean.getIntro();
				if (attentionDetail == null) {
					Toast.makeText(ParcelActivity.this, "暂无服务站详细信息",
							Toast.LENGTH_SHORT).show();
					break;
				}
				if (attentionDetail.getIsfocus().equals("1")) {
					// The detail screens read the station from their static field, so it is set
					// before startActivity.
					AttentionDetailActivity.attentionDetail = attentionDetail;
					startActivity(new Intent(ParcelActivity.this,
							AttentionDetailActivity.class));

				} else {
					AttentionRecommendDetailActivity.attentionDetail = attentionDetail;
					startActivity(new Intent(ParcelActivity.this,
							AttentionRecommendDetailActivity.class));

				}
			}
		}
	};

	public void registerMessageReceiver() {
		mParcelReceiver = new ParcelReceiver();
		IntentFilter filter = new IntentFilter();
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		// Only PARCEL_ACTION broadcasts reach this receiver, from its registration in onCreate
		// until onDestroy.
		filter.addAction(PARCEL_ACTION);
		registerReceiver(mParcelReceiver, filter);
	}

	public class ParcelReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (PARCEL_ACTION.equals(intent.getAction())) {
				// A missing FWZCODE extra gives null, which is passed on as the fwzcode value.
				String fwzcode = intent.getStringExtra("FWZCODE");
				getFwzInfo(fwzcode);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mParcelReceiver != null)
			unregisterReceiver(mParcelReceiver);
		super.onDestroy();
	}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			int one = offset * 2 + bmpW;
			try {
				Animation animation = null;
				int two = one * 2;
				// Flings drifting more than 250 px vertically move nothing.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					;
				else {
					// Right-to-left travel over 120 px moves to the next tab, wrapping from 2 to
					// 0; left-to-right moves back, wrapping from 0 to 2. Example: a fling from x
					// 500 to x 300 travels 200 px leftward, so from slot 1 the cursor slides from
					// one to two and tab 2 is selected.
					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
						Log.i("TAG", "right");
						if (currentView == 2) {
							currentView = 0;
							animation = new TranslateAnimation(two, offset, 0,
									0);

						} else {
							if (currentView == 0)
								animation = new TranslateAnimation(offset, one,
										0, 0);
							else {
								animation = new TranslateAnimation(one, two, 0,
										0);
							}
							currentView++;
						}
						Log.i("TAG", currentView + "***********************");
						// setCurrentTab also runs onTabChanged, which recolours the labels.
						tabHost.setCurrentTab(currentView);
					} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {
						Log.i("TAG", "left");
						if (currentView == 0) {
							currentView = 2;
							animation = new TranslateAnimation(offset, two, 0,
									0);

						} else {
							if (currentView == 1)
								animation = new TranslateAnimation(one, offset,
										0, 0);
							else {
								animation = new TranslateAnimation(two, one, 0,
										0);
							}
							currentView--;
						}
						tabHost.setCurrentTab(currentView);
					}
					animation.setFillAfter(true);
					animation.setDuration(300);
					cursor.startAnimation(animation);
				}

			} catch (Exception e) {
			}
			// Returning false reports the fling as not consumed, so dispatchTouchEvent does not
			// turn the up event into a cancel.
			return false;
		}
	}
}
