package com.zenralix.quicke.bean;

public class FwzProductBean extends InfoBean {

	private FwzProduct[] products;

	public FwzProduct[] getProducts() {
		return products;
	}

	@Override
	public FwzProductBean getBean(String json) {
		return parse(json, FwzProductBean.class);
	}
}
