package com.zenralix.quicke.bean;

public class FwzServicesBean extends InfoBean {

	private FwzServices[] services;

	public FwzServices[] getServices() {
		return services;
	}

	@Override
	public FwzServicesBean getBean(String json) {
		return parse(json, FwzServicesBean.class);
	}
}
