package com.zenralix.quicke;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.zenralix.quicke.db.DBManager;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 接收极光推送的自定义消息，存入t_message（未读），并通知消息列表刷新
 */
public class PushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		ContentValues value = new ContentValues();
		value.put("title", intent.getStringExtra(JPushInterface.EXTRA_TITLE));
		value.put("content", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
		value.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		// 附加字段为Json：pid与type
		JSONObject extras = new JSONObject();
		try {
			extras = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
		} catch (Exception e) {
			e.printStackTrace();
		}
		value.put("pid", extras.optString("pid"));
		value.put("type", extras.optString("type"));
		value.put("status", "0");
		DBManager dbManager = new DBManager(context);
		dbManager.insert("t_message", value);
		dbManager.closeDB();
		context.sendBroadcast(new Intent(MessageActivity.MESSAGE_ACTION));
	}
}
