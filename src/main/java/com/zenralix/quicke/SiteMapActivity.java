/*
 * Shows a map of service stations around the device's current city and lets the user look up one
 * station by its code. onCreate first joins the codes of the status-0 rows in t_recommend into a
 * comma list. When isNet is set, it then starts the map and the location client. The first
 * location fix that passes the gate centres the map and requests that city's station coordinates,
 * sending the code list along. Replies reach handler through the static beans: GET_FWZ_GPS draws
 * one marker per station, and GET_FWZ_INFO either opens a detail screen or centres the map on a
 * searched station. Every request here needs HttpResult.status to be true and sets it false as it
 * is sent.
 */
package com.zenralix.quicke;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenralix.quicke.bean.AttentionDetail;
import com.zenralix.quicke.bean.AttentionDetailBean;
import com.zenralix.quicke.bean.FwzGps;
import com.zenralix.quicke.bean.FwzGpsBean;
import com.zenralix.quicke.db.DBManager;
import com.zenralix.quicke.http.HttpResult;
import com.zenralix.quicke.util.DateUtil;
import com.zenralix.quicke.view.ExitApplication;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SiteMapActivity extends Activity {
	/**
	 * The handler reads these two fields when GET_FWZ_GPS and GET_FWZ_INFO arrive, so each must be
	 * assigned before its message is handled.
	 */
	public static FwzGpsBean fwzGpsBean=null;
	public static AttentionDetailBean attentionDetailBean=null;
	private ImageView iv_search;
	private EditText et_code;
	private String code="";
	private DBManager dbManager;
	/**
	 * Read only once, in onCreate; when it is false initMaps never runs, so mBaiduMap stays null
	 * and locationFwz draws nothing.
	 */
	public static boolean isNet=true;
    public MyLocationListenner myListener = new MyLocationListenner();
    BaiduMap mBaiduMap;
    MapView mMapView = null;
    /**
     * Marker from the station list that currently shows the highlighted icon; the next tap on
     * another marker resets its icon.
     */
    private Marker mMarker0=null;
    LocationClient mLocClient;
    boolean isFirstLoc = true;
    BitmapDescriptor mCurrentMarker;
    private String city="";
    /**
     * Parallel to fwzGpss: index i of both arrays describes the same station, which lets a tapped
     * marker be matched back to its data.
     */
    private Marker[] mMarkers;
    /**
     * Codes joined by commas with no trailing comma, for example "A1,B2"; it stays empty when no
     * row matches.
     */
    private String clientFwzCodeList="";
    private FwzGps[] fwzGpss=null;
    private InfoWindow mInfoWindow;
    private AttentionDetail attentionDetail=null;
    private String type="";
    /**
     * Index into fwzGpss of the last tapped list marker; -1 until the first tap.
     */
    private int n=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.site_map);
		findView();
		dbManager=new DBManager(SiteMapActivity.this);
		query();
		if (isNet){
			initMaps();
		}else{
			Toast.makeText(SiteMapActivity.this, "网络未连,请连接后查看地图！", Toast.LENGTH_LONG).show();
		}
		
	}
	/**
	 * Appends to clientFwzCodeList instead of replacing it, so it relies on running once per
	 * instance, from onCreate.
	 */
	private void query(){
		Cursor cursor=null;
		try {
			cursor=dbManager.query("SELECT * FROM t_recommend where status = 0", null);
			if (cursor!=null&&cursor.moveToFirst()){
				do{
					String code=cursor.getString(cursor.getColumnIndex("code"));
					// Null and empty codes are skipped, so they never produce ",," in the list.
					if (code!=null&&!code.equals("")){
						this.clientFwzCodeList+=code+",";
					}
				}while(cursor.moveToNext());
				
			}
			// Trims the trailing comma: "A1,B2," becomes "A1,B2". A single code "A1," becomes
			// "A1". With no codes the string has no comma and stays empty.
			if (clientFwzCodeList.contains(",")){
				clientFwzCodeList=clientFwzCodeList.substring(0, this.clientFwzCodeList.length()-1);
			}
		} catch (Exception e) {
			// A failed query only logs; whatever was appended before the failure is still sent.
			e.printStackTrace();
		}finally{
			if (cursor!=null){
				cursor.close();
			}
		}
	}
	
	/**
	 * GET_FWZ_GPS delivers the city's station list. GET_FWZ_INFO delivers one station's details, and
	 * type tells who asked for them: "LIST" (info window tap) or "DETAIL" (search).
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HttpResult.GET_FWZ_GPS:
				fwzGpss=fwzGpsBean.getFwzs();
				initOverlay();
				break;
			case HttpResult.GET_FWZ_INFO:
				attentionDetail=attentionDetailBean.getIntro();
				if (type.equals("LIST")){
					if (attentionDetail==null){
						Toast.makeText(SiteMapActivity.this, "暂无该服务站详细信息", Toast.LENGTH_SHORT).show();
					}else if (attentionDetail.getIsfocus().equals("1")){
						AttentionDetailActivity.attentionDetail=attentionDetail;
						startActivity(new Intent(SiteMapActivity.this, AttentionDetailActivity.class));
					}else{
						AttentionRecommendDetailActivity.attentionDetail=attentionDetail;
						startActivity(new Intent(SiteMapActivity.this, AttentionRecommendDetailActivity.class));
					}
				}else{
					// Runs for every non-LIST reply, before the null check, so a search that finds
					// nothing still removes all station markers from the map.
					clearOverlay(mMapView);
					if (attentionDetail==null){
						Toast.makeText(SiteMapActivity.this, "暂无该服务站详细信息", Toast.LENGTH_SHORT).show();
					}else{
						locationFwz();
					}
				}
				break;
			}
		}
	};
	private void getFwzsGpsByCityName(){
		if (HttpResult.status){
			HttpResult httpResult = new HttpResult(getParent(), "正在获取服务站位置");
			httpResult.setHandler(handler);
			// HttpResult.TYPE is a static that all screens share; it is overwritten per request,
			// with "SITEMAP" here and "MAP" in getFwzInfo.
			HttpResult.TYPE = "SITEMAP";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("apikey", LoginAcvtivity.apikey));
			params.add(new BasicNameValuePair("cityname", city));
			params.add(new BasicNameValuePair("clientFwzCodeList", clientFwzCodeList));
			// The gate is closed before sending. Any further request made while it stays false
			// only shows the busy toast.
			HttpResult.status = false;
			httpResult.getHttpResult("GetFwzsGpsByCityName", params, "getFwzsGpsByCityName");
		}else{
			Toast.makeText(SiteMapActivity.this, "数据处理中，请稍后!", Toast.LENGTH_SHORT).show();
		}
	}
	
	 private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.iv_search:
						code=et_code.getText().toString();
						if (code.equals("")){
							Toast.makeText(SiteMapActivity.this, "请输入服务站编号！", Toast.LENGTH_SHORT).show();
						} else{
							getFwzInfo(code, "DETAIL");
						}
						break;
				}
			}
		};
		private void findView() {
			iv_search=(ImageView) findViewById(R.id.iv_search);
			iv_search.setOnClickListener(onClickListener);
			et_code=(EditText) findViewById(R.id.et_code);
			mMapView = (MapView) findViewById(R.id.bmapView);
		}
		private void initMaps() {
			mBaiduMap = mMapView.getMap();
	        // The map starts at zoom level 14.
	        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
			mBaiduMap.setMapStatus(msu);
			mBaiduMap.setMyLocationEnabled(true);
	        // 定位初始化
	        mLocClient = new LocationClient(getApplicationContext());
	        mLocClient.registerLocationListener(myListener);
	        LocationClientOption option = new LocationClientOption();
	        option.setOpenGps(true);// 打开gps
	        option.setAddrType("all");
	        option.setCoorType("bd09ll"); // 设置坐标类型
	        // Asks for a fix about every 1000 ms. Each fix moves the my-location dot, but
	        // isFirstLoc lets only one of them recentre the map.
	        option.setScanSpan(1000);
	        mLocClient.setLocOption(option);
	        mLocClient.start();
	        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
				
				@Override
				public boolean onMapPoiClick(MapPoi arg0) {
					return false;
				}
				
				@Override
				public void onMapClick(LatLng arg0) {
					// A tap on empty map area closes any open station window.
					mBaiduMap.hideInfoWindow();
				}
			});
		}
		
		
		/**
		 * 定位SDK监听函数
		 */
		public class MyLocationListenner implements BDLocationListener {

			@Override
			public void onReceiveLocation(BDLocation location) {
				// map view 销毁后不在处理新接收的位置
				if (location == null || mMapView == null) {
					return;
				}
				// city is overwritten on every fix; the station request uses the value from the
				// fix that passed the gate.
				city = location.getCity();
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();

				mBaiduMap.setMyLocationData(locData);
				// isFirstLoc limits centring and the station request to one run per activity
				// instance. A fix that comes while another request holds the gate waits for the next.
				if (isFirstLoc && HttpResult.status) {
					isFirstLoc = false;
					LatLng ll = new LatLng(location.getLatitude(),
							location.getLongitude());

					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
					
					// Stations are requested only when DateUtil.isExist accepts the city;
					// otherwise a toast names the city and no markers are ever drawn.
					if (DateUtil.isExist(city)){
						getFwzsGpsByCityName();
					}else{
						Toast.makeText(SiteMapActivity.this, "对不起，"+city+"，暂时还没有快e点服务站", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onReceivePoi(BDLocation poiLocation) {
		}
	}
			/**
			 * 显示服务站覆盖物
			 */
			public void initOverlay() {
				// A null or empty list draws nothing and keeps whatever marker listener was set
				// before.
				if (fwzGpss!=null&&fwzGpss.length>0){
					mMarkers = new Marker[fwzGpss.length];
					for (int i=0;i<fwzGpss.length;i++){
						FwzGps fwzGps=fwzGpss[i];
						// The "|" value holds longitude first. For example, "116.40|39.91" splits
						// into ["116.40","39.91"] and gives LatLng(39.91, 116.40). A value without
						// "|" fails at options[1].
						String[] options=fwzGps.getG().split("\\|");
						LatLng ll = new LatLng(Double.parseDouble(options[1]),Double.parseDouble(options[0]));
						BitmapDescriptor bdA = BitmapDescriptorFactory
								.fromResource(R.drawable.map_logo1);
						OverlayOptions ooA = new MarkerOptions().position(ll).icon(bdA)
								.zIndex(9).draggable(true);
						// Markers are added in array order and stored at the same index as their
						// FwzGps.
						Marker mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
						mMarkers[i]=mMarker;
					}
					// Replaces any earlier marker listener, including one set by locationFwz.
					mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
						/**
						 * 地图 Marker 覆盖物点击事件监听函数
						 * 
						 * @param marker
						 *            被点击的 marker
						 */
						@Override
						public boolean onMarkerClick(Marker marker) {
							// Puts the previous selection back to the normal icon before the
							// tapped marker gets the selected one.
							if (mMarker0!=null){
								mMarker0.setIcon(BitmapDescriptorFactory
										.fromResource(R.drawable.map_logo1));
							}
							marker.setIcon(BitmapDescriptorFactory
									.fromResource(R.drawable.map_logo2));
							mBaiduMap.hideInfoWindow();
							mMarker0=marker;
							View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.map_pop, null);
							TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
							TextView tv_tel=(TextView) view.findViewById(R.id.tv_tel);
							TextView tv_date=(TextView) view.findViewById(R.id.tv_date);
							TextView tv_addr=(TextView) view.findViewById(R.id.tv_addr);
							LatLng ll = marker.getPosition(); 
							Point p = mBaiduMap.getProjection().toScreenLocation(ll);
							// Moves the anchor 27 screen pixels up (smaller y) before converting
							// back to map coordinates, so the window sits above the marker instead
							// of on it.
							p.y -= 27;
							LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
							// Matches by reference against mMarkers. If no entry matches, the text
							// stays empty and n keeps its old index.
							for (int i = 0; i < fwzGpss.length; i++) {
								if (marker==mMarkers[i]){
									tv_name.setText(fwzGpss[i].getN());
									tv_tel.setText(fwzGpss[i].getT());
									tv_date.setText(fwzGpss[i].getO());
									tv_addr.setText(fwzGpss[i].getA());
									n=i;
								}
							}
							// A tap on the info window requests details with type "LIST", which
							// opens a detail screen on GET_FWZ_INFO.
							mInfoWindow=new InfoWindow(view,llInfo,new InfoWindow.OnInfoWindowClickListener() {
								
								@Override
								public void onInfoWindowClick() {
									// Reads n when the window is tapped, so it uses the station of
									// the marker that was tapped last.
									getFwzInfo(fwzGpss[n].getI(), "LIST");
								}
							});
							mBaiduMap.showInfoWindow(mInfoWindow);  
							// Returning true marks the marker tap as handled.
							return true;
						}
					});
				}
				
				
			}

			/**
			 * 清除所有Overlay
			 * 
			 * @param view
			 */
			public void clearOverlay(View view) {
				// Removes every overlay and hides the info window. mMarkers and fwzGpss still hold
				// the old entries.
				if (mBaiduMap != null) mBaiduMap.clear();
			}

			/**
			 * 重新添加Overlay
			 * 
			 * @param view
			 */
			public void resetOverlay(View view) {
				// Redraws the station markers from the current fwzGpss.
				clearOverlay(null);
				initOverlay();
			}

			@Override
			protected void onPause() {
				// Pause, resume and destroy are passed on to the MapView.
				mMapView.onPause();
				super.onPause();
			}

			@Override
			protected void onResume() {
				mMapView.onResume();
				super.onResume();

			}

			@Override
			protected void onDestroy() {
				// Location updates are stopped while mBaiduMap is still usable. mMapView is set to
				// null afterwards, so a fix that arrives late returns early in onReceiveLocation.
				if (mLocClient != null) {
					mLocClient.stop();
					mBaiduMap.setMyLocationEnabled(false);
				}
				mMapView.onDestroy();
				mMapView = null;
				super.onDestroy();
			}
			
			/**
			 * 获取服务站基础信息
			 */
			private void getFwzInfo(String fwzcode, String type) {
				// Uses the same gate as getFwzsGpsByCityName. A call made while it is closed
				// changes neither type nor the request.
				if (HttpResult.status) {
					HttpResult httpResult = new HttpResult(getParent(), "正在获取服务站基础信息");
					httpResult.setHandler(handler);
					HttpResult.TYPE = "MAP";
					// Only a request that is sent decides how its reply is handled.
					this.type = type;
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("apikey", LoginAcvtivity.apikey));
					params.add(new BasicNameValuePair("fwzcode", fwzcode));
					HttpResult.status = false;
					httpResult.getHttpResult("GetFwzInfo", params, "getFwzInfo");
				} else {
					Toast.makeText(SiteMapActivity.this, "数据处理中，请稍后!",Toast.LENGTH_SHORT).show();
				}
			}
			
			/**
			 * 定位服务站
			 */
			private void locationFwz(){
				// The GPS value uses the same "longitude|latitude" form. Without a pipe, or without
				// a map (no network at start), nothing is drawn.
				if (mBaiduMap != null && attentionDetail.getGps().contains("|")) {
					String[] options = attentionDetail.getGps().split("\\|");
					LatLng ll = new LatLng(Double.parseDouble(options[1]),
							Double.parseDouble(options[0]));

					MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
					mBaiduMap.animateMapStatus(u);
					BitmapDescriptor bdA = BitmapDescriptorFactory
							.fromResource(R.drawable.map_logo1);
					OverlayOptions ooA = new MarkerOptions().position(ll).icon(bdA)
							.zIndex(9).draggable(true);
					// final so the click listener can compare the tapped marker with this one.
					final Marker mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
					// Replaces the station list's listener, so list markers added earlier no
					// longer open their windows or set n.
					mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
						/**
						 * 地图 Marker 覆盖物点击事件监听函数
						 * 
						 * @param marker
						 *            被点击的 marker
						 */
						@Override
						public boolean onMarkerClick(Marker marker) {
							marker.setIcon(BitmapDescriptorFactory
									.fromResource(R.drawable.map_logo2));
							mBaiduMap.hideInfoWindow();
							View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.map_pop, null);
							TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
							TextView tv_tel=(TextView) view.findViewById(R.id.tv_tel);
							TextView tv_date=(TextView) view.findViewById(R.id.tv_date);
							TextView tv_addr=(TextView) view.findViewById(R.id.tv_addr);
							LatLng ll = marker.getPosition(); 
							Point p = mBaiduMap.getProjection().toScreenLocation(ll);
							p.y -= 27;
							LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
							// clearOverlay ran just before, so this is normally the only marker on
							// the map and gets the searched station's text.
							if (mMarker==marker){
								tv_name.setText(attentionDetail.getFwzname());
								tv_tel.setText(attentionDetail.getTel());
								tv_date.setText(attentionDetail.getOpeningtime());
								tv_addr.setText(attentionDetail.getFwzaddr());
							}
							mInfoWindow=new InfoWindow(view,llInfo,new InfoWindow.OnInfoWindowClickListener() {
								
								@Override
								public void onInfoWindowClick() {
									// Reads attentionDetail at tap time, so a later GET_FWZ_INFO
									// reply changes which station and which screen open.
									if (attentionDetail.getIsfocus().equals("1")){
										AttentionDetailActivity.attentionDetail=attentionDetail;
										startActivity(new Intent(SiteMapActivity.this, AttentionDetailActivity.class));
									}else{
										AttentionRecommendDetailActivity.attentionDetail=attentionDetail;
										startActivity(new Intent(SiteMapActivity.this, AttentionRecommendDetailActivity.class));
									}
								}
							});
							mBaiduMap.showInfoWindow(mInfoWindow);  
							return true;
						}
					});
				}
			}
}
