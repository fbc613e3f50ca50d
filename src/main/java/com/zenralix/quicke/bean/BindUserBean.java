package com.zenralix.quicke.bean;

public class BindUserBean extends InfoBean {

	private BindUser[] names;

	public BindUser[] getNames() {
		return names;
	}

	@Override
	public BindUserBean getBean(String json) {
		return parse(json, BindUserBean.class);
	}
}
