/*
 * Lists MyAttention records using the attention_item_new layout. Each row shows the record's name
 * and address in a footer block. When DateUtil.isEmpty reports both are empty, the row shows a
 * warning chosen by the record's status instead. A header image and divider appear only on the
 * first row whose status is 0, which getPositionForSection finds by scanning the list from the
 * start on every bind. Row views are cached in the recycled row's tag.
 */
package com.zenralix.quicke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenralix.quicke.R;
import com.zenralix.quicke.bean.MyAttention;
import com.zenralix.quicke.util.DateUtil;

import java.util.List;

public class AttentionNewAdapter extends BaseAdapter{

	private Context context;
	
	private List<MyAttention> datas;
	
	public AttentionNewAdapter(Context context,List<MyAttention> datas){
		this.context = context;
		this.datas = datas;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows, and getPositionForSection then returns -1.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyView myView = new MyView();
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.attention_item_new, null);
			myView.rl_foot = (RelativeLayout) convertView.findViewById(R.id.rl_foot);
			myView.tv_addr = (TextView) convertView.findViewById(R.id.tv_addr);
			myView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			myView.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			myView.iv_img_line = (ImageView) convertView.findViewById(R.id.iv_img_line);
			myView.tv_warn0 = (TextView) convertView.findViewById(R.id.tv_warn0);
			myView.tv_warn1 = (TextView) convertView.findViewById(R.id.tv_warn1);
			convertView.setTag(myView);
		}else{
			myView = (MyView) convertView.getTag();
		}
		
		//第一次出现位
		if(position == getPositionForSection(0)){
			//组容器位置
			myView.iv_img.setVisibility(View.VISIBLE);
			// Reached only for the first status-0 row. For statuses [1, 1, 0, 0] that is position
			// 2. With no status-0 record, -1 matches no position and every row hides the image.
			myView.iv_img_line.setVisibility(View.VISIBLE);
			
			myView.iv_img.setAdjustViewBounds(true);
		}else{
			myView.iv_img.setVisibility(View.GONE);
			myView.iv_img_line.setVisibility(View.GONE);
		}
		
		// With no name or address to show, the footer is hidden and the status picks the warning:
		// 1 shows tv_warn0 and 0 shows tv_warn1.
		if(DateUtil.isEmpty(datas.get(position).getFwzname()) && DateUtil.isEmpty(datas.get(position).getFwzaddr())){
			if(datas.get(position).getStatus() == 1){
				myView.tv_warn0.setVisibility(View.VISIBLE);
				myView.tv_warn1.setVisibility(View.GONE);
			}else if(datas.get(position).getStatus() == 0){
				myView.tv_warn0.setVisibility(View.GONE);
				myView.tv_warn1.setVisibility(View.VISIBLE);
			}
			myView.rl_foot.setVisibility(View.GONE);
		}else{
			// Both warnings are hidden here explicitly because a recycled row may still show one
			// from an earlier record.
			myView.tv_warn0.setVisibility(View.GONE);
			myView.tv_warn1.setVisibility(View.GONE);
			myView.rl_foot.setVisibility(View.VISIBLE);
			
			myView.tv_name.setText(datas.get(position).getFwzname());
			myView.tv_addr.setText(datas.get(position).getFwzaddr());
		}
		
		return convertView;
	}
	
	class MyView{

		RelativeLayout rl_foot;
		
		TextView tv_name;
		
		TextView tv_addr;
		
		TextView tv_warn0;
		
		TextView tv_warn1;
		
		ImageView iv_img;
		
		ImageView iv_img_line;
	}
	
	/**
	 * Returns the index of the first record whose status equals section, or -1 if there is none.
	 * It stops at getCount(), so a null list returns -1 at once.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			int status = datas.get(i).getStatus();
			if (status == section) {
				return i;
			}
		}
		return -1;
	}

}
