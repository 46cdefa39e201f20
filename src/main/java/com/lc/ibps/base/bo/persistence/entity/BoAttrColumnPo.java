/*
 * Plain record that links a definition attribute code to a column name, scoped by definition id
 * and optionally by table id, as looked up through BoAttrColumnRepository.
 */
package com.lc.ibps.base.bo.persistence.entity;

/**
 * 业务对象属性与物理表列的映射
 */
public class BoAttrColumnPo {
	private String id;
	private String defId;
	private String attrCode;
	private String fieldName;
	/**
	 * Second scope key, used by getByDefIdTableIdFieldName.
	 */
	private String tableId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getAttrCode() {
		return attrCode;
	}

	public void setAttrCode(String attrCode) {
		this.attrCode = attrCode;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getTableId() {
		return tableId;
	}

	public void setTableId(String tableId) {
		this.tableId = tableId;
	}
}
