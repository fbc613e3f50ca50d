package com.zenralix.quicke.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtil {

	private static final Pattern IMG_SRC = Pattern.compile(
			"<img[^>]*?\\ssrc\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);

	/**
	 * 按顺序取出html中每个img标签的src
	 */
	public static List<String> getImgStrs(String html) {
		List<String> srcs = new ArrayList<String>();
		Matcher matcher = IMG_SRC.matcher(html);
		while (matcher.find()) {
			srcs.add(matcher.group(1));
		}
		return srcs;
	}
}
