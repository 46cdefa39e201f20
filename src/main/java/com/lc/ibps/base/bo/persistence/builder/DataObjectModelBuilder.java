/*
 * Fills a model from a definition and, when given, a stored instance record; boDef must not be
 * null.
 */
package com.lc.ibps.base.bo.persistence.builder;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;

/**
 * 由业务对象定义与实例表记录装配数据模型；记录为 null 时模型无数据
 */
public class DataObjectModelBuilder {
	public static DataObjectModel build(DataObjectModel model, BoInstancePo po, BoDefPo boDef) {
		// The definition is set before setData so that stored bare data lands under its code;
		// stored data wrapped in a different key stays whole.
		model.setBoDef(boDef);
		model.setDefId(boDef.getId());
		model.setSaveType(boDef.getSaveType());
		if (po != null) {
			model.setId(po.getId());
			model.setData(po.getData());
			model.setCreateTime(po.getCreateTime());
		}
		return model;
	}
}
