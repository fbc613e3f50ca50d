/*
 * Lists parcels fetched with statusid "2" in a pull-to-refresh list. A pull refresh or a
 * WAIT_ACTION broadcast calls getExpressList. The GET_EXPRESSLIST reply, read from the static
 * parcelBean, rebuilds the adapter and inserts each parcel's station code into t_recommend with
 * status "0". Those rows are the ones SiteMapActivity gathers into its code list. The refresh
 * indicator then stops and shows the current time. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.zenralix.quicke;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.widget.TextView;

import com.zenralix.quicke.adapter.ParcelAdapter;
import com.zenralix.quicke.bean.Parcel;
import com.zenralix.quicke.bean.ParcelBean;
import com.zenralix.quicke.db.DBManager;
import com.zenralix.quicke.http.HttpResult;
import com.zenralix.quicke.view.ExitApplication;
import com.zenralix.quicke.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WaitDrawInActivity extends Activity implements XListView.IXListViewListener{
	private DBManager dbManager;
	private WaitReceiver mWaitReceiver;
	private Parcel[] parcels=null;
	private TextView tv_hint;
	public static ParcelBean parcelBean=null;
	public static final String WAIT_ACTION = "wait_action";
	private ParcelAdapter parcelAdapter;
	public static int type=-1;
	private XListView xListView_list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		dbManager=new DBManager(WaitDrawInActivity.this);
		setContentView(R.layout.list);
		findView();
		registerMessageReceiver();
	}
	/**
	 * parcelBean must be assigned before GET_EXPRESSLIST is handled.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpResult.GET_EXPRESSLIST:
				parcels=parcelBean.getList();
				// A new adapter is built for each reply, so the list always shows the latest array
				// and not an addition to the earlier one.
				parcelAdapter=new ParcelAdapter(WaitDrawInActivity.this, "DAI_DAOZHAN", parcels);
				xListView_list.setAdapter(parcelAdapter);
				parcelAdapter.notifyDataSetChanged();
				add(parcels);
				getTime();
				break;
			}

		}
	};
	/**
	 * 获取快件列表
	 */
	private void getExpressList() {
		// Unlike the requests in SiteMapActivity, this one neither checks nor changes
		// HttpResult.status, and it passes a null message.
		HttpResult httpResult = new HttpResult(getParent(), null);
		httpResult.setHandler(handler);
		HttpResult.TYPE = "WAIT";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("apikey", LoginAcvtivity.apikey));
		params.add(new BasicNameValuePair("statusid", "2"));
		httpResult.getHttpResult("GetExpressList", params, "getExpressList");


	}
	/**
	 * 初始化控件
	 */

	private void findView() {
		tv_hint=(TextView) findViewById(R.id.tv_hint);
		tv_hint.setText(R.string.pacel_foot_context1);
		xListView_list=(XListView) findViewById(R.id.xListView_list);
		xListView_list.setPullRefreshEnable(true);
		// Load-more is off, so onLoadMore is never needed and stays empty.
		xListView_list.setPullLoadEnable(false);
		xListView_list.setXListViewListener(this);
		// parcels is still null here; the handler swaps in a new adapter once data arrives.
		parcelAdapter=new ParcelAdapter(WaitDrawInActivity.this, "DAI_DAOZHAN", parcels);
		xListView_list.setAdapter(parcelAdapter);
	}
	@Override
	public void onRefresh() {
		getExpressList();
	}
	@Override
	public void onLoadMore() {

	}
	public void getTime(){
		Time time = new Time();
		time.setToNow();
		// Stamps the refresh time and ends the pull indicator only after a reply is handled.
		xListView_list.setRefreshTime(time.format("%y-%m-%d %H:%M"));
		xListView_list.stopRefresh();
	}
	/**
	 * 使用数据库
	 * @param parcels
	 */
	private void add(Parcel[] parcels){
		// Inserts one row per parcel on every reply, so refreshing again adds the same codes
		// again; a null list inserts nothing.
		if (parcels!=null){
			for (Parcel parcel:parcels){
				ContentValues value=new ContentValues();
				value.put("code",parcel.getFwzcode());
				value.put("status","0");
				dbManager.insert("t_recommend",value );
			}
		}
	}
	public void registerMessageReceiver() {
		mWaitReceiver = new WaitReceiver();
		IntentFilter filter = new IntentFilter();
		// Registered at system-high priority, which ranks this receiver first among ordered
		// broadcasts for the action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(WAIT_ACTION);
		registerReceiver(mWaitReceiver, filter);
	}
	/**
	 * 接收自定义消息的intent广播
	 */
	public class WaitReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast carrying WAIT_ACTION reloads the list, just as a pull refresh does.
			if (WAIT_ACTION.equals(intent.getAction())){
				getExpressList();
			}
		}

	}
	@Override
	protected void onDestroy() {
		if (mWaitReceiver!=null){
			unregisterReceiver(mWaitReceiver);
		}
		super.onDestroy();
	}
}
