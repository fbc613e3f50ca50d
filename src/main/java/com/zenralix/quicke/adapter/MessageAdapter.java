/*
 * Renders MessageInfo entries as message_item rows with a title, a date and a left icon picked
 * from the message's status string. Views are inflated once per recycled row and found again
 * through the holder stored in the tag.
 */
package com.zenralix.quicke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenralix.quicke.R;
import com.zenralix.quicke.bean.MessageInfo;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private Context context;

	private List<MessageInfo> messageInfos;

	public MessageAdapter(Context context, List<MessageInfo> messageInfos) {
		this.context = context;
		this.messageInfos = messageInfos;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return messageInfos == null ? 0 : messageInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return messageInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView myView = new MyView();
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_item, null);
			myView.iv_left = (ImageView) convertView.findViewById(R.id.iv_left);
			myView.tv_title = (TextView) convertView
					.findViewById(R.id.tv_title);
			myView.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(myView);
		} else {
			myView = (MyView) convertView.getTag();
		}

		myView.tv_title.setText(messageInfos.get(position).getTitle());
		myView.tv_date.setText(messageInfos.get(position).getDate());
		// The status is compared as a string. Exactly "0" gets message_img1, and any other value,
		// such as "1" or "2", gets message_ing2. The icon is set on every bind, so a recycled row
		// never keeps the previous message's icon.
		if (messageInfos.get(position).getStatus().equals("0")) {
			myView.iv_left.setImageResource(R.drawable.message_img1);
		} else {
			myView.iv_left.setImageResource(R.drawable.message_ing2);
		}
		return convertView;
	}

	class MyView {

		ImageView iv_left;

		TextView tv_title;

		TextView tv_date;
	}

}
