/*
 * Read side of physical table handling: an existence check and the column list for one table name.
 */
package com.lc.ibps.base.framework.table;

import com.lc.ibps.base.framework.table.model.Column;

import java.util.List;

/**
 * 读取物理表的元数据
 */
public interface ITableMeta {
	boolean isTableExist(String tableName);

	/** 列以 Column 的类型词汇返回（varchar、numeric、timestamp、clob） */
	List<Column> getColumnsByTableName(String tableName);
}
