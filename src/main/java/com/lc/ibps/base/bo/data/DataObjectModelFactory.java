/*
 * Creates an empty DataObjectModel for the json data format. An empty format, or "json" in any
 * letter case, is accepted; any other format throws BoBaseException.
 */
package com.lc.ibps.base.bo.data;

import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.util.string.StringUtil;

/**
 * 按业务对象的数据格式新建数据模型，现只支持 json（为空时同 json）
 */
public class DataObjectModelFactory {
	public static DataObjectModel get(String dataFormat) {
		if (StringUtil.isEmpty(dataFormat) || "json".equalsIgnoreCase(dataFormat))
			return new DataObjectModel();
		throw new BoBaseException("不支持的数据格式：" + dataFormat);
	}
}
