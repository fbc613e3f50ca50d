package com.zenralix.quicke.bean;

public class ImageInfo {

	private String img; // 图片地址
	private String text; // 说明

	public String getImg() {
		return img;
	}

	public String getText() {
		return text;
	}
}
