package com.zenralix.quicke.bean;

public class FwzServices {

	private String title;

	public String getTitle() {
		return title;
	}
}
