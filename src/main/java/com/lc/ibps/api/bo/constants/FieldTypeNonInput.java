/*
 * Layout-only form field types; key() returns the field_type text grid, tabs or steps.
 */
package com.lc.ibps.api.bo.constants;

/**
 * 表单非输入（布局）字段类型
 */
public enum FieldTypeNonInput {
	GRID("grid"), TABS("tabs"), STEPS("steps");

	private final String key;

	FieldTypeNonInput(String key) {
		this.key = key;
	}

	public String key() {
		return key;
	}
}
