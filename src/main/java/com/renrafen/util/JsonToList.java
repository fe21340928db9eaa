/*
 * Converts between JSON arrays of objects and lists of string-keyed maps with Gson, using a new
 * Gson instance on each call.
 */
package com.renrafen.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JsonToList {

	private static final Logger LOG = LoggerFactory
			.getLogger(JsonToList.class);

	private JsonToList() {
	}

	//将json转成一个内部是Map类型的List
	public static List<Map<String, Object>> jsonTolistKeyMaps(String json) {
		LOG.debug("JsonToList.jsonToListKeyMaps called, json = " + json);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		try {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass carries the full generic list type to Gson at
			// runtime despite erasure. Gson reads JSON numbers inside these maps as Double.
			Type t = new TypeToken<List<Map<String, Object>>>() {
			}.getType();
			result = gson.fromJson(json, t);
		} catch (Exception e) {
			LOG.error("JsonToList.jsonToListKeyMaps 异常", e);
		}
		
		return result;
	}

	// 将内部是Map类型的list转成json
	public static String listKeyMapsToJson(List<Map<String, Object>> list) {
		Gson gson = new Gson();
		String result = gson.toJson(list);
		LOG.debug("JsonToList.listKeyMapsToJson called, json = {}", result);
		return result;
	}

}
