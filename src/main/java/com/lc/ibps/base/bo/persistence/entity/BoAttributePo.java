/*
 * Holds one attribute of a business object definition. BoTableRepositoryImpl.convertColumn turns
 * each attribute into a BoColumnPo, so these fields decide the generated column's name, type,
 * sizes, nullability and default.
 */
package com.lc.ibps.base.bo.persistence.entity;

/**
 * 业务对象属性：一个属性为物理表的一列
 */
public class BoAttributePo {
	private String id;
	private String defId;
	/**
	 * Copied to the generated column's attrCode.
	 */
	private String code;
	private String name;
	/** 列名 */
	private String fieldName;
	/** varchar、number、date 或 clob */
	private String dataType;
	/**
	 * Becomes charLen for varchar or intLen for number and is ignored for other types; null counts
	 * as 0.
	 */
	private Integer length;
	/** 小数位数 */
	private Integer precision;
	/** Y/N */
	private String isNull;
	/**
	 * Copied to the column as is, null included.
	 */
	private String defaultValue;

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public Integer getPrecision() {
		return precision;
	}

	public void setPrecision(Integer precision) {
		this.precision = precision;
	}

	public String getIsNull() {
		return isNull;
	}

	public void setIsNull(String isNull) {
		this.isNull = isNull;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
}
