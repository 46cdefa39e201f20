/*
 * Holds one row per parent-child table link, where parentId and subId are table ids. When
 * BoTableRepositoryImpl.load attaches the sub table, it copies relation, fkColumn, fromColumn and
 * path from this row onto it. BoTableRelDao deletes rows by parentId or by path prefix.
 */
package com.lc.ibps.base.bo.persistence.entity;

/**
 * 业务对象物理表的主子关系
 */
public class BoTableRelPo {
	private String id;
	private String parentId;
	private String subId;
	private String fkColumn;
	private String fromColumn;
	private String relation;
	private String path;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getSubId() {
		return subId;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}

	public String getFkColumn() {
		return fkColumn;
	}

	public void setFkColumn(String fkColumn) {
		this.fkColumn = fkColumn;
	}

	public String getFromColumn() {
		return fromColumn;
	}

	public void setFromColumn(String fromColumn) {
		this.fromColumn = fromColumn;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
