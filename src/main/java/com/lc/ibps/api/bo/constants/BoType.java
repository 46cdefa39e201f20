/*
 * Business-object types; getValue returns the lowercase text, which is "out" for OUT.
 */
package com.lc.ibps.api.bo.constants;

/**
 * 业务对象类型：OUT 为外部表，保留其编码为表名
 */
public enum BoType {
	OUT("out");

	private final String value;

	BoType(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
