/*
 * JDBC access to IBPS_BO_ATTR_COLUMN through BaseJdbcDao, built from the table name, entity class
 * and mapped properties. Both lookups match FIELD_NAME_ by upper-casing both sides.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.framework.persistence.dao.BaseJdbcDao;

import org.springframework.stereotype.Repository;

/**
 * 业务对象属性与列的映射（IBPS_BO_ATTR_COLUMN）的读写；列名不区分大小写
 */
@Repository
public class BoAttrColumnDao extends BaseJdbcDao<BoAttrColumnPo> {
	public BoAttrColumnDao() {
		super("IBPS_BO_ATTR_COLUMN", BoAttrColumnPo.class, "defId", "attrCode", "fieldName", "tableId");
	}

	public BoAttrColumnPo getByDefIdFieldName(String defId, String fieldName) {
		return queryOne("DEF_ID_=? AND UPPER(FIELD_NAME_)=UPPER(?)", defId, fieldName);
	}

	/**
	 * Adding TABLE_ID_ separates the same field name when it appears in different tables of one
	 * definition.
	 */
	public BoAttrColumnPo getByDefIdTableIdFieldName(String defId, String tableId, String fieldName) {
		return queryOne("DEF_ID_=? AND TABLE_ID_=? AND UPPER(FIELD_NAME_)=UPPER(?)", defId, tableId, fieldName);
	}
}
