/*
 * Extends the shared Column model with its own id, owning table id and definition id. BoTablePo
 * keeps these in boColumnList and also exposes them as plain Columns.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.table.model.Column;

/**
 * 业务对象物理表的列
 */
public class BoColumnPo extends Column {
	private String id;
	private String tableId;
	private String defId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}
}
