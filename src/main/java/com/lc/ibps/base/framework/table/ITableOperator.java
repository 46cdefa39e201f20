/*
 * DDL side of physical table handling: creates and drops tables, sets table comments, and adds or
 * alters columns in batches. Each method may throw SQLException.
 */
package com.lc.ibps.base.framework.table;

import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.framework.table.model.Column;

import java.sql.SQLException;
import java.util.List;

/**
 * 物理表的 DDL 操作
 */
public interface ITableOperator {
	void createTable(BoTablePo table) throws SQLException;

	void updateTableComment(String tableName, String comment) throws SQLException;

	void addColumnBatch(String tableName, List<Column> columns) throws SQLException;

	/** 修改 columns 中名称在 names 里的列 */
	void updateColumnBatch(String tableName, List<String> names, List<Column> columns) throws SQLException;

	void dropTable(String tableName) throws SQLException;
}
