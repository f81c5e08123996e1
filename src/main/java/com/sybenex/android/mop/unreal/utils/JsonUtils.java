/*
 * Thin adapters for engine-side callers: string lists and string maps are built here, while toMap
 * hands the work to the SDK's Kotlin JsonUtils.
 */
package com.sybenex.android.mop.unreal.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the JSON parameters of the engine calls into the collections the SDK API takes.
 */
public class JsonUtils {

	/**
	 * Each element as text; a null array gives null.
	 */
	public static List<String> toJsonStringList(JSONArray array) {
		if (array == null) {
			return null;
		}
		List<String> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			// Each element is read as text, so a number 7 becomes "7".
			list.add(array.optString(i));
		}
		return list;
	}

	/**
	 * Keeps the JSON value types: nested objects become maps and arrays become lists.
	 */
	public static Map<String, Object> toMap(JSONObject json) {
		return com.sybenex.android.mop.utils.JsonUtils.jsonToMap(json);
	}

	/**
	 * Every value as text, e.g. 3 becomes "3".
	 */
	public static Map<String, String> getStringMapFromJsonObject(JSONObject json) {
		// LinkedHashMap keeps the keys in the order json.keys() gives them. Unlike
		// toJsonStringList there is no null check, so json must not be null.
		Map<String, String> map = new LinkedHashMap<>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.optString(key));
		}
		return map;
	}
}
