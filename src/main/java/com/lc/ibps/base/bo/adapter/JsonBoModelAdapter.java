/*
 * Merges JSON text or a map into a DataObjectModel. It first unwraps an attrName wrapper, then a
 * sole {defCode: ...} wrapper, and sets each remaining key at the path defCode.key.
 */
package com.lc.ibps.base.bo.adapter;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.json.JsonUtil;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

/**
 * JSON 数据适配器：数据为 JSON 文本或 Map，可包在 attrName 或 {defCode: ...} 之下
 */
public class JsonBoModelAdapter implements BoModelAdapter {
	@Override
	public void loadData(Object data, DataObjectModel model) {
		if (JsonUtil.isEmpty(data))
			return;
		JSON json = JSONSerializer.toJSON(data);
		if (model.getAttrName() != null)
			json = unwrap(json, model.getAttrName(), false);
		String code = model.getBoDef() == null ? null : model.getBoDef().getCode();
		// The code wrapper is removed only when it is the single key and holds an object or array.
		// For example, {order:{customer:'ACME'}} becomes {customer:'ACME'}.
		json = unwrap(json, code, true);
		// When there is no definition code, or the data is an array, the whole JSON replaces the
		// model's data instead of being merged key by key.
		if (code == null || !(json instanceof JSONObject)) {
			model.setData(json.toString());
			return;
		}
		JSONObject obj = (JSONObject) json;
		for (Object key : obj.keySet()) {
			model.set(code + "." + key, obj.get(key));
		}
	}

	/** 取 key 下的对象或数组；only 为 true 时 key 须是唯一的键 */
	private JSON unwrap(JSON json, String key, boolean only) {
		// A missing key or a scalar value leaves the input unchanged.
		if (!(json instanceof JSONObject) || (only && ((JSONObject) json).size() != 1))
			return json;
		Object value = ((JSONObject) json).opt(key);
		return value instanceof JSONObject || value instanceof JSONArray ? (JSON) value : json;
	}
}
