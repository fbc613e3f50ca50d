package com.zenralix.quicke.bean;

public class UserBean extends InfoBean {

	private String apikey;

	public String getApikey() {
		return apikey;
	}

	@Override
	public UserBean getBean(String json) {
		return parse(json, UserBean.class);
	}
}
