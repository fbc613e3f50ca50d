/*
 * Lists Parcel records as parcel_item rows whose look depends on the type string given at
 * construction. Each row shows the express number with the company name, a reformatted time and
 * the code, and tapping the code broadcasts it. For types other than DAI_DAOZHAN and YI_TIHUO, an
 * unchecked parcel gets a status icon that opens OnlineActivity. The chosen parcel reaches
 * OnlineActivity through that activity's static field, which is set just before the activity
 * starts.
 */
package com.zenralix.quicke.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenralix.quicke.OnlineActivity;
import com.zenralix.quicke.ParcelActivity;
import com.zenralix.quicke.R;
import com.zenralix.quicke.bean.Parcel;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ParcelAdapter extends MyBaseAdapter {

	private Context context;
	
	/**
	 * Fixed for the adapter's life. getView compares it with "DAI_DAOZHAN" and "YI_TIHUO", and any
	 * other value takes the third layout branch.
	 */
	private String type;

	private Parcel[] parcels;

	public ParcelAdapter(Context context,String type, Parcel[] parcels) {
		this.context = context;
		this.type = type;
		this.parcels = parcels;
	}

	@Override
	public int getCount() {
		return parcels == null ? 0 : parcels.length;
	}

	@Override
	public Object getItem(int position) {
		return parcels[position];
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
					R.layout.parcel_item, null);
			myView.ll_status = (LinearLayout) convertView
					.findViewById(R.id.ll_status);
			myView.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			myView.iv_status = (ImageView) convertView
					.findViewById(R.id.iv_status);
			myView.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			myView.iv_click = (ImageView) convertView
					.findViewById(R.id.iv_click);
			myView.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			myView.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
			convertView.setTag(myView);
		} else {
			myView = (MyView) convertView.getTag();
		}

		final Parcel parcel = parcels[position];
		// Builds the label as the number followed by the company in parentheses; for example,
		// expressno "A1" and comname "X" give "A1(X)".
		myView.tv_id.setText(new StringBuilder().append(parcel.getExpressno())
				.append("(").append(parcel.getComname()).append(")").toString());
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		// Starts empty so that a time string that does not parse as "yyyy-MM-dd HH:mm:ss" shows as
		// a blank date. A parsed time is rewritten with the year-month-day pattern plus hours and
		// minutes, dropping the seconds.
		String date = "";
		try {
			date = sdf1.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.parse(parcel.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		myView.tv_date.setText(date);
		myView.tv_code.setText(parcel.getFwzcode());
		// A tap broadcasts PARCEL_ACTION with this parcel's code under the "FWZCODE"
		// extra. A new listener replaces the old one on each bind.
		myView.tv_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ParcelActivity.PARCEL_ACTION);
				intent.putExtra("FWZCODE", parcel.getFwzcode());
				context.sendBroadcast(intent);
			}
		});
		if (type.equals("DAI_DAOZHAN")) {
			myView.ll_status.setVisibility(View.GONE);
			myView.iv_click.setImageResource(R.drawable.click_img3);
		} else if (type.equals("YI_TIHUO")) {
			myView.ll_status.setVisibility(View.GONE);
			myView.iv_click.setImageResource(R.drawable.click_img1);
		} else {
			myView.iv_click.setImageResource(R.drawable.click_img2);
			// The parcel's check flag picks between a plain status text and a tappable status
			// icon, and only the icon gets a click listener.
			if (parcel.isIscheck()) {
				myView.tv_status.setVisibility(View.VISIBLE);
				myView.iv_status.setVisibility(View.GONE);
			} else {
				myView.tv_status.setVisibility(View.GONE);
				myView.iv_status.setVisibility(View.VISIBLE);
				myView.iv_status.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Assigned before startActivity, so the static field already holds this
						// parcel when the activity is launched.
						OnlineActivity.parcel = parcel;
						context.startActivity(new Intent(context,
								OnlineActivity.class));
					}
				});
			}
		}

		return convertView;
	}

	class MyView {

		TextView tv_id;

		ImageView iv_click;

		ImageView iv_status;

		TextView tv_code;

		LinearLayout ll_status;

		TextView tv_status;

		TextView tv_date;
	}

}
