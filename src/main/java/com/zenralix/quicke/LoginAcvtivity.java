/*
 * Handles phone-number sign-in: a number with a stored API key logs in directly, and any other
 * number must request an SMS code and register with it. Clicks validate the number and start
 * HttpResult requests. Replies come back as messages to the shared handler, which saves the key to
 * the local t_user table and opens MainTabActivity. At start-up it also asks the server for a
 * newer version. If the user accepts, it downloads the package, checks its signature against the
 * installed app and hands it to the system installer.
 */
package com.zenralix.quicke;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.zenralix.quicke.bean.InfoBean;
import com.zenralix.quicke.bean.UserBean;
import com.zenralix.quicke.bean.VersionBean;
import com.zenralix.quicke.db.DBManager;
import com.zenralix.quicke.http.HttpResult;
import com.zenralix.quicke.util.DateUtil;
import com.zenralix.quicke.util.SdkUtil;
import com.zenralix.quicke.view.ExitApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 登陆
 */
public class LoginAcvtivity extends Activity {

	/** 标记 */
	public static int type = 0;
	/** 手机号 */
	public static String tel = "";
	/** apikey */
	public static String apikey = "";
	/** UserBean */
	public static UserBean userBean = null;
	/** InfoBean */
	public static InfoBean infoBean = null;
	/** 消息标记 */
	private static final int MSG = 100000;
	/** 倒计时分钟 */
	private int minute = 0;
	/** 倒计时秒数 */
	private int second = 60;
	/** 手机号编辑框 */
	private EditText et_tel;
	/** 验证码布局 */
	private LinearLayout ll_code;
	/** 验证码编辑框 */
	private EditText et_code;
	/** 点击提示信息 */
	private TextView tv_click;
	/** 获取验证码按钮 */
	private TextView tv_btn_code;
	/** 登陆按钮 */
	private Button btn_login;
	/** 验证码 */
	private String code = "";
	/** id */
	private long id;
	/** versionBean */
	public static VersionBean versionBean = null;
	/** db */
	private DBManager dbManager;
	/** handler */
	private Handler handler = new Handler() {
		// All request replies and countdown ticks arrive here on the main thread, so UI changes
		// are safe. Replies are read from the static beans (userBean, versionBean), which must
		// already be filled when the matching message arrives.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpResult.LOGIN:
				// A rejected login reveals the code field so the next click on the login button
				// goes through register() instead.
				if (userBean.isSuccess()) {
					apikey = userBean.getApikey();
					update();
					startActivity(new Intent(LoginAcvtivity.this, MainTabActivity.class));
				} else {
					ll_code.setVisibility(View.VISIBLE);
				}
				break;
			case HttpResult.REGISTER:// 注册
				// After code registration the key is saved through clear(), which either resets
				// local data for a new number or updates the existing row.
				apikey = userBean.getApikey();
				clear();
				startActivity(new Intent(LoginAcvtivity.this, MainTabActivity.class));
				break;
			case HttpResult.GET_CODE:
				// Swaps the code button for the countdown label and starts the first tick at once.
				tv_click.setVisibility(View.VISIBLE);
				tv_btn_code.setVisibility(View.GONE);
				handler.sendEmptyMessage(MSG);
				break;
			case HttpResult.SOFT_UPDATE:
				// The dialog appears only when the update reply was parsed and marked successful.
				if(versionBean != null && versionBean.isSuccess() ){
					showDialog(versionBean.getFile().getDes());
				}
				break;
			case MSG:
				// Counts down from minute 0, second 60. The first tick shows 0 min 59 s, and later
				// ticks follow one second apart. When the label reads 1 s, the next tick takes the
				// final branch: it resets to 0/60, hides the label and shows the button again, so
				// the countdown lasts about 59 seconds.
				if (second > 1) {
					second--;
					tv_click.setText("剩余" + minute + "分" + second + "秒");
				} else if (minute > 0) {
					// Borrows a minute when seconds run out; with minute starting at 0 this branch
					// only runs if minute is set higher elsewhere.
					minute--;
					second = 59;
					tv_click.setText("剩余" + minute + "分" + second + "秒");
				} else {
					minute = 0;
					second = 60;
					tv_click.setVisibility(View.GONE);
					tv_btn_code.setVisibility(View.VISIBLE);
					// Returns before rescheduling, so the chain of delayed ticks ends here.
					handler.removeMessages(MSG);
					return;
				}
				handler.sendEmptyMessageDelayed(MSG, 1000);
				break;
			}
		};
	};
	/** Button点击事件 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		// Both buttons share this listener and re-read the phone field on each click, so the
		// static tel always holds the latest input.
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_btn_code:// 获取验证码
				tel = et_tel.getText().toString();
				if (tel.equals("")) {
					Toast.makeText(LoginAcvtivity.this, "请输入手机号！", Toast.LENGTH_SHORT).show();
				} else if (!DateUtil.isMobileNum(tel)) {
					Toast.makeText(LoginAcvtivity.this, "输入为非手机号，请重新输入！", Toast.LENGTH_SHORT).show();
				} else {
					getCode();
				}
				break;
			case R.id.btn_login0:// 登陆
				tel = et_tel.getText().toString();
				if (tel.equals("")) {
					Toast.makeText(LoginAcvtivity.this, "请输入手机号！", Toast.LENGTH_SHORT).show();
				} else if (!DateUtil.isMobileNum(tel)) {
					Toast.makeText(LoginAcvtivity.this, "输入为非手机号，请重新输入！", Toast.LENGTH_SHORT).show();
				} else {
					// The local key for the typed number decides the path: no key, or a failed
					// previous login, means code registration; otherwise a key login.
					apikey = query();
					if(DateUtil.isEmpty(apikey)|| (userBean != null && !userBean.isSuccess())){
						ll_code.setVisibility(View.VISIBLE);
						// The code field is shown first, so an empty code on the first click only
						// reveals the field and asks for input.
						code = et_code.getText().toString();
						if (code.equals("")) {
							Toast.makeText(LoginAcvtivity.this, "请输入验证码！", Toast.LENGTH_SHORT).show();
						} else {
							register();
						}
					}else{
						// Without a network the app still opens the main screen in offline mode,
						// recording that in SiteMapActivity.isNet, and no login request is sent.
						if (SdkUtil.isNetworkConnected(LoginAcvtivity.this)) {
							SiteMapActivity.isNet = true;
							login();
						}else{
							SiteMapActivity.isNet = false;
							Toast.makeText(LoginAcvtivity.this, "网络未连接！", Toast.LENGTH_LONG).show();
							startActivity(new Intent(LoginAcvtivity.this, MainTabActivity.class));
						}						
					}
					
				}
				break;
			}
		}
	};

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with ExitApplication so the app-wide exit can close this screen.
		ExitApplication.getInstance().addActivity(this);
		dbManager = new DBManager(this);
		setContentView(R.layout.login);
		// Views must be bound before initView() and the listeners use them.
		findView();
		initView();
		init();
		// The receiver is registered before softUpdate() can lead to a download, so the completion
		// broadcast is not missed; onDestroy() unregisters it.
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(completeReceiver, filter);
		if (SdkUtil.isNetworkConnected(LoginAcvtivity.this)) {
			softUpdate();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(completeReceiver);
		super.onDestroy();
	}

	/**
	 * 查询控件并设置监听
	 */
	private void findView() {
		et_tel = (EditText) findViewById(R.id.et_tel);
		ll_code = (LinearLayout) findViewById(R.id.ll_code);
		et_code = (EditText) findViewById(R.id.et_code);
		tv_click = (TextView) findViewById(R.id.tv_click);
		tv_click.setVisibility(View.GONE);
		tv_btn_code = (TextView) findViewById(R.id.tv_btn_code);
		tv_btn_code.setOnClickListener(onClickListener);
		btn_login = (Button) findViewById(R.id.btn_login0);
		btn_login.setOnClickListener(onClickListener);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// A non-zero static type forces a fresh sign-in: the phone field is blank and the code
		// field visible.
		if (type != 0) {
			ll_code.setVisibility(View.VISIBLE);
			et_tel.setText("");
		} else {
			// A saved number hides the code field, because that number can use its stored key.
			String tel = getCount();
			if (DateUtil.isEmpty(tel)) {
				ll_code.setVisibility(View.VISIBLE);
			} else {
				ll_code.setVisibility(View.GONE);
				et_tel.setText(tel);
			}
		}
	}

	/**
	 * 查询登陆信息
	 * 
	 * @return 返回apikey;
	 */
	private String query() {
		// Walks every row for the number and returns the first non-empty key. It returns null when
		// there is no row, no such key or any exception, and callers test the result with
		// DateUtil.isEmpty.
		String sql = "SELECT * FROM t_user where tel = ?";
		Cursor cursor = null;
		try {
			cursor = dbManager.query(sql, new String[] { tel });
			if (cursor != null && cursor.moveToFirst()) {
				do {
					String apikey = cursor.getString(cursor.getColumnIndex("apikey"));
					if (!"".equals(apikey)) {
						return apikey;
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * 查询已保存的手机号
	 * 
	 * @return 返回手机号;
	 */
	private String getCount() {
		// Reads only the first row of t_user; an empty table or an error gives null.
		String strTel = null;
		String sql = "SELECT * FROM t_user";
		Cursor cursor = null;
		try {
			cursor = dbManager.query(sql, null);
			if (cursor != null && cursor.moveToFirst()) {
				strTel = cursor.getString(cursor.getColumnIndex("tel"));
				return strTel;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return strTel;
	}

	/**
	 * 保存登陆信息
	 */
	private void add() {
		// Inserts a new row from the static tel and apikey, which must be set before the call.
		ContentValues value = new ContentValues();
		value.put("tel", tel);
		value.put("apikey", apikey);
		dbManager.insert("t_user", value);
	}

	/**
	 * 修改登陆信息
	 * 
	 */
	private void update() {
		// Touches only rows whose tel matches the current number; if none exists, nothing is
		// written.
		ContentValues value = new ContentValues();
		value.put("apikey", apikey);
		dbManager.update("t_user", value, "tel = ?", new String[] { tel });
	}
	
	/**
	 * 清空消息记录
	 */
	private void clear() {
		// On the first registration of a number, stored messages, recommendations and users are
		// wiped before the new user row is added. The static apikey has already been set from the
		// reply, so add() and update() store the server's key.
		String apikey = query();
		if(DateUtil.isEmpty(apikey)){// 第一次进入
			dbManager.delete("t_message", null, null);
			dbManager.delete("t_recommend", null, null);
			dbManager.delete("t_user", null, null);
			add();
		}else{
			update();
		}		
	}

	/**
	 * 登陆
	 */
	private void login() {
		// The shared HttpResult.status flag allows one request at a time. It is cleared just
		// before sending, and until it is true again every request method here only shows a wait
		// toast.
		if (HttpResult.status) {
			HttpResult httpResult = new HttpResult(this, "正在登陆");
			httpResult.setHandler(handler);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", tel));
			params.add(new BasicNameValuePair("apikey", apikey));
			// The device UUID is sent as the mac parameter with the number and stored key.
			params.add(new BasicNameValuePair("mac", SdkUtil.getMyUUID(this)));
			HttpResult.status = false;
			httpResult.getHttpResult("Login2", params, "login");
		} else {
			Toast.makeText(this, "数据处理中，请稍后!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 注册
	 */
	private void register() {
		if (HttpResult.status) {
			HttpResult httpResult = new HttpResult(this, "正在验证码登陆");
			httpResult.setHandler(handler);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", tel));
			params.add(new BasicNameValuePair("vcode", code));
			params.add(new BasicNameValuePair("mac", SdkUtil.getMyUUID(this)));
			params.add(new BasicNameValuePair("os", "1"));
			// The push registration ID is sent so the server can address push notifications to
			// this device.
			params.add(new BasicNameValuePair("registrationID", JPushInterface.getRegistrationID(this)));
			Log.i("TAG", "registrationID = " + JPushInterface.getRegistrationID(this));
			HttpResult.status = false;
			httpResult.getHttpResult("Login", params, "register");
		} else {
			Toast.makeText(this, "数据处理中，请稍后!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		// Sends only the number and private key; the countdown starts when the GET_CODE reply
		// reaches the handler.
		if (HttpResult.status) {
			HttpResult httpResult = new HttpResult(this, "正在发送验证码");
			httpResult.setHandler(handler);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", tel));
			params.add(new BasicNameValuePair("privateKey", "YOUR_PRIVATE_KEY"));
			HttpResult.status = false;
			httpResult.getHttpResult("GetVCode", params, "getCode");
		} else {
			Toast.makeText(this, "数据处理中，请稍后!", Toast.LENGTH_SHORT).show();
		}
	}

	
	/**
	 * 极光推送
	 */
	private void init() {
		// Push is set up from onCreate before any request, so the registration ID is available to
		// register().
		JPushInterface.init(getApplicationContext());
		setStyleCustom();
	}

	/**
	 * 自定义极光推送通知样式
	 */
	@SuppressWarnings("deprecation")
	private void setStyleCustom() {
		// Builds a notification layout from the app's own views and registers it as builder 2 with
		// the push library.
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(this,
				R.layout.customer_notitfication_layout, R.id.icon, R.id.title, R.id.text);
		// 指定定制的 Notification Layout
		builder.layoutIconDrawable = R.drawable.notitfication_icon;
		// 指定下拉状态栏时显示的通知图标
		builder.statusBarDrawable = R.drawable.notitfication_icon;
		// 指定最顶层状态栏小图标
		builder.developerArg0 = "developerArg2";
		JPushInterface.setPushNotificationBuilder(2, builder);
	}

	/**
	 * 更新
	 */
	private void softUpdate() {
		// A null message is passed here, and the busy flag is neither checked nor cleared, so this
		// check can run beside a login request.
		HttpResult httpResult = new HttpResult(this, null);
		httpResult.setHandler(handler);
		HttpResult.TYPE = "LOGIN";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("os", "1"));
		// A null version name, when the package lookup fails, is sent unchanged.
		params.add(new BasicNameValuePair("version", getVersionName()));
		httpResult.getHttpResult("SoftUpdate", params, "softUpdate");
	}
	
	/**
	 * 下载
	 * 
	 * @param fileUrl
	 *            文件路径
	 */
	@SuppressLint("NewApi")
	public void download(String fileUrl) {
		// Queues the package with the system DownloadManager over Wi-Fi or mobile data, hidden
		// from the Downloads list.
		DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		Uri uri = Uri.parse(fileUrl);
		DownloadManager.Request request = new DownloadManager.Request(uri);
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
		request.setVisibleInDownloadsUi(false);
		// The file goes to the app-specific external files directory.
		request.setDestinationInExternalFilesDir(this, null, "服务站.apk");
		// The returned id is kept in a field so the completion receiver can ignore other apps'
		// downloads.
		id = downloadManager.enqueue(request);
		Intent intent = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		LoginAcvtivity.this.sendBroadcast(intent);
	}
	
	/**
	 * 获得版本号
	 * 
	 * @return 版本号
	 */
	public String getVersionName() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo;
		String versionName = null;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 安装程序
	 * 
	 * @param path
	 *            路径
	 */
	public void openApk(String path) {
		// The installer opens only if the downloaded archive passes the package name and signature
		// check; otherwise the path is logged and nothing happens.
		if (!isSignedAsInstalled(path)) {
			Log.e("path", "signature mismatch--->" + path);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Log.e("path", "--->" + path);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * 校验安装包与当前应用的包名及签名是否一致
	 * 
	 * @param path
	 *            路径
	 * @return 是否一致
	 */
	private boolean isSignedAsInstalled(String path) {
		// Returns false if the archive cannot be parsed, has no signatures or declares another
		// package name. Otherwise it compares the full signature arrays in order with those of the
		// installed app.
		PackageManager packageManager = getPackageManager();
		PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
				|| !getPackageName().equals(archiveInfo.packageName)) {
			return false;
		}
		try {
			PackageInfo installedInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * 弹出对话框
	 * 
	 * @param content 内容
	 */
	private void showDialog(String content) {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		// The dialog is shown first so its window exists before the custom layout replaces the
		// default content.
		dlg.show();
		dlg.setCanceledOnTouchOutside(false);
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_update_check);
		TextView tv_info = (TextView) window.findViewById(R.id.tv_info);
		tv_info.setText("版本更新");
		TextView tv_info1 = (TextView) window.findViewById(R.id.tv_info1);
		tv_info1.setVisibility(View.VISIBLE);
		tv_info1.setText(content);
		Button btn_sender = (Button) window.findViewById(R.id.btn_sender);
		// Confirming starts the download of the URL from the static versionBean, which was set
		// when the update reply arrived.
		btn_sender.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i("TAG", versionBean.getFile().getUrl() + "*********download*********");
				download(versionBean.getFile().getUrl());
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
	
	
	/** 下载完成 */
	private BroadcastReceiver completeReceiver = new BroadcastReceiver() {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// A missing id extra defaults to 0, which only matches if the stored id is also 0.
				long id_temp = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				if (LoginAcvtivity.this.id == id_temp) {
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(id_temp);
					DownloadManager downloadManager = (DownloadManager) context
							.getSystemService(Context.DOWNLOAD_SERVICE);
					Cursor cursor = downloadManager.query(query);
					String path = "";
					// The status column index is looked up once and reused for the first row of
					// the query result.
					int idx = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
					try {
						if (cursor.moveToFirst()) {
							int status = cursor.getInt(idx);
							// Only a successful download yields a local file path. Failed or
							// pending downloads are ignored, and the cursor is still closed
							// afterwards.
							if (DownloadManager.STATUS_SUCCESSFUL == status) {
								idx = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
								path = cursor.getString(idx);
								openApk(path);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					cursor.close();
				}
			}
		}
	};

}
