/*
 * Shows a paged image carousel for the pid/cid pair held in the static fields. On create it
 * requests the image list; when GET_IMG_INFO arrives, the handler reads the static imageInfoBean
 * and builds one ViewPager page per image. A background thread then posts a page index every 5
 * seconds through viewHandler, pausing while a finger is down. onDestroy clears isRunning to end
 * that loop. Page changes update the "n/count" label and the caption, and a swipe that stops at
 * either end wraps to the other end.
 */
package com.zenralix.quicke;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zenralix.quicke.adapter.AdvAdapter;
import com.zenralix.quicke.bean.ImageInfo;
import com.zenralix.quicke.bean.ImageInfoBean;
import com.zenralix.quicke.http.HttpResult;
import com.zenralix.quicke.util.ImageLoader;
import com.zenralix.quicke.view.ExitApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ImageBrowseActivity extends Activity
{
	private View heard;
	private ImageView iv_left1;
	private TextView tv_name;
	private ImageView iv_right;
	private TextView	 tv_title;
	private TextView	 tv_page;
	private TextView	 tv_content;
	private ViewPager		theme_pager = null;
	private LinearLayout ll_context;
	/**
	 * Index of the next page the carousel thread posts; whatOption advances it and wraps it to 0.
	 * Manual swipes do not change it, so the carousel resumes from its own count.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	/**
	 * Set false on touch down or move and true on any other touch action; while false, the thread
	 * posts nothing.
	 */
	private volatile boolean isContinue = true;
	/** Cleared in onDestroy to end the carousel thread. */
	private volatile boolean isRunning = true;
	/**
	 * Number of pages, set in initViewPager; used both for the wrap point and for the page label.
	 */
	private int count=0;

	/**
	 * Sent as request parameters from onCreate, so they must be set before this activity starts.
	 */
	public static String pid="";
	public static String cid="";
	
	/**
	 * Read by the handler without a null check, so it must hold the result by the time
	 * GET_IMG_INFO arrives.
	 */
	public  static ImageInfoBean  imageInfoBean=null;
	private ImageInfo[]  	imageInfos=null;

	private PopupWindow popupWindow;
	
	private ImageLoader imgLoader;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		imgLoader = new ImageLoader(this);
		setContentView(R.layout.image_browse);
		findView();
		getImgInfos();
	}

	@Override
	protected void onDestroy() {
		// The loop sees this at its next check; a thread in its 5-second sleep finishes that sleep
		// first.
		isRunning = false;
		super.onDestroy();
	}
	/*=================================获取服务站便民信息================================*/
	private void getImgInfos()
	{
		// While another request holds HttpResult.status false, no list is requested and only a
		// toast appears.
		if (HttpResult.status) {
            HttpResult httpResult = new HttpResult(this, "正在获取服务站便民信息");
            httpResult.setHandler(handler);

            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("apikey", LoginAcvtivity.apikey));
            params.add(new BasicNameValuePair("pid", pid));
            params.add(new BasicNameValuePair("cid", cid));
           
            HttpResult.status = false;
            httpResult.getHttpResult("GetImgInfos", params,
                    "getImgInfos");

        } else
        {
            Toast.makeText(ImageBrowseActivity.this, "数据处理中，请稍后!", Toast.LENGTH_SHORT)
                    .show();
        }
	}
	
	private void findView()
	{
		heard = findViewById(R.id.heard);
		iv_left1 = (ImageView) heard.findViewById(R.id.iv_left1);
		iv_left1.setImageResource(R.drawable.back);
		iv_left1.setOnClickListener(onClickListener);
		tv_name = (TextView) heard.findViewById(R.id.tv_name);
		tv_name.setText(R.string.image_browse_title);
		iv_right = (ImageView) heard.findViewById(R.id.iv_right);
		iv_right.setImageResource(R.drawable.heard_left);
		iv_right.setOnClickListener(onClickListener);
		ll_context = (LinearLayout) findViewById(R.id.ll_context);
		// Alpha 100 out of 255 leaves the caption panel about 39% opaque, so the image shows
		// through.
		ll_context.getBackground().setAlpha(100);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_page = (TextView) findViewById(R.id.tv_page);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}// 监听
	private OnClickListener onClickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.iv_left1:
					finish();
					break;
				case R.id.iv_right:
					showPopUp(iv_right);
					break;
			}
		}
	};
	private void showPopUp(final View showPopUpView) {
		View moreView = LayoutInflater.from(ImageBrowseActivity.this).inflate(R.layout.navigation, null);
	    
		moreView.getBackground().setAlpha(220);
	    
	    LinearLayout ll_message = (LinearLayout) moreView.findViewById(R.id.ll_message);
	    ll_message.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				MainTabActivity.tab="message";
				startActivity(new Intent(ImageBrowseActivity.this,MainTabActivity.class));
				popupWindow.dismiss();
			}
		});
	    LinearLayout ll_parcel = (LinearLayout) moreView.findViewById(R.id.ll_parcel);
	    ll_parcel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				MainTabActivity.tab="parcel";
				startActivity(new Intent(ImageBrowseActivity.this,MainTabActivity.class));
				popupWindow.dismiss();
			}
		});
	    LinearLayout ll_attention = (LinearLayout) moreView.findViewById(R.id.ll_attention);
	    ll_attention.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				MainTabActivity.tab="attention";
				startActivity(new Intent(ImageBrowseActivity.this,MainTabActivity.class));
				popupWindow.dismiss();
			}
		});
	    popupWindow = new PopupWindow(moreView,(int)(2.25*showPopUpView.getWidth()), 3*showPopUpView.getHeight());
	    popupWindow.setFocusable(true);
	    popupWindow.setOutsideTouchable(true);
	    popupWindow.setBackgroundDrawable(new BitmapDrawable());
	    int[] location = new int[2];
	    int x, y;
	    showPopUpView.getLocationInWindow(location);//获取在当前窗口内的绝对坐标
	    showPopUpView.getLocationOnScreen(location);//获取在整个屏幕内的绝对坐标
	    x = location[0]-showPopUpView.getWidth()*5/4;
	    y = location[1]+4*showPopUpView.getHeight()/5;
	    popupWindow.showAtLocation(showPopUpView, Gravity.NO_GRAVITY, x,y);
	}
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what)
			{
				case HttpResult.GET_IMG_INFO:
					imageInfos=imageInfoBean.getImgs();
					// A null or empty list shows a toast and closes the screen. initViewPager
					// therefore always has at least one image, and imageInfos[0] exists.
					if(imageInfos!=null && imageInfos.length>0)
					{
						initViewPager();
					}else
					{
						Toast.makeText(ImageBrowseActivity.this, "没有图片列表！", Toast.LENGTH_SHORT).show();
						finish();
					}				
					break;			
				default:
					break;
			}			
		}
	};
	private void initViewPager()
	{
		theme_pager = (ViewPager) findViewById(R.id.theme_pager);
		List<View> advPics = new ArrayList<View>();	
		
		// Pages are built in array order, so a pager position is also the index into imageInfos in
		// onPageSelected.
		for (ImageInfo imageInfo : imageInfos)
		{
		    ImageView img = new ImageView(this);
		    /*======================图片加载===================*/
		    imgLoader.DisplayImage(imageInfo.getImg(), img);
	        advPics.add(img);
		}
        
        count = advPics.size();
        // The label starts on the first page; four images give "1/4".
        tv_page.setText("1/"+count);
        tv_title.setText(imageInfoBean.getTitle());
        tv_content.setText(imageInfos[0].getText());

		theme_pager.setAdapter(new AdvAdapter(advPics, this,"IMAGE_DETAIL"));
		theme_pager.setOnPageChangeListener(new GuidePageChangeListener());
		// Returning false leaves the swipe to the ViewPager itself; this listener only pauses and
		// resumes the carousel.
		theme_pager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});
		// 自动轮播
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The first message is sent before any sleep, so page 0 is posted at once. With 3
				// pages it then posts 1, then 2, then wraps to 0, with 5 seconds between each.
				while (isRunning) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}

		}).start();
	}
	/**
	 * msg.what carries a page index, not a message type. This handler is created on the main
	 * thread, so setCurrentItem runs there even though the carousel thread sends the messages.
	 */
	private final Handler viewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			theme_pager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};
	private void whatOption() {
		what.incrementAndGet();
		// With count 3, the index goes 0 → 1 → 2 → 3, and 3 is reset to 0.
		if (what.get() > count - 1) {// 如果到了最后一张图,将它设置成0
			what.set(0);
		}
		try {
			// An interrupt only cuts this sleep short; the loop carries on.
			Thread.sleep(1000 * 5);
		} catch (InterruptedException e) {
		}
	}
	private final class GuidePageChangeListener implements OnPageChangeListener {
		boolean isScrolled = false;

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
			// isScrolled becomes true once a swipe settles. An idle state without that
			// at either end, such as a drag that stops at an edge, jumps to the other end.
			case ViewPager.SCROLL_STATE_IDLE:// 什么都没做。
				if (theme_pager.getCurrentItem() == theme_pager.getAdapter()
						.getCount() - 1 && !isScrolled) {
					theme_pager.setCurrentItem(0);
				} else if (theme_pager.getCurrentItem() == 0 && !isScrolled) {
					theme_pager.setCurrentItem(theme_pager.getAdapter()
							.getCount() - 1);
				}
				break;
			case ViewPager.SCROLL_STATE_DRAGGING:// 正在滑动
				// Cleared at each new drag, so each IDLE that follows is judged only by that drag.
				isScrolled = false;
				break;
			case ViewPager.SCROLL_STATE_SETTLING:// 滑动完毕了。
				// Settling means the pager is animating to a page, so the IDLE that follows does
				// not trigger a wrap.
				isScrolled = true;
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// position is zero-based: position 2 of 4 shows "3/4" and the caption of
			// imageInfos[2].
			tv_page.setText((position + 1) + "/" + count);
			tv_content.setText(imageInfos[position].getText());
		}
	};
}
