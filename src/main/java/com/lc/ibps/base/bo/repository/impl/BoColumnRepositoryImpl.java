/*
 * Implements the column repository over BoColumnDao. It supplies the query DAO and cache name to
 * AbstractRepository and delegates findByTableId to the DAO; newInstance wraps a record in a
 * BoColumn bean from AppUtil.getBean.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.base.bo.domain.BoColumn;
import com.lc.ibps.base.bo.persistence.dao.BoColumnDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.repository.BoColumnRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * 业务对象物理表列仓库
 */
@Repository
public class BoColumnRepositoryImpl extends AbstractRepository<String, BoColumnPo, BoColumn> implements BoColumnRepository {
	@Resource
	private BoColumnDao boColumnDao;

	@Override
	public BoColumn newInstance() {
		// Wraps a new empty BoColumnPo through the overload that takes a record.
		return newInstance(new BoColumnPo());
	}

	@Override
	public BoColumn newInstance(BoColumnPo po) {
		BoColumn boColumn = AppUtil.getBean(BoColumn.class);
		boColumn.setData(po);
		return boColumn;
	}

	@Override
	protected IQueryDao<String, BoColumnPo> getQueryDao() {
		return boColumnDao;
	}

	@Override
	public String getInternalCacheName() {
		// Shares the "ibps.bo" cache name with the other bo repositories.
		return "ibps.bo";
	}

	@Override
	public List<BoColumnPo> findByTableId(String tableId) {
		return boColumnDao.findByTableId(tableId);
	}
}
