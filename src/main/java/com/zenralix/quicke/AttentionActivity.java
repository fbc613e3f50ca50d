/*
 * Hosts two tabs, for MyAttentionNewActivity and SiteMapActivity, with a sliding cursor image
 * under the tab bar. init measures the cursor bitmap and the screen width to place the cursor.
 * initTabwidgets then adds the tabs, and each indicator comes from createView, which keeps its
 * view and label in the tabViews and textViews arrays. onTabChanged uses those arrays to colour
 * the selected label red and the other black, and animates the cursor toward the chosen tab. init
 * must run first because the tab host, offset and bmpW it sets are used once tabs are added.
 */
package com.zenralix.quicke;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zenralix.quicke.view.ExitApplication;

/**
 * 我的关注
 */
public class AttentionActivity extends TabActivity implements TabHost.OnTabChangeListener{

	private TabHost tabHost;
	private ImageView cursor; // 照片下面的游标
	private GestureDetector gestureDetector; //滑动方向的侦测
	private int bmpW; // 游标的宽度
	/**
	 * The left margin that centres the cursor within the first half of the screen.
	 */
	private int offset = 0; // 偏移量
	/**
	 * Index of the selected tab, 0 or 1, written by onTabChanged.
	 */
	private int currentView = 0; // 当前view的ID
	/**
	 * Index 0 holds the MY_ATTENTION indicator and index 1 the SITE_MAP one, filled as createView
	 * runs.
	 */
	private View[] tabViews = new View[2];
	private TextView[] textViews = new TextView[2];
	private TabWidget tabWidget;
	
	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.parcel);
		init();
		initTabwidgets();
	}
	
	private static final String MY_ATTENTION = "my_attention";
	private static final String SITE_MAP = "site_map";
	
	public void init(){
		tabHost = getTabHost();
		// The listener is registered before any tab exists, so adding the first tab can already
		// call onTabChanged. The cursor values below must be set by then.
		tabHost.setOnTabChangedListener(this);
		tabWidget = tabHost.getTabWidget();
		tabWidget.setBackgroundColor(Color.TRANSPARENT);
		tabWidget.setBackgroundResource(R.drawable.tab_title_bg);
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(),R.drawable.tab_img_leg).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); // 获取分辨率
		int screenW = dm.widthPixels; // 获取屏幕分辨率宽度
		// This centres the cursor in half the screen. With a 720-pixel screen and a 120-pixel
		// bitmap, offset = (360 - 120) / 2 = 120.
		offset = (screenW / 2 - bmpW) / 2; // 计算偏移量
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix); // 设置动画初始位置
	}
	
	public void initTabwidgets(){
        tabHost.addTab(tabHost.newTabSpec(MY_ATTENTION).setIndicator(createView(MY_ATTENTION))
                .setContent(new Intent(this, MyAttentionNewActivity.class)));
        tabHost.addTab(tabHost.newTabSpec(SITE_MAP).setIndicator(createView(SITE_MAP))
                .setContent(new Intent(this, SiteMapActivity.class)));
    }
	 
	public View createView(String title){
		View view = LayoutInflater.from(this).inflate(R.layout.subtitle_item, null);
		TextView textView = (TextView) view.findViewById(R.id.textView_subTitle);
		// A title other than the two constants gets an indicator with no text, and that indicator
		// is not stored in the arrays.
		if(MY_ATTENTION.equals(title)){
			textView.setText("我的关注");
			textViews[0] = textView;
			tabViews[0]= view;
		} else if(SITE_MAP.equals(title)){
			textView.setText("站点地图");
			// Only the SITE_MAP label gets a starting colour here; the first tab turns red in
			// onTabChanged.
			textView.setTextColor(Color.BLACK);
			textViews[1] = textView;
			tabViews[1] = view;
		}
		
		return view;
	}

	@Override
	public void onTabChanged(String tabId) {
		// The distance between the two tabs' cursor positions, one tab width. In the 720/120
		// example, 120 * 2 + 120 = 360, half the screen.
		int one = offset*2 + bmpW;
		Animation animation = null ;
		if(MY_ATTENTION.equals(tabId)) {
			// When the first tab is added, only tabViews[0] exists, so the second label is left
			// alone.
			if(null != tabViews[1]) {
				textViews[0].setTextColor(getResources().getColor(R.color.list_item_red));
				textViews[1].setTextColor(Color.BLACK);
			} else {
				textViews[0].setTextColor(getResources().getColor(R.color.list_item_red));
			}
			 // TranslateAnimation values are deltas from the matrix position set in init; in the
			 // example the cursor moves from 360 back to 0.
			 animation = new TranslateAnimation(one, 0, 0, 0);
			currentView = 0;
		} else if(SITE_MAP.equals(tabId)) {
			textViews[0].setTextColor(Color.BLACK);
			textViews[1].setTextColor(getResources().getColor(R.color.list_item_red));
			// Starts at offset (120 in the example) and ends at one (360).
			animation = new TranslateAnimation(offset, one, 0, 0);
			currentView = 1;
		}
		// Without fillAfter, the cursor would return to its matrix position when the 300 ms
		// animation ends.
		animation.setFillAfter(true);// true:图片停在动画结束位置
		animation.setDuration(300);
		cursor.startAnimation(animation);
	}

}
