/*
 * Carries one SQL statement to execution. Statements from the write genSqlMap fill params and mark
 * the main-table statement with main and mainKey; select statements fill param. dsAlias holds the
 * table's data source alias.
 */
package com.lc.ibps.base.bo.model;

import java.util.List;

/**
 * 一条 SQL 及其参数：批量参数 params（增删改）或单组参数 param（查询）
 */
public class SqlMapVo {
	private String sql;
	/**
	 * Holds one array per row; PhysicalTableDataHandler appends to it each time the same SQL
	 * recurs.
	 */
	private List<Object[]> params;
	private Object[] param;
	/** 是否主表语句 */
	private boolean main;
	/** 主表主键值 */
	private String mainKey;
	private String dsAlias;

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public List<Object[]> getParams() {
		return params;
	}

	public void setParams(List<Object[]> params) {
		this.params = params;
	}

	public Object[] getParam() {
		return param;
	}

	public void setParam(Object[] param) {
		this.param = param;
	}

	public boolean isMain() {
		return main;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	public String getMainKey() {
		return mainKey;
	}

	public void setMainKey(String mainKey) {
		this.mainKey = mainKey;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}
}
