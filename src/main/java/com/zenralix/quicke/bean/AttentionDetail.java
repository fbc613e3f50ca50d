/*
 * Plain mutable holder for one station's detail record, with every value, including the count and
 * the follow flag, kept as a String behind getter and setter pairs that do no checking or
 * conversion.
 */
package com.zenralix.quicke.bean;

public class AttentionDetail {

	private String fwzcode; // 订阅号
	private String fwzname; // 服务站名称
	private String fwzaddr;// 详细地址
	private String nick;// 联系人
	private String fwzdp;// 服务站图片
	private String openingtime;// 服务站营业时间
	private String tel;// 联系电话
	private String gps;// 服务站地址
	/**
	 * Kept as text, so a caller that needs a number must parse it itself and cope with null or
	 * non-numeric values.
	 */
	private String focuscount;// 关注数
	/**
	 * Text rather than a boolean, and null until a setter runs, so callers must compare string
	 * contents to read it.
	 */
	private String isfocus;// 是否关注
	
	public String getFwzcode() {
		return fwzcode;
	}

	public void setFwzcode(String fwzcode) {
		this.fwzcode = fwzcode;
	}

	public String getFwzname() {
		return fwzname;
	}

	public void setFwzname(String fwzname) {
		this.fwzname = fwzname;
	}

	public String getFwzaddr() {
		return fwzaddr;
	}

	public void setFwzaddr(String fwzaddr) {
		this.fwzaddr = fwzaddr;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getFwzdp() {
		return fwzdp;
	}

	public void setFwzdp(String fwzdp) {
		this.fwzdp = fwzdp;
	}

	public String getOpeningtime() {
		return openingtime;
	}

	public void setOpeningtime(String openingtime) {
		this.openingtime = openingtime;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getGps() {
		return gps;
	}

	public void setGps(String gps) {
		this.gps = gps;
	}

	public String getFocuscount() {
		return focuscount;
	}

	public void setFocuscount(String focuscount) {
		this.focuscount = focuscount;
	}

	public String getIsfocus() {
		return isfocus;
	}

	public void setIsfocus(String isfocus) {
		this.isfocus = isfocus;
	}

}
