/*
 * Binds a fixed array of MyAttention records to list rows built from the attention_item layout,
 * with each record's name and address in two text views. Rows are recycled through the ListView's
 * convertView. The looked-up text views are cached in the row's tag, so later binds skip
 * findViewById.
 */
package com.zenralix.quicke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenralix.quicke.R;
import com.zenralix.quicke.bean.MyAttention;

public class AttentionAdapter extends BaseAdapter{

	private Context context;
	
	private MyAttention[] myAttentions;
	
	public AttentionAdapter(Context context,MyAttention[] myAttentions){
		this.context = context;
		this.myAttentions = myAttentions;
	}
	
	@Override
	public int getCount() {
		// A null array counts as an empty list, so the list shows no rows instead of failing.
		return myAttentions == null ? 0 : myAttentions.length;
	}

	@Override
	public Object getItem(int position) {
		return myAttentions[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView myView = new MyView();
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.attention_item, null);
			myView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			myView.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
			// The tag is the only link from a recycled row back to its text views, and the else
			// branch reads it back when convertView is non-null.
			convertView.setTag(myView);
		}else{
			myView = (MyView) convertView.getTag();
		}
		
		myView.tv_name.setText(myAttentions[position].getFwzname());
		myView.tv_addr.setText(myAttentions[position].getFwzaddr());
		
		return convertView;
	}
	
	class MyView{
		
		TextView tv_name;
		
		TextView tv_addr;
	}

}
