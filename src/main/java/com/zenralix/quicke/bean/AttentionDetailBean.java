package com.zenralix.quicke.bean;

public class AttentionDetailBean extends InfoBean {

	private AttentionDetail intro;

	public AttentionDetail getIntro() {
		return intro;
	}

	@Override
	public AttentionDetailBean getBean(String json) {
		return parse(json, AttentionDetailBean.class);
	}
}
