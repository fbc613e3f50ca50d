package com.zenralix.quicke.bean;

public class ImageInfoBean extends InfoBean {

	private String title;
	private ImageInfo[] imgs;

	public String getTitle() {
		return title;
	}

	public ImageInfo[] getImgs() {
		return imgs;
	}

	@Override
	public ImageInfoBean getBean(String json) {
		return parse(json, ImageInfoBean.class);
	}
}
