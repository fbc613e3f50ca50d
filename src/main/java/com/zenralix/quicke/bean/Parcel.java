/*
 * Plain mutable holder for one parcel record, with its identifiers, company, time and station code
 * kept as Strings plus a boolean check flag, exposed through getter and setter pairs that do no
 * checking.
 */
package com.zenralix.quicke.bean;

public class Parcel {

	/**
	 * Held as text even though it is a record id, so any numeric use needs parsing.
	 */
	private String expressid; // 数据库id
	private String expressno; // 快递号
	private String comname; // 公司名称
	private String time; // 入库时间
	private String fwzcode; // 服务站code
	/**
	 * A primitive boolean that is false until setIscheck is called; its getter takes the isXxx
	 * form.
	 */
	private boolean ischeck;

	public String getExpressid() {
		return expressid;
	}

	public void setExpressid(String expressid) {
		this.expressid = expressid;
	}

	public String getExpressno() {
		return expressno;
	}

	public void setExpressno(String expressno) {
		this.expressno = expressno;
	}

	public String getComname() {
		return comname;
	}

	public void setComname(String comname) {
		this.comname = comname;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFwzcode() {
		return fwzcode;
	}

	public void setFwzcode(String fwzcode) {
		this.fwzcode = fwzcode;
	}

	public boolean isIscheck() {
		return ischeck;
	}

	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
	}

}
