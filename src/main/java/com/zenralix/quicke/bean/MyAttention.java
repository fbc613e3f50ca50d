/*
 * Plain mutable holder for one followed station's code, name, address and an integer status,
 * exposed through getter and setter pairs.
 */
package com.zenralix.quicke.bean;

public class MyAttention {

	private String fwzcode;
	private String fwzname;
	private String fwzaddr;
	/**
	 * A primitive int, so an unset instance reports 0, while the String fields stay null.
	 */
	private int status;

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
