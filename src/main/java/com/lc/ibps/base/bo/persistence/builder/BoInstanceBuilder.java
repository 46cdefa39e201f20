/*
 * Copies a model's id, definition id, create time and bare data into a new BoInstancePo. The data
 * is getData's text, which has no defCode wrapper.
 */
package com.lc.ibps.base.bo.persistence.builder;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;

/**
 * 由数据模型生成实例表记录
 */
public class BoInstanceBuilder {
	public static BoInstancePo build(DataObjectModel model) {
		BoInstancePo po = new BoInstancePo();
		po.setId(model.getId());
		po.setDefId(model.getDefId());
		po.setData(model.getData());
		po.setCreateTime(model.getCreateTime());
		return po;
	}
}
