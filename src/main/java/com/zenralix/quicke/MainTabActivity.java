/*
 * Hosts three activity tabs under a header and a left slide-out menu, and runs the in-app update
 * flow. The menu moves only by changing its leftMargin between leftEdge (hidden) and rightEdge
 * (fully open). That happens directly while a finger drags in onTouch, or step by step in
 * ScrollTask after a release or a header tap. Menu items switch to the message tab, open other
 * screens, start the update check or ask to exit. The update reply comes back through handler to
 * compareVersion, a confirmed dialog enqueues a DownloadManager job, and completeReceiver passes
 * the finished file to openApk after a package and signature check. Static fields tab, firstTime
 * and versionBean carry state across instances.
 */
package com.zenralix.quicke;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.zenralix.quicke.bean.VersionBean;
import com.zenralix.quicke.http.HttpResult;
import com.zenralix.quicke.view.ExitApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 主界面：左侧滑动菜单加底部Tab
 */
@SuppressWarnings("deprecation")
public class MainTabActivity extends TabActivity implements View.OnTouchListener,
		TabHost.OnTabChangeListener {

	private View heard;
	private TextView tv_name;// 标题

	/**
	 * Slide-out menu panel; its leftMargin alone decides how much of it is on screen.
	 */
	private LinearLayout menu;
	private LinearLayout content;
	/**
	 * Shared by onTouch and ScrollTask; both write leftMargin and then reapply it with
	 * setLayoutParams.
	 */
	private LinearLayout.LayoutParams menuParams;
	/**
	 * leftMargin when the menu is fully open, flush with the screen's left side.
	 */
	private int rightEdge = 0;
	/**
	 * Pixels of screen width the open menu leaves uncovered; menu width is screenWidth minus this,
	 * and shouldScrollToContent adds it to the drag distance.
	 */
	private int menuPadding = 120;
	private float xDown;// 按下触发的X值
	private float xMove;// 移动触发的X值
	private float xUp;// 抬起触发的X值
	private int screenWidth;// 屏幕宽度
	/**
	 * Negative menu width, the leftMargin that hides the whole menu.
	 */
	private int leftEdge;// 左侧边界
	/**
	 * Set only at the end of ScrollTask, from the sign of its speed; a drag alone does not change
	 * it.
	 */
	private boolean isMenuVisible;// 菜单是否在显示
	/**
	 * In pixels per second, compared with the absolute value from getScrollVelocity.
	 */
	public static final int SNAP_VELOCITY = 200;// 滚动释放的瞬时速度
	/**
	 * Created on the first touch event and recycled on ACTION_UP, so it is null between gestures.
	 */
	private VelocityTracker mVelocityTracker;
	private LinearLayout ll_heard_left;

	private LinearLayout ll_left1,ll_left3, ll_left4, ll_left5, ll_left6;
	private LinearLayout ll_left = null;
	/**
	 * Header toggle state: true means the next header tap opens the menu; scrollToMenu and
	 * scrollToContent keep it in step.
	 */
	private boolean is_out = true;
	private Drawable savedBackground = null;
	public static boolean is_refresh = true;

	private TabHost tabHost;
	private TabWidget mTabWidget;
	/**
	 * Slots 0 message, 1 parcel, 2 attention, filled by createView.
	 */
	private ImageView[] tabViews = new ImageView[4];

	private final static String MESSAGE = "message";
	private final static String PARCEL = "parcel";
	private final static String ATTENTION = "attention";

    /**
     * Time in ms of the last back press that showed the exit hint; starting at 0 makes the first
     * press always show it.
     */
    public static long firstTime=0;
    /**
     * Tag of the tab for initTab to select; an empty string keeps the tab host's default.
     */
    public static String tab="";

	// 网络任务处理Handler
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpResult.SOFT_UPDATE:// 软件更新版本判断
				compareVersion();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Registers this activity so ExitApplication.exit() can close it together with the others.
        ExitApplication.getInstance().addActivity(this);

		// The layout must be set before initValues looks up its views, and initValues must precede
		// initTab, whose onTabChanged call writes to tv_name.
		setContentView(R.layout.main_tab_activity);

		// 初始化一些属性
		initValues();

        // 初始化底部tab
        init();
        // 添加各个Tab
        initTabwidgets();
        //初始化默认选中的Tab
        initTab();

		// 注册下载完成广播
		IntentFilter filter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Paired with unregisterReceiver in onDestroy; both must stay in these two lifecycle
		// methods.
		registerReceiver(completeReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(completeReceiver);
		super.onDestroy();
	}

    // 初始化底部tab
    public void init() {
        tabHost = getTabHost();
        // Set before any tab exists; the message branch of onTabChanged copes with tabViews[1] and
        // [2] still being null.
        tabHost.setOnTabChangedListener(this);
        tabHost.getTabWidget().setBackgroundColor(Color.TRANSPARENT);

        mTabWidget = tabHost.getTabWidget();
    }

    // 添加布局到各个TabHost中
    public void initTabwidgets() {
        // The order of these addTab calls fixes the indexes initTab passes to setCurrentTab:
        // message 0, parcel 1, attention 2.
        tabHost.addTab(tabHost.newTabSpec(MESSAGE)
                .setIndicator(createView(MESSAGE))
                .setContent(new Intent(this, MessageActivity.class)));


        tabHost.addTab(tabHost.newTabSpec(PARCEL)
                .setIndicator(createView(PARCEL))
                .setContent(new Intent(this, ParcelActivity.class)));

        tabHost.addTab(tabHost.newTabSpec(ATTENTION)
                .setIndicator(createView(ATTENTION))
                .setContent(new Intent(this, AttentionActivity.class)));
    }

    /** 创建Tab标签视图View */
    public View createView(String tag) {
        // The tag picks the selector drawable and the tabViews slot; an unknown tag returns a
        // blank ImageView and stores nothing.
        ImageView imageButton = new ImageView(this);
        imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageButton.setAdjustViewBounds(true);
        if (MESSAGE.equals(tag)) {
            imageButton.setImageResource(R.drawable.message_selector);
            tabViews[0] = imageButton;
        } else if (PARCEL.equals(tag)) {
            imageButton.setImageResource(R.drawable.parcel_selector);
            tabViews[1] = imageButton;
        } else if (ATTENTION.equals(tag)) {
            imageButton.setImageResource(R.drawable.attention_selector);
            tabViews[2] = imageButton;
        }
        return imageButton;
    }


    private void initTab() {
        Log.i("TAG", tab+"*************");
        // Does nothing for the empty default; otherwise updates the header and icons through
        // onTabChanged, then selects the tab by index.
        if(!("").equals(tab)) {
            onTabChanged(tab);
            // A non-empty tag that matches none of the three falls through to index 0.
            int currentTabID = 0;
            if(MESSAGE.equals(tab)) {
                currentTabID = 0;
            }else if(PARCEL.equals(tab)) {
                WaitDrawInActivity.type = -1;
                currentTabID = 1;
            }else if(ATTENTION.equals(tab)) {
                currentTabID = 2;
            }

            Log.i("TAG", currentTabID+"*************");
            tabHost.setCurrentTab(currentTabID);
        }
    }
    /** Tab标签切换监听器 */
    @Override
    public void onTabChanged(String tabId) {
        // Each branch sets the header title, shows the pressed icon for the chosen tab and the
        // selector icons for the others.
        if (MESSAGE.equals(tabId)) {
            tv_name.setText(R.string.message_title);
            // Only tabViews[0] is updated while the other two slots are still null, as happens
            // while tabs are still being added.
            if (tabViews[1] != null && tabViews[2] != null) {
                tabViews[0].setImageResource(R.drawable.message_pressed);
                tabViews[1].setImageResource(R.drawable.parcel_selector);
                tabViews[2].setImageResource(R.drawable.attention_selector);
            } else {
                tabViews[0].setImageResource(R.drawable.message_pressed);
            }
            // is_refresh is set for the message and parcel tabs but left unchanged for attention.
            is_refresh = true;
        } else if (PARCEL.equals(tabId)) {
            tv_name.setText(R.string.parcel_title);
            tabViews[0].setImageResource(R.drawable.message_selector);
            tabViews[1].setImageResource(R.drawable.parcel_pressed);
            tabViews[2].setImageResource(R.drawable.attention_selector);
            is_refresh = true;

        } else if (ATTENTION.equals(tabId)) {
        		tv_name.setText(R.string.attention_title);
            tabViews[0].setImageResource(R.drawable.message_selector);
            tabViews[1].setImageResource(R.drawable.parcel_selector);
            tabViews[2].setImageResource(R.drawable.attention_pressed);
        }
    }

	/**
	 * 初始化各个属性
	 */
	private void initValues() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Display width in pixels drives the menu width, leftEdge and both shouldScroll
		// thresholds.
		screenWidth = wm.getDefaultDisplay().getWidth();
		int screenHeight = wm.getDefaultDisplay().getHeight();
		content = (LinearLayout) findViewById(R.id.content);
		// Both panels route touches to onTouch, so a drag on either one moves the menu.
		content.setOnTouchListener(this);
		menu = (LinearLayout) findViewById(R.id.menu);
		menu.setOnTouchListener(this);
		menuParams = (LinearLayout.LayoutParams) menu.getLayoutParams();
		// e.g. a 720 px screen gives a 600 px menu and leftEdge -600, and the menu starts hidden
		// at that margin.
		menuParams.width = screenWidth - menuPadding;
		menuParams.height = screenHeight;
		leftEdge = -menuParams.width;
		menuParams.leftMargin = leftEdge;
		// Content is fixed at full screen width, independent of the menu's margin.
		content.getLayoutParams().width = screenWidth;

		ll_left1 = (LinearLayout) findViewById(R.id.ll_left1);
		ll_left1.setOnClickListener(onClickListener);
		ll_left3 = (LinearLayout) findViewById(R.id.ll_left3);
		ll_left3.setOnClickListener(onClickListener);
		ll_left4 = (LinearLayout) findViewById(R.id.ll_left4);
		ll_left4.setOnClickListener(onClickListener);
		ll_left5 = (LinearLayout) findViewById(R.id.ll_left5);
		ll_left5.setOnClickListener(onClickListener);
		ll_left6 = (LinearLayout) findViewById(R.id.ll_left6);
		ll_left6.setOnClickListener(onClickListener);

		heard = findViewById(R.id.heard);
		tv_name = (TextView) heard.findViewById(R.id.tv_name);
		// Initial title; onTabChanged replaces it whenever a tab is selected.
		tv_name.setText(R.string.attention_title);
		ll_heard_left = (LinearLayout) heard.findViewById(R.id.ll_heard_left);
		ll_heard_left.setOnClickListener(onClickListener);
	}

	/**
	 * Every menu item except the header toggle unhighlights ll_left, saves the new item's
	 * background, paints it with menu_check and records it as ll_left.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_heard_left:// 头部左侧菜单
				// is_out is also set inside scrollToMenu and scrollToContent, so these assignments
				// repeat theirs.
				if (is_out) {
					scrollToMenu();
					is_out = false;
				} else {
					scrollToContent();
					is_out = true;
				}
				break;
			case R.id.ll_left1:// 消息
                // Closes the menu, then switches to the message tab through the static tab field.
                scrollToContent();
                is_out = true;
                tab = MESSAGE;
                initTab();
                // The previously highlighted item gets its saved background back before the new
                // item is highlighted. savedBackground holds the background that ll_left had before
                // it was highlighted.
                if (ll_left != null)
                    ll_left.setBackgroundDrawable(savedBackground);
                savedBackground = ll_left1.getBackground();
                ll_left1.setBackgroundColor(getResources().getColor(
                        R.color.menu_check));
                ll_left = ll_left1;
			    break;
			case R.id.ll_left3:// 绑定手机
				startActivity(new Intent(MainTabActivity.this,
							BandingPhoneActivity.class));
				if (ll_left != null)
					ll_left.setBackgroundDrawable(savedBackground);
				savedBackground = ll_left3.getBackground();
				ll_left3.setBackgroundColor(getResources().getColor(
						R.color.menu_check));
				ll_left = ll_left3;
				break;
			case R.id.ll_left4:// 版本更新
				if (ll_left != null)
					ll_left.setBackgroundDrawable(savedBackground);
				savedBackground = ll_left4.getBackground();
				ll_left4.setBackgroundColor(getResources().getColor(
						R.color.menu_check));
				ll_left = ll_left4;
				// The highlight is applied before the request, so it stays even when softUpdate
				// only shows the busy toast.
				softUpdate();
				break;
			case R.id.ll_left5:// 切换用户
				LoginAcvtivity.type = 1;
				startActivity(new Intent(MainTabActivity.this,
						LoginAcvtivity.class));
				if (ll_left != null)
					ll_left.setBackgroundDrawable(savedBackground);
				savedBackground = ll_left5.getBackground();
				ll_left5.setBackgroundColor(getResources().getColor(
						R.color.menu_check));
				ll_left = ll_left5;
				break;
			case R.id.ll_left6:// 退出系统
				if (ll_left != null)
					ll_left.setBackgroundDrawable(savedBackground);
				savedBackground = ll_left6.getBackground();
				ll_left6.setBackgroundColor(getResources().getColor(
						R.color.menu_check));
				ll_left = ll_left6;
				// Exit happens only if the dialog's confirm button is pressed.
				showDialog("是否退出系统？","EXIT");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 版本更新
	 */
	private void softUpdate() {
		// HttpResult.status works as a shared busy flag: false means a request is in progress, and
		// a tap then only shows a toast.
		if (HttpResult.status) {
			HttpResult httpResult = new HttpResult(this, "获取系统版本");
			httpResult.setHandler(handler);
			HttpResult.TYPE = "MAIN";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// os is fixed at 1, and version is this package's versionName, which may be null.
			params.add(new BasicNameValuePair("os", "1"));
			params.add(new BasicNameValuePair("version", getVersionName()));
			// Cleared before sending, which blocks further calls here until status is set true
			// again.
			HttpResult.status = false;
			httpResult.getHttpResult("SoftUpdate", params, "softUpdate");
		} else {
			Toast.makeText(this, "数据处理中，请稍后!", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Static, so it outlives this instance; this class only reads it, in compareVersion and in the
	 * update dialog.
	 */
	public  static VersionBean versionBean=null;
	/**
	 * 比较版本是否是最新版本
	 */
	public void compareVersion() {
		try {

			// A null bean or one not marked success counts as up to date.
			if (versionBean!=null&&versionBean.isSuccess()) {
				showDialog("发现有新版本，是否更新?","CHECK_UPDATE");
			} else {
				Toast.makeText(this, "当前已是最新版本", Toast.LENGTH_SHORT)
						.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * DownloadManager id of the latest enqueued update, matched against completion broadcasts.
	 */
	private long id;

	@SuppressLint("NewApi")
	public void download(String fileUrl) {
		DownloadManager downloadManager = (DownloadManager) this
				.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(fileUrl);
		DownloadManager.Request request = new DownloadManager.Request(
				uri);
		// 设置允许使用的网络类型，这里是移动网络和wifi都可以
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
				| DownloadManager.Request.NETWORK_WIFI);
		// Hidden from the system Downloads list; the file goes to the root of this app's external
		// files directory as hangdl.apk.
		request.setVisibleInDownloadsUi(false);
		request.setDestinationInExternalFilesDir(this, null,
				"hangdl.apk");
		id = downloadManager.enqueue(request);
		// This broadcast carries no EXTRA_DOWNLOAD_ID, so the receiver reads the default 0 for it.
		Intent intent = new Intent(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		sendBroadcast(intent);
	}

	private BroadcastReceiver completeReceiver = new BroadcastReceiver() {

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

				long id_temp = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				// Completions of other downloads are skipped by matching against the stored id.
				if (id == id_temp) {
					DownloadManager.Query query = new DownloadManager.Query();
					// 按下载任务的id查询
					query.setFilterById(id_temp);
					DownloadManager downloadManager = (DownloadManager) context
							.getSystemService(DOWNLOAD_SERVICE);
					// Filtered by a single id, so at most one row is read.
					Cursor cursor = downloadManager.query(query);
					// 获取下载任务的数量
					int count = cursor.getCount();
					int columnIndex = cursor
							.getColumnIndex(DownloadManager.COLUMN_STATUS);
					try {
						// An empty cursor, or a status other than STATUS_SUCCESSFUL, leaves
						// nothing to install.
						if (cursor.moveToFirst()) {
							int status = cursor.getInt(columnIndex);
							if (DownloadManager.STATUS_SUCCESSFUL == status) {
								// local_filename is the DownloadManager column holding the file's
								// path on disk.
								String path = cursor.getString(cursor
										.getColumnIndex("local_filename"));
								openApk(path);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Placed after the try block, so the cursor is closed even when reading a
					// column throws.
					cursor.close();
				}
			}
		}
	};

	/**
	 * 获取版本名字
	 */
	public String getVersionName() {
		// Stays null if the package lookup fails, and that null is then what softUpdate sends.
		String versionName = null;
		PackageManager packageManager = this.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					this.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 执行更新
	 */
	public void openApk(String path) {
		// Nothing is launched for a null path or for a file that fails isSignedLikeThisApp.
		if (path == null || !isSignedLikeThisApp(path)) {
			Log.e("path", "--->" + path + " signature mismatch");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Log.e("path", "--->" + path);
		// The package-archive MIME type routes this file to the system package installer.
		intent.setDataAndType(Uri.fromFile(new File(path)),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 校验安装包的包名和签名与当前应用一致
	 */
	private boolean isSignedLikeThisApp(String path) {
		PackageManager packageManager = getPackageManager();
		// GET_SIGNATURES makes the archive's signatures readable; null info means the file could
		// not be parsed as a package.
		PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(path,
				PackageManager.GET_SIGNATURES);
		// Rejected unless the archive has signatures and the same package name as this app.
		if (archiveInfo == null || archiveInfo.signatures == null
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = packageManager.getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the two signature arrays element by element in order, so they
			// must match in count and order.
			return installedInfo.signatures != null
					&& Arrays.equals(installedInfo.signatures,
							archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

	private void showDialog(final String content, final String type) {
		// setContentView is called on the window after show(), so the custom layout replaces the
		// content AlertDialog creates on showing.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_warn);
		TextView tv_info = (TextView) window.findViewById(R.id.tv_info);
		tv_info.setText(content);
		Button btn_sender = (Button) window.findViewById(R.id.btn_sender);
		btn_sender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the type EXIT closes the app; any other type downloads the file URL from
				// versionBean.
				if(type.equals("EXIT")) {
					ExitApplication.getInstance().exit();
				}else {
					download(versionBean.getFile().getUrl());
				}
				// Either way, the dialog closes after the action.
				dlg.cancel();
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

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event, including ACTION_DOWN, feeds the tracker, so the release velocity covers
		// the whole drag.
		createVelocityTracker(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDown = event.getRawX();
			Log.i("TAG", xDown + "**********ACTION_DOWN****");
			break;
		case MotionEvent.ACTION_MOVE:
			xMove = event.getRawX();
			// Positive when dragging right.
			int distanceX = (int) (xMove - xDown);
			// An open menu starts at margin 0, so the drag offset is the margin itself; a hidden
			// menu starts from leftEdge.
			if (isMenuVisible) {
				menuParams.leftMargin = distanceX;
			} else {
				menuParams.leftMargin = leftEdge + distanceX;
			}
			// Clamped to [leftEdge, rightEdge]; e.g. with leftEdge -600, a 700 px right drag on a
			// hidden menu gives 100 and is cut to 0.
			if (menuParams.leftMargin < leftEdge) {
				menuParams.leftMargin = leftEdge;
			} else if (menuParams.leftMargin > rightEdge) {
				menuParams.leftMargin = rightEdge;
			}
			menu.setLayoutParams(menuParams);
			break;
		case MotionEvent.ACTION_UP:
			xUp = event.getRawX();
			Log.i("TAG", xUp + "**********ACTION_UP****");
			// A release that moved right on a hidden menu, or left on an open one, is settled by
			// distance or speed. Any other release leaves the menu where the drag put it.
			if (wantToShowMenu()) {
				if (shouldScrollToMenu()) {
					scrollToMenu();
				} else {
					scrollToContent();
				}
			} else if (wantToShowContent()) {
				if (shouldScrollToContent()) {
					scrollToContent();
				} else {
					scrollToMenu();
				}
			}
			// Recycled here so the next gesture starts with a fresh tracker.
			recycleVelocityTracker();
			break;

		default:
			break;
		}
		// Returning true consumes every touch on the menu and content panels.
		return true;
	}

	/**
	 * 判断是否应该滚动将菜单展示出来。如果手指移动距离大于屏幕的1/2，或者手指移动速度大于SNAP_VELOCITY
	 * ，就认为应该滚动将菜单展示出来。
	 */
	private boolean shouldScrollToMenu() {
		// e.g. on a 720 px screen, a slow 200 px drag gives 200 > 360 false, so the menu snaps
		// back hidden; a 400 px drag opens it.
		return xUp - xDown > screenWidth / 2 || getScrollVelocity() > SNAP_VELOCITY;
	}

	/**
	 * 判断是否应该滚动将内容展示出来。如果手指移动距离加上menuPadding大于屏幕的1/2
	 * ，或者手指移动速度大于SNAP_VELOCITY，就认为应该滚动将内容展示出来。
	 */
	private boolean shouldScrollToContent() {
		// e.g. on a 720 px screen, a 250 px left drag gives 250 + 120 = 370 > 360, so the menu
		// closes.
		return xDown - xUp + menuPadding > screenWidth / 2
				|| getScrollVelocity() > SNAP_VELOCITY;
	}

	/**
	 * 判断当前手势是否想显示菜单。
	 */
	private boolean wantToShowMenu() {
		return xUp - xDown > 0 && !isMenuVisible;
	}

	/**
	 * 判断当前手势是否想显示内容。
	 */
	private boolean wantToShowContent() {
		return xUp - xDown < 0 && isMenuVisible;
	}

	/**
	 * 将屏幕滚动到菜单界面，滚动速度设定为30.
	 */
	private void scrollToMenu() {
		// is_out follows the header toggle, so the next header tap reverses this scroll.
		is_out = false;
		// Positive steps grow leftMargin toward rightEdge.
		new ScrollTask().execute(30);
	}

	/**
	 * 将屏幕滚动到内容界面，滚动速度设定为-30.
	 */
	private void scrollToContent() {
		is_out = true;
		new ScrollTask().execute(-30);
	}

	/**
	 * 创建VelocityTracker对象，并将触摸内容者界面的滑动事件加入到VelocityTracker当中。
	 */
	private void createVelocityTracker(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
	}

	/**
	 * 获取手指在内容界面滑动的速度。
	 * 
	 * @return 滑动速度，以每秒钟移动了多少像素值为单位。
	 */
	private int getScrollVelocity() {
		// Units of 1000 ms give pixels per second; the sign is dropped so left and right swipes
		// compare alike with SNAP_VELOCITY.
		mVelocityTracker.computeCurrentVelocity(1000);
		int velocity = (int) mVelocityTracker.getXVelocity();
		return Math.abs(velocity);
	}

	/**
	 * 回收VelocityTracker对象。
	 */
	private void recycleVelocityTracker() {
		// Must come after getScrollVelocity in ACTION_UP; the null tracker is rebuilt by
		// createVelocityTracker on the next event.
		mVelocityTracker.recycle();
		mVelocityTracker = null;
	}

	/**
	 * 异步任务，不断更新leftMargin的值，从而实现菜单的滚动效果。
	 *
	 */
	class ScrollTask extends AsyncTask<Integer, Integer, Integer> {

		/**
		 * Starts from the margin at launch and steps by speed[0] every 20 ms until it passes an
		 * edge, then clamps to that edge. e.g. from -600 at +30 it publishes -570 through 0 and
		 * returns 0 after 21 steps.
		 */
		@Override
		protected Integer doInBackground(Integer... speed) {
			int leftMargin = menuParams.leftMargin;
			// 根据传入的速度来滚动界面，当滚动到达左边界或右边界时，跳出循环。
			while (true) {
				leftMargin = leftMargin + speed[0];
				if (leftMargin > rightEdge) {
					leftMargin = rightEdge;
					break;
				}
				if (leftMargin < leftEdge) {
					leftMargin = leftEdge;
					break;
				}
				publishProgress(leftMargin);
				// 为了要有滚动效果产生，每次循环使线程睡眠20毫秒，这样肉眼才能够看到滚动动画。
				sleep(20);
			}
			// Visibility follows the scroll direction, not where the menu started.
			if (speed[0] > 0) {
				isMenuVisible = true;
			} else {
				isMenuVisible = false;
			}
			return leftMargin;
		}

		/**
		 * Runs on the UI thread, so each step's layout change is applied there.
		 */
		@Override
		protected void onProgressUpdate(Integer... leftMargin) {
			menuParams.leftMargin = leftMargin[0];
			menu.setLayoutParams(menuParams);
		}

		@Override
		protected void onPostExecute(Integer leftMargin) {
			// Applies the clamped edge value, which doInBackground never publishes.
			menuParams.leftMargin = leftMargin;
			menu.setLayoutParams(menuParams);
		}
	}

	/**
	 * 使当前线程睡眠指定的毫秒数。
	 * 
	 * @param millis
	 *            指定当前线程睡眠多久，以毫秒为单位
	 */
	private void sleep(long millis) {
		try {
			// An interruption is only logged, so the scroll loop goes on with its next step.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
    /**
     * 监听手持设备的按键
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.e("----", "getKeyCode");
        // Only back-key presses are checked; releases and other keys go straight to the default
        // dispatch.
        if((event.getKeyCode() == KeyEvent.KEYCODE_BACK)  && event.getAction() == KeyEvent.ACTION_DOWN){
            long secondTime = System.currentTimeMillis();
            // e.g. with presses 500 ms apart, the second finds 500 ≤ 800 and exits; with presses
            // 1000 ms apart, each shows the hint again.
            if(secondTime-firstTime>800){
                //既然判断了，证明是两次操作中的第一次按下
                Toast.makeText(this,"再按一次退出程序...",Toast.LENGTH_SHORT).show();
                firstTime = secondTime;
                // Consumed, so this first press does not close the activity.
                return true;
            }else{
                // After exit, the event still reaches super.dispatchKeyEvent.
                ExitApplication.getInstance().exit();
            }
        }
        return super.dispatchKeyEvent(event);
    }
}
