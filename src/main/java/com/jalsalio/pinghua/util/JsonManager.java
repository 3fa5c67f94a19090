/*
 * Copies each JSONObject of an array into its own HashMap, in array order, for adapters that
 * expect maps.
 */
package com.jalsalio.pinghua.util;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * JSON 转换工具。
 */
public class JsonManager {

	/** 把对象数组转为 Map 列表（供 SimpleAdapter 等使用），每个对象一项 */
	public static List<HashMap<String, Object>> Json2List(JSONArray ja) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < ja.size(); i++) {
			// The copy is shallow: nested arrays and objects stay shared with the source.
			list.add(new HashMap<String, Object>(ja.getJSONObject(i)));
		}
		return list;
	}
}
