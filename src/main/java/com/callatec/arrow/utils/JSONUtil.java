package com.callatec.arrow.utils;

import org.json.JSONArray;

public class JSONUtil {

	/**
	 * Appends the items of second to first and returns first.
	 */
	public static JSONArray hebingJSONArray(JSONArray first, JSONArray second) {
		for (int i = 0; i < second.length(); i++) {
			first.put(second.opt(i));
		}
		return first;
	}
}
