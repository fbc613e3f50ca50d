package com.zenralix.quicke.bean;

public class MessageAd {

	private String src; // 图片地址

	public String getSrc() {
		return src;
	}
}
