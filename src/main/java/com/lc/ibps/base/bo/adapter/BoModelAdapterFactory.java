/*
 * Chooses a data adapter by type name. Only "json", in any letter case, is accepted, and each call
 * returns a new JsonBoModelAdapter.
 */
package com.lc.ibps.base.bo.adapter;

import com.lc.ibps.base.bo.exception.BoBaseException;

/**
 * 按数据类型取数据适配器，现只支持 json
 */
public class BoModelAdapterFactory {
	public static BoModelAdapter get(String dataType) {
		if ("json".equalsIgnoreCase(dataType))
			return new JsonBoModelAdapter();
		throw new BoBaseException("不支持的数据类型：" + dataType);
	}
}
