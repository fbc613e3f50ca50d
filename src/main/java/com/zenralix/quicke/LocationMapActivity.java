package com.zenralix.quicke;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenralix.quicke.bean.AttentionDetail;
import com.zenralix.quicke.view.ExitApplication;

/**
 * 在地图上标出一个服务站的位置。调用方在启动前设置attentionDetail。
 */
public class LocationMapActivity extends Activity {

	public static AttentionDetail attentionDetail = null;
	private MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.location_map);
		View heard = findViewById(R.id.heard);
		ImageView iv_left1 = (ImageView) heard.findViewById(R.id.iv_left1);
		iv_left1.setImageResource(R.drawable.back);
		iv_left1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView tv_name = (TextView) heard.findViewById(R.id.tv_name);
		tv_name.setText(R.string.localtion_title);
		mMapView = (MapView) findViewById(R.id.bmapView);
		if (attentionDetail != null) {
			tv_name.setText(attentionDetail.getFwzname());
			// gps为"经度|纬度"
			if (attentionDetail.getGps() != null && attentionDetail.getGps().contains("|")) {
				String[] options = attentionDetail.getGps().split("\\|");
				LatLng ll = new LatLng(Double.parseDouble(options[1]), Double.parseDouble(options[0]));
				BaiduMap baiduMap = mMapView.getMap();
				baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(16.0f));
				baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
				baiduMap.addOverlay(new MarkerOptions().position(ll)
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_logo2)));
			}
		}
	}

	@Override
	protected void onPause() {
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
		mMapView.onDestroy();
		super.onDestroy();
	}
}
