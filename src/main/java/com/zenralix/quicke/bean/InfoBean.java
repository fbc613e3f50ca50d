package com.zenralix.quicke.bean;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * 服务端返回的通用结果：是否成功、提示信息和状态码。其他返回结果都在此基础上增加各自的字段。
 */
public class InfoBean {

	private boolean success;
	private String info;
	private int state;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public InfoBean getBean(String json) {
		return parse(json, InfoBean.class);
	}

	/**
	 * 按字段名解析服务端返回的Json，无法解析时抛出异常
	 */
	protected static <T> T parse(String json, Class<T> type) {
		T bean = new Gson().fromJson(json, type);
		if (bean == null) {
			throw new JsonParseException("无返回数据");
		}
		return bean;
	}
}
