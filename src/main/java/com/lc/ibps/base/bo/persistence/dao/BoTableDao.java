/*
 * Reads and writes physical table records in IBPS_BO_TABLE. It answers the BoTableQueryDao
 * lookups, by definition id or by definition code and version, that BoTableRepositoryImpl uses.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.framework.persistence.dao.BaseJdbcDao;

import org.springframework.stereotype.Repository;

/**
 * 业务对象物理表（IBPS_BO_TABLE）的读写
 */
@Repository
public class BoTableDao extends BaseJdbcDao<BoTablePo> implements BoTableQueryDao {
	public BoTableDao() {
		super("IBPS_BO_TABLE", BoTablePo.class, "name", "comment", "defId", "defCode", "defVersion", "dsAlias", "isExternal",
				"pkColumn", "path", "createTime");
	}

	@Override
	public BoTablePo getByDefId(String defId) {
		return queryOne("DEF_ID_=?", defId);
	}

	@Override
	public BoTablePo getByDefCode(String defCode, Integer defVersion) {
		if (defVersion == null) {
			// The highest DEF_VERSION_ wins, so stored versions 1 and 4 give version 4.
			return queryOne("DEF_CODE_=? ORDER BY DEF_VERSION_ DESC LIMIT 1", defCode);
		}
		return queryOne("DEF_CODE_=? AND DEF_VERSION_=?", defCode, defVersion);
	}
}
