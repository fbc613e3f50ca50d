package com.zenralix.quicke.bean;

public class BindUser {

	private String name; // 绑定的手机号

	public BindUser(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
