package com.zenralix.quicke.bean;

public class MessageAdBean extends InfoBean {

	private int count;
	private MessageAd[] ads;

	public int getCount() {
		return count;
	}

	public MessageAd[] getAds() {
		return ads;
	}

	@Override
	public MessageAdBean getBean(String json) {
		return parse(json, MessageAdBean.class);
	}
}
