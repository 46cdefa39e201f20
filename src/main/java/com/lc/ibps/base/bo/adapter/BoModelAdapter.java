package com.lc.ibps.base.bo.adapter;

import com.lc.ibps.base.bo.model.DataObjectModel;

/**
 * 将外来数据装入业务数据模型
 */
public interface BoModelAdapter {
	/** 数据为空时模型不变，否则按键合并到模型的数据中 */
	void loadData(Object data, DataObjectModel model);
}
