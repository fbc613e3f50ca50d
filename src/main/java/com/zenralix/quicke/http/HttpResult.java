/*
 * Sends SOAP 1.1 calls to a .NET web service on a background thread and hands each reply back to
 * the main thread, where a public callback of this class is looked up by name and called with the
 * reply text. getHttpResult starts a one-second tick on handler0 and the worker thread; the shared
 * counter recLen, guarded by this instance, decides which finishes first: the reply or a six-tick
 * timeout. Each callback parses the reply into a bean, stores it in a static field of an activity
 * (chosen by the static TYPE where several could want it), and posts one of the int codes below to
 * the caller's handler.
 */
package com.zenralix.quicke.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.zenralix.quicke.AlreadyDrawInActivity;
import com.zenralix.quicke.AlreadyPickingActivity;
import com.zenralix.quicke.AttentionDetailActivity;
import com.zenralix.quicke.AttentionRecommendDetailActivity;
import com.zenralix.quicke.BandingPhoneActivity;
import com.zenralix.quicke.ImageBrowseActivity;
import com.zenralix.quicke.LoginAcvtivity;
import com.zenralix.quicke.MainTabActivity;
import com.zenralix.quicke.MessageDetailActivity;
import com.zenralix.quicke.MessageSystemDetailActivity;
import com.zenralix.quicke.MyAttentionNewActivity;
import com.zenralix.quicke.OnlineActivity;
import com.zenralix.quicke.ParcelActivity;
import com.zenralix.quicke.SiteMapActivity;
import com.zenralix.quicke.WaitDrawInActivity;
import com.zenralix.quicke.bean.AttentionDetailBean;
import com.zenralix.quicke.bean.BindUserBean;
import com.zenralix.quicke.bean.FwzGpsBean;
import com.zenralix.quicke.bean.FwzProductBean;
import com.zenralix.quicke.bean.FwzServicesBean;
import com.zenralix.quicke.bean.ImageInfoBean;
import com.zenralix.quicke.bean.InfoBean;
import com.zenralix.quicke.bean.MessageAdBean;
import com.zenralix.quicke.bean.MineBean;
import com.zenralix.quicke.bean.MyAttentionBean;
import com.zenralix.quicke.bean.ParcelBean;
import com.zenralix.quicke.bean.UserBean;
import com.zenralix.quicke.bean.VersionBean;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.http.NameValuePair;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class HttpResult {
	/**
	 * Values of Message.what that the callbacks send to the handler given to setHandler, so the
	 * caller can tell which reply is ready.
	 */
	public static final int LOGIN = 0;
	public static final int REGISTER = 1;
	public static final int GET_CODE = 2;
	public static final int GET_EXPRESSLIST = 3;
	public static final int CHECK_PWD = 4;
	public static final int GET_MYFOCUSFWZS = 5;
	public static final int GET_MYFOCUSFWZS_RECOMMEND = 6;
	public static final int GET_BIND_USER = 7;
	public static final int SOFT_UPDATE = 8;
	public static final int FOCUS_FWZ = 9;
	public static final int GET_FWZ_INFO = 10;
	public static final int GET_FWZ_PRODUCTS = 11;
	public static final int GET_FWZ_SERVICES = 12;
	public static final int GET_FWZ_BY_CITY = 13;
	public static final int GET_IMG_INFO = 14;
	public static final int NOT_FOCUS_FWZ = 15;
	public static final int SEND_MESSAGE = 16;
	public static final int GET_CURRENT_USER = 17;
	public static final int GET_FWZ_GPS = 18;
	public static final int BIND_MOBILE = 19;
	public static final int RESET_PASS = 20;
	public static final int GET_MESSAGE_ADS = 21;
	

	/**
	 * Set by callers before a request; several callbacks read it to choose which activity's static
	 * field gets the parsed bean, so it must still hold the right value when the reply comes back.
	 */
	public static String TYPE = ""; 
	/**
	 * Set to true when a reply is handled or the wait times out; nothing in this class sets it to
	 * false.
	 */
	public static boolean status = true;
	private static final String serviceURL = "http://203.0.113.10/Service1.asmx";
	private static final String nameSpace = "http://tempuri.org/";
	private Context context = null;
	private ProgressDialog progressDialog = null;
	private Handler handler = null;
	/**
	 * Self reference used as the lock that guards recLen and as the target of the reflective
	 * callback.
	 */
	private HttpResult httpResult;
	/**
	 * what value for a finished reply, kept apart from the value 1 used for the timeout ticks.
	 */
	private final int MSG = 10000;
	/**
	 * Timeout state shared by the worker thread and handler0: 0 to 5 counts elapsed ticks, 6 means
	 * timed out, -1 means the reply arrived and the next tick should stop.
	 */
	private int recLen=0;
    
	/**
	 * A null title creates no dialog, so the request runs with no progress UI; every later use of
	 * progressDialog checks for null.
	 */
	public HttpResult(Context context, String dialogTitle) {
		this.context = context;
		if(dialogTitle!=null){
			progressDialog = new ProgressDialog(context);
			progressDialog.setTitle(dialogTitle);
		}
		this.httpResult = this;
	}

	/**
	 * Must be set before a reply arrives, since every callback posts to it without a null check.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void showToast(String str) {
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @param methodName
	 *            调用的方法名称
	 * @param params
	 *            方法中的参数
	 * @param myMethodName
	 *            处理返回结果的本类方法名称
	 */

	public void getHttpResult(final String methodName,
			final List<NameValuePair> params, final String myMethodName) {

		// The dialog is dismissed later either by the reply in handler0 or when the timeout fires.
		if(progressDialog!=null)progressDialog.show();
		final SoapObject request = new SoapObject(nameSpace, methodName);// 1.指定webservice的命名空间和调用的方法名

		// Each pair becomes a named SOAP parameter, in list order; a null or empty list sends the
		// call with none.
		if (params != null && params.size() > 0) {
			for (int i = 0; i < params.size(); i++) {
				request.addProperty(params.get(i).getName(), params.get(i).getValue());// 2.设置调用方法的参数值，如果没有参数，可以省略，
			}
		}
		// Starts the first timeout tick one second from now; handler0 re-posts it each second
		// until the reply or the sixth tick.
		Message msg = handler0.obtainMessage(1);
		handler0.sendMessageDelayed(msg, 1000); 
		
		// SOAPAction header is the namespace joined to the method name, which .NET services use to
		// route the call.
		final String action = nameSpace + methodName;
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Stays empty when the call throws or the response is null, and is still
				// dispatched to the callback, whose parser then decides what to do.
				String result = "";
				try {
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11); // 3.生成调用WebService方法的SOAP请求信息,并指定SOAP的版本																				
					envelope.bodyOut = request;
					// Makes ksoap2 encode the envelope the way .NET ASMX services expect.
					envelope.dotNet = true;
					// The system property quicke.serviceURL, when set, replaces the built-in
					// endpoint.
					HttpTransportSE ht = new HttpTransportSE(System.getProperty("quicke.serviceURL", serviceURL));// 4.创建HttpTransportSE对象，传递WebService服务器地址
					ht.debug = true;
					ht.call(action, envelope);// 5.使用call方法调用WebService方法 
					if (envelope.getResponse() != null)result = envelope.getResponse().toString();// 6.接收服务器端返回的数据。 
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Locking on the same object as handler0 makes the check of recLen and the posting
				// of the reply one step, so the timeout and the reply cannot both win.
				synchronized (httpResult) {
					// recLen of 6 means the timeout already fired and showed its toast, so this
					// late reply is dropped and the counter reset for the next call.
					if(recLen>=6){
						recLen=0;
					}else{
						// -1 tells the next tick that the reply arrived so it stops counting.
						recLen=-1;
						Bundle data = new Bundle();  
						data.putString("myMethodName", myMethodName);
						data.putString("result", result);
						Message message=new Message();   
						message.what=MSG;  
						message.obj=data;
						handler0.sendMessage(message);
					} 
				}
			}
		}.start();
	}
	
	/**
	 * Created on the thread that builds this object, so messages are handled there; for the dialog
	 * and toasts this must be the main thread.
	 */
	Handler handler0 = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// A tick of the timeout started in getHttpResult.
			case 1:
				// 每秒计时一次，超过6秒未返回视为连接失败
				synchronized (httpResult) {
					// The reply already arrived: reset for the next request and post no further
					// ticks.
					if(recLen==-1){
						recLen=0;
						return;
					}
					recLen++;
					// For example, with no reply the ticks leave recLen at 1, 2, 3, 4, 5 and
					// re-post each time; the sixth tick makes it 6, about six seconds after the
					// call, and the timeout branch runs.
					if (recLen<6) {
						msg = handler0.obtainMessage(1);
						handler0.sendMessageDelayed(msg, 1000); 
					}else{
						if (progressDialog != null) {
							progressDialog.dismiss();
						}
						// recLen stays at 6: the worker drops a reply that comes after this
						status=true;
						showToast("连接失败！");
					}
				}
				break;
			// Reply posted by the worker thread with the callback name and the reply text.
			case MSG:
				Bundle data=(Bundle)msg.obj; 
				String result = data.getString("result"); 
				String myMethodName = data.getString("myMethodName");
				if (progressDialog != null)
					progressDialog.dismiss();
				// The worker always stores a String, so this check passes even when the call
				// failed and result is empty.
				if (result != null) {
					status = true;
					try {
						// getMethod finds only public methods, so the callback must be public and
						// take exactly one String; a missing name or a callback exception is
						// caught and only printed.
						Method method = httpResult.getClass().getMethod(myMethodName, String.class); 
						method.invoke(httpResult, result); 
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};

	/**
	 * 用户登陆
	 * 
	 * @param result
	 */
	public void login(String result) {
		Log.i("TAG", result + "******login*****");
		UserBean userBean = new UserBean();
		try {
			userBean = userBean.getBean(result);
			// State -9 on failure asks for a verification code; any other outcome shows the
			// server's own info text.
			if (!userBean.isSuccess() && userBean.getState() == -9) {
				showToast("请输入验证码！");
			} else {
				showToast(userBean.getInfo());
			}
			// The bean is stored and LOGIN is sent whether the login succeeded or not, so the
			// activity must check the bean itself.
			LoginAcvtivity.userBean = userBean;
			handler.sendEmptyMessage(LOGIN);
		} catch (Exception e) {
			showToast("数据获取失败！");
			e.printStackTrace();
		}
	}

	/**
	 * 用户注册
	 * 
	 * @param result
	 */
	public void register(String result) {
		Log.i("TAG", result + "******register*****");
		UserBean userBean = new UserBean();
		try {
			userBean = userBean.getBean(result);
			// Only a successful registration is stored and reported; the info text is shown either
			// way.
			if(userBean.isSuccess()){
				LoginAcvtivity.userBean = userBean;
				handler.sendEmptyMessage(REGISTER);
			}
			showToast(userBean.getInfo());
		} catch (Exception e) {
			showToast("数据获取失败！");
			e.printStackTrace();
		}
	}

	/**
	 * 获取验证码
	 * 
	 * @param result
	 */
	public void getCode(String result) {
		Log.i("TAG", result + "******register*****");
		InfoBean infoBean = new InfoBean();
		try {
			infoBean = infoBean.getBean(result);
			// Only success stores the bean and sends GET_CODE; the info text is shown either way.
			if (infoBean.isSuccess()) {
				LoginAcvtivity.infoBean = infoBean;
				handler.sendEmptyMessage(GET_CODE);
			}
			showToast(infoBean.getInfo());
		} catch (Exception e) {
			showToast("数据获取失败！");
			e.printStackTrace();
		}
	}

	/**
	 * 获取快件列表
	 * 
	 * @param result
	 */
	public void getExpressList(String result) {
		Log.i("TAG", result + "******getExpressList*****" + TYPE);
		ParcelBean parcelBean = new ParcelBean();
		try {
			parcelBean = parcelBean.getBean(result);
			if (!parcelBean.isSuccess()) {
				showToast(parcelBean.getInfo());
			}
			// TYPE picks the list screen; any other value stores nothing but GET_EXPRESSLIST is
			// still sent.
			if (TYPE.equals("WAIT")) {
				WaitDrawInActivity.parcelBean = parcelBean;
			} else if (TYPE.equals("DRAWIN")) {
				AlreadyDrawInActivity.parcelBean = parcelBean;
			} else if (TYPE.equals("PICKING")) {
				AlreadyPickingActivity.parcelBean = parcelBean;
			}
			handler.sendEmptyMessage(GET_EXPRESSLIST);
		} catch (Exception e) {
			showToast("数据获取失败！");
			e.printStackTrace();
		}
	}

	/**
	 * 上线验证密码
	 * 
	 * @param result
	 */
	public void checkPwd(String result) {
		Log.i("TAG", result + "******checkPwd*****");
		InfoBean infoBean = new InfoBean();
		try {
			infoBean = infoBean.getBean(result);
			// Stored and reported whatever the outcome, so the activity reads success from the
			// bean.
			OnlineActivity.infoBean = infoBean;
			handler.sendEmptyMessage(CHECK_PWD);
		} catch (Exception e) {
			showToast("数据获取失败！");
			e.printStackTrace();
		}
	}

	/**
	 * 获取关注服务站列表
	 * 
	 * @param result
	 */
	public void getMyFocusFwzs(String result) {
		Log.i("TAG", result + "******getMyFocusFwzs*****");
		MyAttentionBean myAttentionBean = new MyAttentionBean();
		try {
			myAttentionBean = myAttentionBean.getBean(result);
			if (!myAttentionBean.isSuccess()) {
				showToast(myAttentionBean.getInfo());
			}
			// Same parsing as getCommendFwzs; only the target field and the what code differ.
			MyAttentionNewActivity.attentionBean_my = myAttentionBean;
			handler.sendEmptyMessage(GET_MYFOCUSFWZS);
		} catch (Exception e) {
			showToast("数据获取失败！");
			e.printStackTrace();
		}
	}

	/**
	 * 获取推荐服务站列表
	 * 
	 * @param result
	 */
	public void getCommendFwzs(String result) {
		Log.i("TAG", result + "******getCommendFwzs*****");
		MyAttentionBean myAttentionBean = new MyAttentionBean();
		try {
			myAttentionBean = myAttentionBean.getBean(result);
			if (!myAttentionBean.isSuccess()) {
				showToast(myAttentionBean.getInfo());
			}
			MyAttentionNewActivity.attentionBean_recommend = myAttentionBean;
			handler.sendEmptyMessage(GET_MYFOCUSFWZS_RECOMMEND);
		} catch (Exception e) {
			showToast("数据获取失败！");
			e.printStackTrace();
		}
	}

	/**
	 * 获取绑定用户
	 * 
	 * @param result
	 */
	public void getBindUsers(String result) {
		Log.i("TAG", result + "******getBindUsers*****");
		BindUserBean bindUserBean = new BindUserBean();
		try {
			bindUserBean = bindUserBean.getBean(result);
			if (!bindUserBean.isSuccess()) {
				showToast(bindUserBean.getInfo());
			}
			// Stored and reported even on failure, after showing the failure info.
			BandingPhoneActivity.bindUserBean = bindUserBean;
			handler.sendEmptyMessage(GET_BIND_USER);
		} catch (Exception e) {
			showToast("数据获取失败！");
			e.printStackTrace();
		}
	}

	/**
	 * 软件更新
	 * 
	 * @param result
	 */
	public void softUpdate(String result) {
		Log.i("TAG", result + "******softUpdate*****");
		VersionBean versionBean = new VersionBean();
		try {
			// parseVersion returns null instead of throwing on malformed JSON, so a null bean can
			// be stored here and SOFT_UPDATE still sent.
			versionBean = JsonManage.parseVersion(result);
			// Only "MAIN" goes to the main tab screen; every other TYPE goes to the login screen.
			if (TYPE.equals("MAIN")) {
				MainTabActivity.versionBean = versionBean;
			} else {
				LoginAcvtivity.versionBean = versionBean;
			}
			handler.sendEmptyMessage(SOFT_UPDATE);
		} catch (Exception e) {
			showToast("JSON 解析失败！");
			e.printStackTrace();
		}
	}

	/**
	 * 获取服务站信息
	 * 
	 * @param result
	 */
	public void getFwzInfo(String result) {
		Log.i("TAG", result + "******getFwzInfo*****");
		AttentionDetailBean attentionDetailBean = new AttentionDetailBean();
		try {
			attentionDetailBean = attentionDetailBean.getBean(result);
			// A TYPE other than these three stores nothing, yet GET_FWZ_INFO is still sent.
			if (TYPE.equals("INFO")) {
				MyAttentionNewActivity.attentionDetailBean = attentionDetailBean;
			} else if (TYPE.equals("MAP")) {
				SiteMapActivity.attentionDetailBean = attentionDetailBean;
			} else if (TYPE.equals("PARCEL")) {
				ParcelActivity.attentionDetailBean = attentionDetailBean;
			}
			handler.sendEmptyMessage(GET_FWZ_INFO);
		} catch (Exception e) {
			showToast("数据获取失败！");
			e.printStackTrace();
		}
	}

	/**
	 * 服务站产品信息
	 * 
	 * @param result
	 */
	public void getFwzProducts(String result) {
		Log.i("TAG", result + "******getFwzProducts*****");
		FwzProductBean fwzProductBean = new FwzProductBean();
		try {
			fwzProductBean = fwzProductBean.getBean(result);
			if (!fwzProductBean.isSuccess()) {
				showToast(fwzProductBean.getInfo());
			}
			// "MY" selects the detail screen; any other TYPE goes to the recommend detail screen,
			// the same rule getFwzServices uses.
			if(TYPE.equals("MY")){
				AttentionDetailActivity.fwzProductBean = fwzProductBean;
			}else{
				AttentionRecommendDetailActivity.fwzProductBean = fwzProductBean;
			}
			handler.sendEmptyMessage(GET_FWZ_PRODUCTS);
		} catch (Exception e) {
			showToast("数据获取失败！");
			e.printStackTrace();
		}
	}

	/**
	 * 服务站服务项信息
	 * 
	 * @param result
	 */
	public void getFwzServices(String result) {
		Log.i("TAG", result + "******getFwzServices*****");
		FwzServicesBean fwzServicesBean = new FwzServicesBean();
		try {
			fwzServicesBean = fwzServicesBean.getBean(result);
			if (!fwzServicesBean.isSuccess()) {
				showToast(fwzServicesBean.getInfo());
			}
			if(TYPE.equals("MY")){
				AttentionDetailActivity.fwzServicesBean = fwzServicesBean;
			}else{
				AttentionRecommendDetailActivity.fwzServicesBean = fwzServicesBean;
			}
			handler.sendEmptyMessage(GET_FWZ_SERVICES);
		} catch (Exception e) {
			showToast("数据获取失败！");
			e.printStackTrace();
		}
	}

	/**
	 * 服务站取消关注
	 * 
	 * @param result
	 */
	public void notFocusFwz(String result) {
		Log.i("TAG", result + "******notFocusFwz*****");
		InfoBean infoBean = new InfoBean();
		try {
			infoBean = infoBean.getBean(result);
			// The info text is shown on success and failure; only success sends NOT_FOCUS_FWZ.
			showToast(infoBean.getInfo());
			if (infoBean.isSuccess()) {
				handler.sendEmptyMessage(NOT_FOCUS_FWZ);
			}
		} catch (Exception e) {
			showToast("数据获取失败！");
			e.printStackTrace();
		}
	}

	/**
	 * 服务站关注
	 * 
	 * @param result
	 */
	public void focusFwz(String result) {
		Log.i("TAG", result + "******focusFwz*****");
		InfoBean infoBean = new InfoBean();
		try {
			infoBean = infoBean.getBean(result);
			// Same flow as notFocusFwz: always a toast, and FOCUS_FWZ only on success.
			showToast(infoBean.getInfo());
			if (infoBean.isSuccess()) {
				handler.sendEmptyMessage(FOCUS_FWZ);
			}
		} catch (Exception e) {
			showToast("数据获取失败！");
			e.printStackTrace();
		}
	}

	/**
	 * 服务站图片信息
	 * 
	 * @param result
	 */
	public void getImgInfos(String result) {
		Log.i("TAG", result + "******getImgInfos*****");
		ImageInfoBean imageInfoBean = new ImageInfoBean();
		try {
			imageInfoBean = imageInfoBean.getBean(result);
			if (!imageInfoBean.isSuccess()) {
				showToast(imageInfoBean.getInfo());
			}
			// Stored and reported even on failure, after showing the failure info.
			ImageBrowseActivity.imageInfoBean = imageInfoBean;
			handler.sendEmptyMessage(GET_IMG_INFO);
		} catch (Exception e) {
			showToast("数据获取失败！");
			e.printStackTrace();
		}
	}
	
	/**
	 * 发送消息
	 * 
	 * @param result
	 */
	public void sendMessage(String result) {
		Log.i("TAG", result + "******sendMessage*****");
		InfoBean infoBean = new InfoBean();
		try {
			infoBean = infoBean.getBean(result);
			// "SYSMESSAGE" picks the system message screen and every other TYPE the ordinary
			// message screen, the same split getCurrentUserName uses.
			if(TYPE.equals("SYSMESSAGE")){
				MessageSystemDetailActivity.infoBean = infoBean;
			}else{
				MessageDetailActivity.infoBean = infoBean;
			}
			handler.sendEmptyMessage(SEND_MESSAGE);
		} catch (Exception e) {
			showToast("数据获取失败！");
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取当前用户信息
	 * 
	 * @param result
	 */
	public void getCurrentUserName(String result) {
		Log.i("TAG", result + "******getCurrentUserName*****");
		MineBean mineBean = new MineBean();
		try {
			mineBean = mineBean.getBean(result);
			if(TYPE.equals("SYSMESSAGE")){
				MessageSystemDetailActivity.mineBean = mineBean;
			}else{
				MessageDetailActivity.mineBean = mineBean;
			}
			handler.sendEmptyMessage(GET_CURRENT_USER);
		} catch (Exception e) {
			showToast("数据获取失败！");
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取服务站gps信息
	 * 
	 * @param result
	 */
	public void getFwzsGpsByCityName(String result) {
		Log.i("TAG", result + "******getFwzsGpsByCityName*****");
		// No try block is needed because parseFwzGps catches its own JSON errors and signals them
		// with null, which here shows a toast and sends nothing.
		FwzGpsBean fwzGpsBean = JsonManage.parseFwzGps(result);
		if(fwzGpsBean==null){
			showToast("数据获取失败！");
		}else{
			SiteMapActivity.fwzGpsBean = fwzGpsBean;
			handler.sendEmptyMessage(GET_FWZ_GPS);
		}
	}
	
	/**
	 * 绑定手机号码
	 * 
	 * @param result
	 */
	public void bindMoblie(String result) {
		// Unlike the other callbacks this one logs nothing, and it stores and reports the bean
		// whether the binding succeeded or not.
		UserBean userBean = new UserBean();
		try {
			userBean = userBean.getBean(result);
			BandingPhoneActivity.userBean = userBean;
			handler.sendEmptyMessage(BIND_MOBILE);
		} catch (Exception e) {
			showToast("数据获取失败！");
			e.printStackTrace();
		}
	}
	
	/**
	 * 重置密码
	 * 
	 * @param result
	 */
	public void resetPass(String result) {
		Log.i("TAG", result + "*******resetPass******");
		InfoBean infoBean = new InfoBean();
		try {
			// The info text is shown and RESET_PASS sent regardless of success.
			infoBean = infoBean.getBean(result);
			showToast(infoBean.getInfo());
			handler.sendEmptyMessage(RESET_PASS);
		} catch (Exception e) {
			showToast("数据获取失败！");
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取消息广告
	 * 
	 * @param result
	 */
	public void getMessageAd(String result) {
		Log.i("TAG", result + "*******getMessageAd******");
		MessageAdBean messageAdBean = new MessageAdBean();
		try {
			messageAdBean = messageAdBean.getBean(result);
			// Always goes to the ordinary message screen; TYPE is not consulted.
			MessageDetailActivity.messageAdBean = messageAdBean;
			handler.sendEmptyMessage(GET_MESSAGE_ADS);
		} catch (Exception e) {
			showToast("数据获取失败！");
			e.printStackTrace();
		}
	}
	
}
