/*
 * Reads attribute rows from IBPS_BO_ATTR through BaseJdbcDao, whose constructor lists the mapped
 * entity properties.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.framework.persistence.dao.BaseJdbcDao;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 业务对象属性（IBPS_BO_ATTR）的查询
 */
@Repository
public class BoAttributeDao extends BaseJdbcDao<BoAttributePo> {
	public BoAttributeDao() {
		super("IBPS_BO_ATTR", BoAttributePo.class, "defId", "code", "name", "fieldName", "dataType", "length", "precision", "isNull",
				"defaultValue");
	}

	/** 按创建顺序 */
	public List<BoAttributePo> findByDefId(String defId) {
		// Results are sorted by ID_, so the order follows how the ids sort.
		return query("DEF_ID_=? ORDER BY ID_", defId);
	}
}
