/*
 * Lists the service stations the user follows followed by recommended ones in one pull-to-refresh
 * XListView. query builds a comma-separated code list from local t_recommend rows with status 0,
 * getMyFocusFwzs asks for the followed stations, and the handler fills them, marked status 1, then
 * requests recommendations with that code list and appends them, marked status 0. Replies arrive
 * in static bean fields that other code fills before posting to the handler. A tap fetches station
 * info and opens one of two detail screens. Pull-to-refresh and the ATTENTION_ACTION broadcast
 * both rerun query and then the followed request.
 */
package com.zenralix.quicke;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.zenralix.quicke.adapter.AttentionNewAdapter;
import com.zenralix.quicke.bean.AttentionDetail;
import com.zenralix.quicke.bean.AttentionDetailBean;
import com.zenralix.quicke.bean.MyAttention;
import com.zenralix.quicke.bean.MyAttentionBean;
import com.zenralix.quicke.db.DBManager;
import com.zenralix.quicke.http.HttpResult;
import com.zenralix.quicke.util.DateUtil;
import com.zenralix.quicke.view.ExitApplication;
import com.zenralix.quicke.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyAttentionNewActivity extends Activity implements XListView.IXListViewListener{
	
	private AttentionNewAdapter myAttentionAdapter;
	
	private XListView list_my;
	
	/**
	 * Backs the adapter; followed rows come first, then recommended, and a section with no results
	 * holds one empty placeholder row.
	 */
	private List<MyAttention> myAttentionList = new ArrayList<MyAttention>();
	
	public static MyAttentionBean attentionBean_my = null;
	public static MyAttentionBean attentionBean_recommend = null;
	
	public static AttentionDetailBean attentionDetailBean = null;
	
	/**
	 * Comma-separated station codes from the local table, sent with the recommendation request.
	 */
	private String clientFwzCodeList = "";
	private DBManager dbManager;
	
	//定义消息广播接收器，用于接收发送过来的广播
    private AttentionReceiver mattentionReceiver;
    public static final String ATTENTION_ACTION = "com.zenralix.ATTENTION_ACTION";

	private MyAttention[] my_attentions = null;
	private MyAttention[] recommend_attentions = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		dbManager = new DBManager(this);
		setContentView(R.layout.my_attention_new);
		// query runs before the first request so the code list is ready when the handler chains
		// the recommendation request; findView runs first so the handler has a list and adapter to
		// fill.
		query();
		findView();
		getMyFocusFwzs();
		registerMessageReceiver();
	}
	
	/**
	 * Rows with a null or empty code are skipped; codes "a1" and "b2" give "a1,b2," and then
	 * "a1,b2", and no rows give an empty list; on an exception the codes read so far are kept, and
	 * the cursor is closed in every case.
	 */
	private void query(){
		clientFwzCodeList = "";
		Cursor cursor = null;
		try{
			cursor = dbManager.query("SELECT * FROM t_recommend where status = 0 ", null);
			if(cursor != null && cursor.moveToFirst()){
				do{
					String code = cursor.getString(cursor.getColumnIndex("code"));
					if(code != null && !code.equals("")){
						clientFwzCodeList = clientFwzCodeList + code + ",";
					}
				} while (cursor.moveToNext()) ;
			}
			if(clientFwzCodeList.contains(",")){
				clientFwzCodeList = clientFwzCodeList.substring(0, clientFwzCodeList.length()-1);
			}
		}catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}
	
	/**
	 * Guarded by the shared HttpResult.status flag, which is set to false before the request goes
	 * out.
	 */
	private void getMyFocusFwzs(){
		if (HttpResult.status) {
			HttpResult httpResult = new HttpResult(getParent(), null);
			httpResult.setHandler(handler);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("apikey",LoginAcvtivity.apikey));
			HttpResult.status = false;
			httpResult.getHttpResult("GetMyFocusFwzs", params,"getMyFocusFwzs");
		} else {
			Toast.makeText(this, "数据处理中，请稍后!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Has no busy check of its own; it runs only from the handler once the followed reply has
	 * arrived.
	 */
	private void getCommendFwzs(){
		HttpResult httpResult = new HttpResult(getParent(),"正在加载数据");
		httpResult.setHandler(handler);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("apikey", LoginAcvtivity.apikey));
		params.add(new BasicNameValuePair("clientFwzCodeList", clientFwzCodeList));
		Log.i("TAG", clientFwzCodeList + "********clientFwzCodeList*");
		httpResult.getHttpResult("GetCommendFwzs", params,"getCommendFwzs");
		
	}
	
	private void findView(){
		list_my = (XListView)findViewById(R.id.list_my);
		list_my.setPullRefreshEnable(true);
		list_my.setPullLoadEnable(false);
		list_my.setXListViewListener(this);
		myAttentionAdapter = new AttentionNewAdapter(MyAttentionNewActivity.this, myAttentionList);
		list_my.setAdapter(myAttentionAdapter);
		list_my.setOnItemClickListener(onItemClickListener);
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// XListView puts its refresh header at position 0, so positions are one ahead of the
			// list index.
			MyAttention attention = myAttentionList.get(position-1);

			// Placeholder rows have neither name nor address, so tapping them does nothing.
			if(!DateUtil.isEmpty(attention.getFwzname()) ||
			   !DateUtil.isEmpty(attention.getFwzaddr()))
			{
				getFwzInfo(attention.getFwzcode());
			} 
		}
	};
	
	private void getFwzInfo(String fwzcode) {
		HttpResult httpResult = new HttpResult(getParent(), "正在获取该服务站基础信息");
		httpResult.setHandler(handler);
		HttpResult.TYPE = "INFO";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("apikey", LoginAcvtivity.apikey));
		params.add(new BasicNameValuePair("fwzcode", fwzcode));
		httpResult.getHttpResult("GetFwzInfo", params, "getFwzInfo");
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The list is cleared first so a refresh does not duplicate rows; attentionBean_my
			// must already hold the reply.
			case HttpResult.GET_MYFOCUSFWZS:
				if(myAttentionList != null){
					myAttentionList.clear();
				}
				//我的关注
				my_attentions = attentionBean_my.getList();
				if(my_attentions != null && my_attentions.length > 0){
					for (MyAttention myAttention : my_attentions) {
						myAttention.setStatus(1);
						myAttentionList.add(myAttention);
					}
				} else {
					MyAttention myAttention = new MyAttention();
					myAttention.setStatus(1);
					myAttentionList.add(myAttention);
				}
				myAttentionAdapter.notifyDataSetChanged();
				//系统推荐
				getCommendFwzs();
				break;
				
			case HttpResult.GET_MYFOCUSFWZS_RECOMMEND:
				//系统推荐
				recommend_attentions = attentionBean_recommend.getList();
				if(recommend_attentions != null && recommend_attentions.length > 0){
					for (MyAttention myAttention : recommend_attentions) {
						myAttention.setStatus(0);
						myAttentionList.add(myAttention);
					}
				} else {
					MyAttention myAttention = new MyAttention();
					myAttention.setStatus(0);
					myAttentionList.add(myAttention);
				}
				// A new adapter is built over the same list object and set on the list view.
				myAttentionAdapter = new AttentionNewAdapter(MyAttentionNewActivity.this, myAttentionList);
				list_my.setAdapter(myAttentionAdapter);
				myAttentionAdapter.notifyDataSetChanged();
				// The refresh time is stamped and the spinner stopped only after the second reply,
				// so a refresh stays visible until both requests finish.
				getTime();
				break;
				
			case HttpResult.GET_FWZ_INFO:
				AttentionDetail attentionDetail = attentionDetailBean.getIntro();
                if(attentionDetail == null){
                	Toast.makeText(MyAttentionNewActivity.this, "暂无服务站详细信息", Toast.LENGTH_SHORT).show();
                } else {
                	// An isfocus of "1" opens the followed-station screen, anything else the
                	// recommended one; the detail is handed over through a static field before
                	// starting.
                	if(attentionDetail.getIsfocus().equals("1")){
    					AttentionDetailActivity.attentionDetail = attentionDetail;
    					startActivity(new Intent(MyAttentionNewActivity.this, AttentionDetailActivity.class));
    				} else {
    					AttentionRecommendDetailActivity.attentionDetail = attentionDetail;
    					startActivity(new Intent(MyAttentionNewActivity.this, AttentionRecommendDetailActivity.class));
    				}
                }
                
				break;
				
			default:
				break;
			}
		};
	};
	
	public class AttentionReceiver extends BroadcastReceiver {   // 接收广播消息
        @Override
        public void onReceive(Context context, Intent intent) { 
          if (ATTENTION_ACTION.equals(intent.getAction())) {
        	  //更新本地的
        	  query();
        	  getMyFocusFwzs();
          }
        }
    }  
	
	//Initialize BroadcastReceiver
	public void registerMessageReceiver() {
		mattentionReceiver = new AttentionReceiver();
		IntentFilter filter = new IntentFilter();
		// High priority places this receiver early when the action is sent as an ordered
		// broadcast.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(ATTENTION_ACTION);
		registerReceiver(mattentionReceiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		if(mattentionReceiver != null)
			unregisterReceiver(mattentionReceiver);
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		//刷新查询
		query();
		getMyFocusFwzs();
	}
	@Override
	public void onLoadMore() {
		
	}
	
	public void getTime(){
		Time time = new Time();
		time.setToNow();// 获取当前时间
		// Shows the current time as two-digit year, month, day, hour and minute under the refresh
		// header.
		list_my.setRefreshTime(time.format("%y-%m-%d %H:%M"));
		list_my.stopRefresh();
	}

}
