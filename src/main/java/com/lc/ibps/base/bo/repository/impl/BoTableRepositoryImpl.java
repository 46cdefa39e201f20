/*
 * Builds BoTablePo trees in two ways. load reads a stored table by definition code, attaches its
 * columns, and attaches each sub table recursively through IBPS_BO_TABLE_REL rows. convert derives
 * an unsaved tree from a BoDefPo tree and reuses the table id already stored for each definition.
 * Both paths use the same ID_ and PARENT_ID_ key names.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.api.bo.constants.BoType;
import com.lc.ibps.base.bo.domain.BoTable;
import com.lc.ibps.base.bo.persistence.dao.BoColumnDao;
import com.lc.ibps.base.bo.persistence.dao.BoTableQueryDao;
import com.lc.ibps.base.bo.persistence.dao.BoTableRelDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * 业务对象物理表仓库：表带列与子表（经 IBPS_BO_TABLE_REL 递归）；由定义生成表
 */
@Repository
public class BoTableRepositoryImpl extends AbstractRepository<String, BoTablePo, BoTable> implements BoTableRepository {
	/**
	 * Primary key column of every table that convert builds, and the field name that convertColumn
	 * marks as key.
	 */
	private static final String PK_COLUMN = "ID_";
	/**
	 * Foreign key column of every converted sub table.
	 */
	private static final String FK_COLUMN = "PARENT_ID_";

	@Resource
	private BoTableQueryDao boTableQueryDao;
	@Resource
	private BoColumnDao boColumnDao;
	@Resource
	private BoTableRelDao boTableRelDao;

	@Override
	public BoTable newInstance() {
		return newInstance(new BoTablePo());
	}

	@Override
	public BoTable newInstance(BoTablePo po) {
		BoTable boTable = AppUtil.getBean(BoTable.class);
		boTable.setData(po);
		return boTable;
	}

	@Override
	protected IQueryDao<String, BoTablePo> getQueryDao() {
		return boTableQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	@Override
	public BoTablePo getByDefCode(String code) {
		return getByDefCode(code, null);
	}

	@Override
	public BoTablePo getByDefCode(String code, Integer version) {
		return load(boTableQueryDao.getByDefCode(code, version));
	}

	private BoTablePo load(BoTablePo table) {
		if (table == null) {
			return null;
		}
		table.setBoColumnList(boColumnDao.findByTableId(table.getId()));
		// Relation rows arrive in ID_ order, which fixes the order of subTableList.
		for (BoTableRelPo rel : boTableRelDao.findByParentId(table.getId())) {
			BoTablePo sub = load(boTableQueryDao.get(rel.getSubId()));
			// A relation that points to a missing table is skipped instead of failing the whole
			// load.
			if (sub == null) {
				continue;
			}
			// relation, fkColumn and fromColumn are not among the properties BoTableDao persists,
			// so they come from the relation row, whose path also replaces the table's own path.
			sub.setRelation(rel.getRelation());
			sub.setFkColumn(rel.getFkColumn());
			sub.setFromColumn(rel.getFromColumn());
			sub.setPath(rel.getPath());
			sub.setParent(table);
			table.getSubTableList().add(sub);
		}
		return table;
	}

	@Override
	public BoTablePo convertBoTable(BoDefPo boDef) {
		return convert(boDef, null);
	}

	private BoTablePo convert(BoDefPo def, BoTablePo parent) {
		BoTablePo table = new BoTablePo();
		// Looking up the stored table by definition id keeps the id and createTime stable when a
		// definition is converted again; a new definition gets a fresh id.
		BoTablePo stored = boTableQueryDao.getByDefId(def.getId());
		table.setId(stored == null ? UniqueIdUtil.getId() : stored.getId());
		if (stored != null) {
			table.setCreateTime(stored.getCreateTime());
		}
		// 外部表以编码为表名
		if (BoType.OUT.getValue().equals(def.getBoType())) {
			table.setName(def.getCode());
			table.setIsExternal("Y");
			table.setDsAlias(def.getDsAlias());
		} else {
			// Internal tables get a configurable prefix, which is "T_" unless
			// business.table.profix is set, so code "order" becomes "T_order".
			table.setName(AppUtil.getProperty("business.table.profix", "T_", true) + def.getCode());
			table.setIsExternal("N");
		}
		table.setComment(def.getName());
		table.setDefId(def.getId());
		table.setDefCode(def.getCode());
		table.setDefVersion(def.getVersion());
		table.setPkColumn(PK_COLUMN);
		// A root's path is its own id. A child B of root A gets "A.B" and its child C gets
		// "A.B.C", the form that BoTableRelDao.deleteByPath matches.
		table.setPath(parent == null ? table.getId() : parent.getPath() + "." + table.getId());
		// Only sub tables get relation, the PARENT_ID_ foreign key and the parent link. fromColumn
		// stays null, so getFkRelColumn returns null for converted tables.
		if (parent != null) {
			table.setRelation(def.getRelation());
			table.setFkColumn(FK_COLUMN);
			table.setParent(parent);
		}
		for (BoAttributePo attr : def.getAttrList()) {
			table.getBoColumnList().add(convertColumn(attr, def.getId(), parent != null));
		}
		for (BoDefPo subDef : def.getSubDefList()) {
			table.getSubTableList().add(convert(subDef, table));
		}
		return table;
	}

	/** 长度：varchar 取 charLen，number 取 intLen 与 decimalLen，不适用的为 0 */
	private BoColumnPo convertColumn(BoAttributePo attr, String defId, boolean isSub) {
		BoColumnPo column = new BoColumnPo();
		String type = attr.getDataType();
		int length = attr.getLength() == null ? 0 : attr.getLength();
		column.setName(attr.getFieldName());
		column.setAttrCode(attr.getCode());
		column.setComment(attr.getName());
		column.setColumnType(type);
		column.setCharLen("varchar".equals(type) ? length : 0);
		column.setIntLen("number".equals(type) ? length : 0);
		// A number attribute with length 10 and precision 2 gives intLen 10, decimalLen 2 and
		// charLen 0; a date attribute gets 0 for all three.
		column.setDecimalLen("number".equals(type) && attr.getPrecision() != null ? attr.getPrecision() : 0);
		// An empty isNull leaves the column's own default in place.
		if (StringUtil.isNotEmpty(attr.getIsNull())) {
			column.setIsNull(attr.getIsNull());
		}
		column.setDefaultValue(attr.getDefaultValue());
		column.setIsPk(PK_COLUMN.equalsIgnoreCase(attr.getFieldName()) ? "Y" : "N");
		// A PARENT_ID_ attribute on a root table stays an ordinary column, because isSub is false
		// there.
		column.setIsFk(isSub && FK_COLUMN.equalsIgnoreCase(attr.getFieldName()) ? "Y" : "N");
		column.setDefId(defId);
		return column;
	}
}
