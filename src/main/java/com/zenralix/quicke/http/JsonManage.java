/*
 * Turns JSON reply text into the GPS list bean and the version bean used by HttpResult's
 * callbacks. Both read the top-level success, info and state fields first; a JSON error there
 * makes them return null. Errors in the nested part are only printed, so a bean can come back with
 * its top-level fields set and its nested part unset.
 */
package com.zenralix.quicke.http;

import com.zenralix.quicke.bean.FwzGps;
import com.zenralix.quicke.bean.FwzGpsBean;
import com.zenralix.quicke.bean.Version;
import com.zenralix.quicke.bean.VersionBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述： 解析Json 数据
 */
public class JsonManage {
	/**
	 * 获取服务站gps
	 * 
	 * @param jsonString
	 * @return 解析失败时返回null
	 */
	public static FwzGpsBean parseFwzGps(String jsonString) {
		FwzGpsBean fwzGpsBean = null;
		try {
			fwzGpsBean = new FwzGpsBean();
			// A missing or mistyped success, info or state throws JSONException, caught below to
			// return null.
			JSONObject jsonObject = new JSONObject(jsonString);
			fwzGpsBean.setSuccess(jsonObject.getBoolean("success"));
			fwzGpsBean.setInfo(jsonObject.getString("info"));
			fwzGpsBean.setState(jsonObject.getInt("state"));
			// Its own catch keeps a bad array or element from discarding the top-level fields
			// already read.
			try {
				JSONArray fwzsJsonArray = jsonObject.getJSONArray("fwzs");
				// An empty array leaves fwzs unset; for example, success true, info "ok", state 0
				// and an empty fwzs array returns a bean with only those three fields.
				if (fwzsJsonArray != null && fwzsJsonArray.length() > 0) {
					FwzGps[] fwzs = new FwzGps[fwzsJsonArray.length()];
					for (int i = 0; i < fwzsJsonArray.length(); i++) {
						JSONObject objectJson = fwzsJsonArray.getJSONObject(i);
						FwzGps fwzGps = new FwzGps();
						fwzGps.setI(objectJson.getString("i"));
						fwzGps.setN(objectJson.getString("n"));
						fwzGps.setA(objectJson.getString("a"));
						fwzGps.setT(objectJson.getString("t"));
						fwzGps.setO(objectJson.getString("o"));
						fwzGps.setG(objectJson.getString("g"));
						fwzs[i] = fwzGps;
					}
					// Assigned only after every element parsed, so one element lacking any of the
					// six keys leaves fwzs unset rather than partly filled.
					fwzGpsBean.setFwzs(fwzs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			fwzGpsBean = null;
		}
		return fwzGpsBean;
	}

	
	public static VersionBean parseVersion(String jsonString) {
		VersionBean versionBean = null;
		try {
			versionBean = new VersionBean();
			JSONObject jsonObject = new JSONObject(jsonString);
			versionBean.setSuccess(jsonObject.getBoolean("success"));
			versionBean.setInfo(jsonObject.getString("info"));
			versionBean.setState(jsonObject.getInt("state"));
			// file is read only for a successful reply; a failed reply returns just the top-level
			// fields.
			if (versionBean.isSuccess()) {
				JSONObject fileJsonObject = null;
				// A missing file object or missing des, url or version key is printed and
				// swallowed, leaving file unset while the bean is still returned.
				try {
					fileJsonObject = jsonObject.getJSONObject("file");
					Version version = new Version();
					version.setDes(fileJsonObject.getString("des"));
					version.setUrl(fileJsonObject.getString("url"));
					version.setVersion(fileJsonObject.getString("version"));
					versionBean.setFile(version);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			versionBean = null;
		}
		return versionBean;
	}

	
}
