package com.zenralix.quicke.bean;

/**
 * 当前用户信息的返回结果
 */
public class MineBean extends InfoBean {

	@Override
	public MineBean getBean(String json) {
		return parse(json, MineBean.class);
	}
}
