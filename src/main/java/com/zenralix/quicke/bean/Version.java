package com.zenralix.quicke.bean;

public class Version {

	private String des; // 更新说明
	private String url; // 下载地址
	private String version; // 版本号

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
