/*
 * Stores the parent-child links between physical tables in IBPS_BO_TABLE_REL.
 * BoTableRepositoryImpl.load reads them per parent to attach sub tables.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.framework.persistence.dao.BaseJdbcDao;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 业务对象物理表主子关系（IBPS_BO_TABLE_REL）的读写
 */
@Repository
public class BoTableRelDao extends BaseJdbcDao<BoTableRelPo> {
	public BoTableRelDao() {
		super("IBPS_BO_TABLE_REL", BoTableRelPo.class, "parentId", "subId", "fkColumn", "fromColumn", "relation", "path");
	}

	public List<BoTableRelPo> findByParentId(String parentId) {
		return query("PARENT_ID_=? ORDER BY ID_", parentId);
	}

	/** 删除 path 之下的关系 */
	public void deleteByPath(String path) {
		// The ".%" suffix matches only descendants: path "A" removes "A.B" and "A.B.C" but not "A"
		// itself.
		deleteBy("PATH_ LIKE ?", path + ".%");
	}

	public void deleteByParentId(String parentId) {
		deleteBy("PARENT_ID_=?", parentId);
	}
}
