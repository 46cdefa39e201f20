/*
 * Reads and deletes column metadata in IBPS_BO_COLUMN through BaseJdbcDao, using the property list
 * given to the constructor.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.framework.persistence.dao.BaseJdbcDao;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 业务对象物理表列（IBPS_BO_COLUMN）的读写
 */
@Repository
public class BoColumnDao extends BaseJdbcDao<BoColumnPo> {
	public BoColumnDao() {
		super("IBPS_BO_COLUMN", BoColumnPo.class, "tableId", "defId", "name", "attrCode", "comment", "columnType", "charLen",
				"intLen", "decimalLen", "isNull", "isPk", "isFk", "defaultValue");
	}

	/** 按创建顺序 */
	public List<BoColumnPo> findByTableId(String tableId) {
		// A table's columns come back sorted by ID_.
		return query("TABLE_ID_=? ORDER BY ID_", tableId);
	}

	public void deleteByTableId(String tableId) {
		// Removes every column row of the table; BoColumn.deleteByTableId delegates to this
		// method.
		deleteBy("TABLE_ID_=?", tableId);
	}
}
