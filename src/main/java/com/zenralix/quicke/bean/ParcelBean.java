package com.zenralix.quicke.bean;

public class ParcelBean extends InfoBean {

	private Parcel[] list;

	public Parcel[] getList() {
		return list;
	}

	@Override
	public ParcelBean getBean(String json) {
		return parse(json, ParcelBean.class);
	}
}
