/*
 * Mutable description of one physical column, shared by the metadata reader and the DDL operator:
 * name, comment, type name, lengths, flags and default value. The lengths are boxed and start
 * null, so the DDL type mapping needs the lengths its type uses to be set first.
 */
package com.lc.ibps.base.framework.table.model;

/**
 * 物理表的列：类型为 varchar、number、date 或 clob，标志位为 "Y"/"N"
 */
public class Column {
	protected String name;
	protected String attrCode;
	protected String comment;
	protected String columnType;
	protected Integer charLen;
	/**
	 * Digits before the decimal point; total precision is intLen + decimalLen.
	 */
	protected Integer intLen;
	protected Integer decimalLen;
	/**
	 * A new column is nullable, not a primary key and not a foreign key unless these flags are
	 * changed.
	 */
	protected String isNull = "Y";
	protected String isPk = "N";
	protected String isFk = "N";
	/**
	 * Stored without quotes; the DDL operator adds the quoting.
	 */
	protected String defaultValue;
	/** 是否需要修改可空性 */
	protected boolean updateNull;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAttrCode() {
		return attrCode;
	}

	public void setAttrCode(String attrCode) {
		this.attrCode = attrCode;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getColumnType() {
		return columnType;
	}

	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	public Integer getCharLen() {
		return charLen;
	}

	public void setCharLen(Integer charLen) {
		this.charLen = charLen;
	}

	public Integer getIntLen() {
		return intLen;
	}

	public void setIntLen(Integer intLen) {
		this.intLen = intLen;
	}

	public Integer getDecimalLen() {
		return decimalLen;
	}

	public void setDecimalLen(Integer decimalLen) {
		this.decimalLen = decimalLen;
	}

	public String getIsNull() {
		return isNull;
	}

	public void setIsNull(String isNull) {
		this.isNull = isNull;
	}

	public String getIsPk() {
		return isPk;
	}

	public void setIsPk(String isPk) {
		this.isPk = isPk;
	}

	public String getIsFk() {
		return isFk;
	}

	public void setIsFk(String isFk) {
		this.isFk = isFk;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public boolean isUpdateNull() {
		return updateNull;
	}

	public void setUpdateNull(boolean updateNull) {
		this.updateNull = updateNull;
	}
}
