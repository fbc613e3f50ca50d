package com.zenralix.quicke.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.SmsManager;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.zenralix.quicke.MessageDetailActivity;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 网络、设备标识、电话、短信与分享
 */
public class SdkUtil {

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 本机的标识，首次生成后保存，之后不变
	 */
	public static String getMyUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			sp.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	/**
	 * 打开拨号界面并填入号码
	 */
	public static void skipTel(Context context, String tel) {
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
	}

	/**
	 * 发送短信，发送结果以MessageDetailActivity.SMS_SEND_ACTIOIN广播返回
	 */
	public static void sendSms(Context context, String tel, String text) {
		SmsManager smsManager = SmsManager.getDefault();
		ArrayList<String> parts = smsManager.divideMessage(text);
		ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
		for (int i = 0; i < parts.size(); i++) {
			// 只有最后一段回报结果，整条短信只提示一次
			sentIntents.add(i < parts.size() - 1 ? null : PendingIntent.getBroadcast(context, 0,
					new Intent(MessageDetailActivity.SMS_SEND_ACTIOIN), 0));
		}
		smsManager.sendMultipartTextMessage(tel, null, parts, sentIntents, null);
	}

	/**
	 * 一键分享到指定平台
	 */
	public static void showOnekeyshare(String imageUrl, String text, Context context,
			String platform, boolean silent) {
		OnekeyShare oks = new OnekeyShare();
		oks.setPlatform(platform);
		oks.setText(text);
		oks.setImageUrl(imageUrl);
		oks.setSilent(silent);
		oks.show(context);
	}
}
