/*
 * Lists BindUser entries from a List, one banding_item row each, and puts each user's getName()
 * value into the view named tv_tel. Recycled rows keep their text view in the tag.
 */
package com.zenralix.quicke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenralix.quicke.R;
import com.zenralix.quicke.bean.BindUser;

import java.util.List;

public class BandingAdapter extends BaseAdapter{

	private Context context;
	
	private List<BindUser> bindUsers;
	
	public BandingAdapter(Context context,List<BindUser> bindUsers){
		this.context = context;
		this.bindUsers = bindUsers;
	}

	@Override
	public int getCount() {
		// A null list yields no rows.
		return bindUsers == null ? 0 : bindUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return bindUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView myView = new MyView();
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.banding_item, null);
			myView.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
			// Storing the holder as the tag lets a recycled convertView skip inflation and lookup
			// on later binds.
			convertView.setTag(myView);
		}else{
			myView = (MyView) convertView.getTag();
		}
		
		myView.tv_tel.setText(bindUsers.get(position).getName());
		
		return convertView;
	}
	
	class MyView{
		
		TextView tv_tel;
		
	}
}
