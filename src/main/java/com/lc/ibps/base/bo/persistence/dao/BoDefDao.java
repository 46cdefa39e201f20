/*
 * Reads business object definition rows from IBPS_BO_DEF, either one definition by code and
 * optional version or the child definitions of a parent. BoDefRepositoryImpl combines both lookups
 * to build a definition tree.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.framework.persistence.dao.BaseJdbcDao;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 业务对象定义（IBPS_BO_DEF）的查询
 */
@Repository
public class BoDefDao extends BaseJdbcDao<BoDefPo> {
	public BoDefDao() {
		super("IBPS_BO_DEF", BoDefPo.class, "code", "name", "version", "boType", "saveType", "dataFormat", "dsAlias", "parentId",
				"relation");
	}

	/** version 为 null 时取最新版本 */
	public BoDefPo getByCode(String code, Integer version) {
		// With versions 1, 2 and 3 stored for a code, a null version picks version 3.
		return version == null ? queryOne("CODE_=? ORDER BY VERSION_ DESC LIMIT 1", code) : queryOne("CODE_=? AND VERSION_=?", code, version);
	}

	public List<BoDefPo> findByParentId(String parentId) {
		return query("PARENT_ID_=? ORDER BY ID_", parentId);
	}
}
