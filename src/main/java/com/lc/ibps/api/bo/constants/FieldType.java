/*
 * Form field types; key() returns the field_type text used in form JSON, such as datePicker or
 * table.
 */
package com.lc.ibps.api.bo.constants;

/**
 * 表单字段类型
 */
public enum FieldType {
	AUTO_NUMBER("autoNumber"), DATE_PICKER("datePicker"), TABLE("table"), HIDDEN("hidden");

	private final String key;

	FieldType(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}
}
