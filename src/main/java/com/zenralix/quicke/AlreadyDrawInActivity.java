/*
 * Shows the parcels that the server's GetExpressList call returns for statusid 3 in a
 * pull-to-refresh list. onCreate builds the list with no data and starts the request. The reply
 * arrives as a GET_EXPRESSLIST message to handler, which reads the static parcelBean, swaps in a
 * new adapter, writes each parcel code to the t_recommend table and stamps the refresh time. A
 * pull-down repeats the same request through onRefresh, and the first load also sends a broadcast.
 */
package com.zenralix.quicke;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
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

/**
 * Suppresses the lint warning for the non-static anonymous Handler assigned to the handler field
 * below.
 */
@SuppressLint("HandlerLeak")
public class AlreadyDrawInActivity extends Activity implements XListView.IXListViewListener{

	private XListView xListView_list;
	private ParcelAdapter parcelAdapter;
	private DBManager dbManager;
	private TextView tv_hint;
	/**
	 * Public and static, so handler reads the response list from here and not from the message;
	 * handler uses it without a null check.
	 */
	public static ParcelBean parcelBean = null;
	private Parcel[] parcels = null;
	private boolean type = true;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		dbManager = new DBManager(this);
		setContentView(R.layout.list);
		findView();
		getExpressList();
	}
	
	private void getExpressList(){
		
		// The loading text is passed along with the parent activity. HttpResult.TYPE is a static
		// shared by every HttpResult, so it is set again on each request.
		HttpResult httpResult = new HttpResult(this.getParent(), "正在加载数据");
		httpResult.setHandler(handler);
		HttpResult.TYPE = "DRAWIN";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("apikey",LoginAcvtivity.apikey));
		// The status filter is sent as-is; AlreadyPickingActivity sends the same request with a
		// different statusid.
		params.add(new BasicNameValuePair("statusid","3"));
		httpResult.getHttpResult("GetExpressList", params, "getExpressList");
	}
	
	private void findView(){
		
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		tv_hint.setText(R.string.pacel_foot_context2);
		xListView_list = (XListView) findViewById(R.id.xListView_list);
		
		xListView_list.setPullRefreshEnable(true);
		xListView_list.setPullLoadEnable(false);
		xListView_list.setXListViewListener(this);
		
		// parcels is still null here, so the list starts without data until handler builds an
		// adapter from the response.
		parcelAdapter = new ParcelAdapter(this, "YI_DAOZHAN", parcels);
		xListView_list.setAdapter(parcelAdapter);
		
	}
	
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case HttpResult.GET_EXPRESSLIST:
					// parcelBean is static and must already hold the response when GET_EXPRESSLIST
					// arrives; all other message codes are ignored.
					parcels = parcelBean.getList();
					// A new adapter is set on every response instead of updating the old one, so
					// the list shows only the array from the latest response.
					parcelAdapter = new ParcelAdapter(AlreadyDrawInActivity.this, "YI_DAOZHAN", parcels);
					xListView_list.setAdapter(parcelAdapter);
					parcelAdapter.notifyDataSetChanged();
					// Nothing is inserted when the response list is null; otherwise each load,
					// refreshes included, inserts one t_recommend row per parcel.
					add(parcels);
					getTime();
					// type is true only for the first load, and onRefresh clears it for good, so
					// WAIT_ACTION is sent once per screen instance.
					if(type){
						AlreadyDrawInActivity.this.sendBroadcast(new Intent(WaitDrawInActivity.WAIT_ACTION));
					}
				break;
				default:
				break;
			}
		}
	};
	
	
	/**
	 * 添加包裹编号并设置状态为0（未推荐状态）
	 */
	private void add(Parcel[] data){
		if(null != data) {
			for(Parcel parcel : data){
				ContentValues value = new ContentValues();
				value.put("code", parcel.getFwzcode());
				value.put("status", "0");
				// Each row holds the parcel's fwzcode with status "0", and a refresh inserts the
				// same codes again through DBManager.insert.
				dbManager.insert("t_recommend", value);
			}
			
		}
	}
	
	@Override
	public void onRefresh() {
		type = false;
		getExpressList();
	}

	/**
	 * Left empty because findView turns pull-to-load off.
	 */
	@Override
	public void onLoadMore() {
		
	}
	
	/**
	 * 获取刷新时间
	 */
	public void getTime(){
		 Time t = new Time();
		 t.setToNow(); // 取得系统时间。
		  // The format gives a two-digit year, month and day, then the 24-hour hour and minute,
		  // shown as the list's last refresh time.
		  String str = t.format("%y-%m-%d %H:%M"); //刷新时间
		  xListView_list.setRefreshTime(str);
		  // getTime is called only from the GET_EXPRESSLIST branch, so the refresh indicator stays
		  // until a list response arrives.
		  xListView_list.stopRefresh();
	}
}
