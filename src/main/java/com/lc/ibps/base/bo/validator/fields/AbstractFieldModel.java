/*
 * Base field model keeping the options JSONObject that setOption parses from a JSON string.
 */
package com.lc.ibps.base.bo.validator.fields;

import net.sf.json.JSONObject;

/**
 * <pre>
 * 描述：动态表单字段模型
 * </pre>
 */
public abstract class AbstractFieldModel implements IFieldModel {
	protected JSONObject option;

	@Override
	public void setOption(String options) {
		option = JSONObject.fromObject(options);
	}
}
