/*
 * Describes a physical table built in one of two ways: from stored rows by
 * BoTableRepositoryImpl.load, or from a definition by convert. The tables form a tree through
 * subTableList and the parent back-link. The sub-table fields fkColumn, fromColumn and relation
 * are not among the properties BoTableDao persists, so load copies them from the IBPS_BO_TABLE_REL
 * row. Lookups here scan lists linearly and match names ignoring case.
 */
package com.lc.ibps.base.bo.persistence.entity;

import com.lc.ibps.base.framework.table.model.Column;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 业务对象的物理表：列与子表
 */
public class BoTablePo {
	private String id;
	private String name;
	private String comment;
	private String defId;
	private String defCode;
	private Integer defVersion;
	private String dsAlias;
	/** 外部表为 Y */
	private String isExternal;
	/**
	 * Set to ID_ by convert.
	 */
	private String pkColumn;
	/** 主表为 id，子表为父表 path + "." + id */
	private String path;
	private Date createTime;
	/** 子表：外键列 */
	private String fkColumn;
	/** 子表：外键取值的父表列，为空时取父表主键 */
	private String fromColumn;
	/** 子表：one2one 或 one2many */
	private String relation;
	/**
	 * Shared with getColumnList, so adding through either view changes both.
	 */
	private List<BoColumnPo> boColumnList = new ArrayList<BoColumnPo>();
	private List<BoTablePo> subTableList = new ArrayList<BoTablePo>();
	/** 子表的父表 */
	private BoTablePo parent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getDefCode() {
		return defCode;
	}

	public void setDefCode(String defCode) {
		this.defCode = defCode;
	}

	public Integer getDefVersion() {
		return defVersion;
	}

	public void setDefVersion(Integer defVersion) {
		this.defVersion = defVersion;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}

	public String getIsExternal() {
		return isExternal;
	}

	public void setIsExternal(String isExternal) {
		this.isExternal = isExternal;
	}

	public String getPkColumn() {
		return pkColumn;
	}

	public void setPkColumn(String pkColumn) {
		this.pkColumn = pkColumn;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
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

	public List<BoColumnPo> getBoColumnList() {
		return boColumnList;
	}

	public void setBoColumnList(List<BoColumnPo> boColumnList) {
		this.boColumnList = boColumnList;
	}

	/** 与 getBoColumnList 为同一列表 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List<Column> getColumnList() {
		return (List) boColumnList;
	}

	public List<BoTablePo> getSubTableList() {
		return subTableList;
	}

	public void setSubTableList(List<BoTablePo> subTableList) {
		// Null becomes an empty list, so getSubTableByName and callers that append can always rely
		// on a list.
		this.subTableList = subTableList == null ? new ArrayList<BoTablePo>() : subTableList;
	}

	/**
	 * Read only by getFkRelColumn; no getter is declared.
	 */
	public void setParent(BoTablePo parent) {
		this.parent = parent;
	}

	/**
	 * Returns the first sub table whose name matches ignoring case, e.g. "t_item" finds "T_ITEM".
	 * Returns null when nothing matches or the list is empty.
	 */
	public BoTablePo getSubTableByName(String name) {
		for (BoTablePo sub : subTableList) {
			if (sub.getName().equalsIgnoreCase(name)) {
				return sub;
			}
		}
		return null;
	}

	/**
	 * Builds a new list of the columns whose isPk is exactly "Y". Tables built by convert get ID_
	 * here, and an empty list means no key column.
	 */
	public List<BoColumnPo> getPrimayKey() {
		List<BoColumnPo> list = new ArrayList<BoColumnPo>();
		for (BoColumnPo column : boColumnList) {
			if ("Y".equals(column.getIsPk())) {
				list.add(column);
			}
		}
		return list;
	}

	/** fromColumn 指定的父表列，未指定时为 null */
	public BoColumnPo getFkRelColumn() {
		// Without fromColumn the foreign key takes the parent's primary key, so there is no
		// specific column to return; a table without a parent has no source column either.
		if (StringUtils.isEmpty(fromColumn) || parent == null) {
			return null;
		}
		// Matches by column name ignoring case, and returns null when the parent has no such
		// column.
		for (BoColumnPo column : parent.getBoColumnList()) {
			if (column.getName().equalsIgnoreCase(fromColumn)) {
				return column;
			}
		}
		return null;
	}
}
