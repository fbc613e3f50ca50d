package com.zenralix.quicke.bean;

/**
 * 软件更新结果，由JsonManage.parseVersion填充
 */
public class VersionBean extends InfoBean {

	private Version file;

	public Version getFile() {
		return file;
	}

	public void setFile(Version file) {
		this.file = file;
	}
}
