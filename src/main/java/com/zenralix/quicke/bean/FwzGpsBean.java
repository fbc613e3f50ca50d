package com.zenralix.quicke.bean;

/**
 * 城市服务站位置列表，由JsonManage.parseFwzGps填充
 */
public class FwzGpsBean extends InfoBean {

	private FwzGps[] fwzs;

	public FwzGps[] getFwzs() {
		return fwzs;
	}

	public void setFwzs(FwzGps[] fwzs) {
		this.fwzs = fwzs;
	}
}
