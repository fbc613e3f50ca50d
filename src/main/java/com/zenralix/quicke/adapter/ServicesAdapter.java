/*
 * Lists FwzServices entries as attention_detail_services_item rows that show only each entry's
 * title, with the title view cached in the recycled row's tag.
 */
package com.zenralix.quicke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenralix.quicke.R;
import com.zenralix.quicke.bean.FwzServices;

public class ServicesAdapter extends BaseAdapter {

	private Context context;

	private FwzServices[] fwzServices;

	public ServicesAdapter(Context context, FwzServices[] fwzServices) {
		this.context = context;

		this.fwzServices = fwzServices;
	}

	@Override
	public int getCount() {
		// A null array gives a count of zero, so the list shows no rows.
		return fwzServices == null ? 0 : fwzServices.length;
	}

	@Override
	public Object getItem(int position) {
		return fwzServices[position];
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
					R.layout.attention_detail_services_item, null);
			myView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(myView);
		} else {
			myView = (MyView) convertView.getTag();
		}
		
		// The title is set on every bind, replacing any text left on a recycled row.
		myView.tv_title.setText(fwzServices[position].getTitle());

		return convertView;
	}

	class MyView {

		TextView tv_title;

	}

}
