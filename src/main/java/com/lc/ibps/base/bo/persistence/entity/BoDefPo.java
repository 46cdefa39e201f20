/*
 * Carries a business object definition as a tree. BoDefRepositoryImpl.load fills attrList from the
 * attribute DAO and appends each child definition found by parentId to subDefList, recursing as it
 * goes. BoTableRepositoryImpl.convert walks the same tree to build tables.
 */
package com.lc.ibps.base.bo.persistence.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务对象定义：属性与子定义（子定义以 parentId、relation 指向父定义）
 */
public class BoDefPo {
	private String id;
	private String code;
	private String name;
	/**
	 * Several rows may share a code; the DAOs pick the highest version when none is asked for.
	 */
	private Integer version;
	/**
	 * Compared with BoType.OUT to decide whether the generated table is external and keeps the
	 * bare code as its name.
	 */
	private String boType;
	private String saveType;
	private String dataFormat;
	/**
	 * Copied to the generated table only for external definitions.
	 */
	private String dsAlias;
	private String parentId;
	/** one2one 或 one2many */
	private String relation;
	/**
	 * Both lists start empty, so convert can iterate a definition that has no attributes or
	 * children.
	 */
	private List<BoAttributePo> attrList = new ArrayList<BoAttributePo>();
	private List<BoDefPo> subDefList = new ArrayList<BoDefPo>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public Integer getVersion() {
		return version;
	}

	public void setVersion(Integer version) {
		this.version = version;
	}

	public String getBoType() {
		return boType;
	}

	public void setBoType(String boType) {
		this.boType = boType;
	}

	public String getSaveType() {
		return saveType;
	}

	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}

	public String getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(String dataFormat) {
		this.dataFormat = dataFormat;
	}

	public String getDsAlias() {
		return dsAlias;
	}

	public void setDsAlias(String dsAlias) {
		this.dsAlias = dsAlias;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public List<BoAttributePo> getAttrList() {
		return attrList;
	}

	public void setAttrList(List<BoAttributePo> attrList) {
		this.attrList = attrList;
	}

	public List<BoDefPo> getSubDefList() {
		return subDefList;
	}

	public void setSubDefList(List<BoDefPo> subDefList) {
		this.subDefList = subDefList;
	}
}
