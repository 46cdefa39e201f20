/*
 * Declares the table lookups BoTableRepositoryImpl needs: by definition id when converting a
 * definition, and by definition code when loading.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

/**
 * 业务对象物理表的查询
 */
public interface BoTableQueryDao extends IQueryDao<String, BoTablePo> {
	BoTablePo getByDefId(String defId);

	/** version 为 null 时取最新版本 */
	BoTablePo getByDefCode(String defCode, Integer defVersion);
}
