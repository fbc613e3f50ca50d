package com.zenralix.quicke.adapter;

import android.content.Context;
import android.view.View;

import com.zenralix.quicke.bean.MessageAd;

import java.util.List;

/**
 * 消息广告的ViewPager适配器，每张广告一页
 */
public class MyAdvAdapter extends AdvAdapter {

	public MyAdvAdapter(List<View> views, MessageAd[] messageAds, Context context) {
		super(views, context, null);
	}
}
