package com.zenralix.quicke.bean;

public class FwzProduct {

	private String img; // 图片地址
	private String pname; // 名称
	private String price; // 价格
	private String pid;
	private String cid;

	public String getImg() {
		return img;
	}

	public String getPname() {
		return pname;
	}

	public String getPrice() {
		return price;
	}

	public String getPid() {
		return pid;
	}

	public String getCid() {
		return cid;
	}
}
