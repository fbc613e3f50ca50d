package com.zenralix.quicke.bean;

public class MyAttentionBean extends InfoBean {

	private MyAttention[] list;

	public MyAttention[] getList() {
		return list;
	}

	@Override
	public MyAttentionBean getBean(String json) {
		return parse(json, MyAttentionBean.class);
	}
}
