/*
 * Child-to-parent relation kinds; getValue gives the text stored in a definition's RELATION_
 * column.
 */
package com.lc.ibps.api.bo.constants;

/**
 * 业务对象子表与主表的关系
 */
public enum BoRelation {
	ONE2ONE("one2one"), ONE2MANY("one2many");

	private final String value;

	BoRelation(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
