/*
 * Prototype-scoped domain object for column metadata of physical tables. The injected BoColumnDao
 * serves AbstractDomain for both writes and queries, under the shared ibps.bo cache name.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.base.bo.persistence.dao.BoColumnDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;

/**
 * 业务对象物理表列的元数据
 */
@Scope("prototype")
public class BoColumn extends AbstractDomain<String, BoColumnPo> {
	@Resource
	private BoColumnDao boColumnDao;

	@Override
	protected void init() {
	}

	@Override
	protected IDao<String, BoColumnPo> getInternalDao() {
		return boColumnDao;
	}

	@Override
	protected IQueryDao<String, BoColumnPo> getInternalQueryDao() {
		return boColumnDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	/**
	 * Removes every column row of one table in a single DAO call, which matches TABLE_ID_.
	 */
	public void deleteByTableId(String tableId) {
		boColumnDao.deleteByTableId(tableId);
	}
}
