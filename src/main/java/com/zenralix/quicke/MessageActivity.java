package com.zenralix.quicke;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zenralix.quicke.adapter.MessageAdapter;
import com.zenralix.quicke.bean.MessageInfo;
import com.zenralix.quicke.db.DBManager;
import com.zenralix.quicke.view.ExitApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表：收到的推送消息，新的在前。点击后标为已读并打开详情。
 */
public class MessageActivity extends Activity {

	/** 收到新消息后通知列表刷新 */
	public static final String MESSAGE_ACTION = "com.zenralix.MESSAGE_ACTION";
	/** 系统消息的类型，其余为快件消息 */
	public static final String TYPE_SYSTEM = "1";

	private ListView lv_message;
	private DBManager dbManager;
	private List<MessageInfo> messageInfos = new ArrayList<MessageInfo>();
	private List<String> ids = new ArrayList<String>();
	private MessageReceiver mMessageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		dbManager = new DBManager(this);
		setContentView(R.layout.message);
		lv_message = (ListView) findViewById(R.id.xListView_list);
		lv_message.setOnItemClickListener(onItemClickListener);
		mMessageReceiver = new MessageReceiver();
		registerReceiver(mMessageReceiver, new IntentFilter(MESSAGE_ACTION));
	}

	@Override
	protected void onResume() {
		super.onResume();
		query();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}

	/**
	 * 读取t_message，新的在前
	 */
	private void query() {
		messageInfos.clear();
		ids.clear();
		Cursor cursor = null;
		try {
			cursor = dbManager.query("SELECT * FROM t_message ORDER BY _id DESC", null);
			while (cursor.moveToNext()) {
				MessageInfo info = new MessageInfo();
				info.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				info.setContent(cursor.getString(cursor.getColumnIndex("content")));
				info.setDate(cursor.getString(cursor.getColumnIndex("date")));
				info.setPid(cursor.getString(cursor.getColumnIndex("pid")));
				info.setType(cursor.getString(cursor.getColumnIndex("type")));
				info.setStatus(cursor.getString(cursor.getColumnIndex("status")));
				messageInfos.add(info);
				ids.add(cursor.getString(cursor.getColumnIndex("_id")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		lv_message.setAdapter(new MessageAdapter(this, messageInfos));
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MessageInfo info = messageInfos.get(position);
			ContentValues value = new ContentValues();
			value.put("status", "1");
			dbManager.update("t_message", value, "_id = ?", new String[] { ids.get(position) });
			info.setStatus("1");
			if (TYPE_SYSTEM.equals(info.getType())) {
				MessageSystemDetailActivity.messageInfo = info;
				startActivity(new Intent(MessageActivity.this, MessageSystemDetailActivity.class));
			} else {
				MessageDetailActivity.messageInfo = info;
				startActivity(new Intent(MessageActivity.this, MessageDetailActivity.class));
			}
		}
	};

	/**
	 * 收到新消息时刷新列表
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			query();
		}
	}
}
