/*
 * Process-wide setup: on start it initializes the Baidu map SDK and JPush, and it holds static
 * location fields, with coordinates starting at -1, for other screens to share.
 */
package com.zenralix.quicke;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;

public class BaseApplication extends Application {
	public static LocationClient mLocClient;
	public static String         address = ""; // 获取地址信息
	public static double curLongitude = -1, curLatitude = -1;// 获取经纬度信息
	public static String         city = ""; // 获取城市信息
	public boolean m_bKeyRight = true;
	@Override
	public void onCreate() {
		super.onCreate();
		 	SDKInitializer.initialize(this);
	        JPushInterface.init(this);
	};

}
