/*
 * Implements the attribute-column repository over BoAttrColumnDao. The overrides here give the
 * base AbstractRepository its query DAO and cache name, the two lookups delegate straight to the
 * DAO, and newInstance wraps a record in a BoAttrColumn bean taken from the container.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.base.bo.domain.BoAttrColumn;
import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * 业务对象属性与列映射的仓库
 */
@Repository
public class BoAttrColumnRepositoryImpl extends AbstractRepository<String, BoAttrColumnPo, BoAttrColumn> implements BoAttrColumnRepository {
	@Resource
	private BoAttrColumnDao boAttrColumnDao;

	@Override
	public BoAttrColumn newInstance() {
		return newInstance(new BoAttrColumnPo());
	}

	@Override
	public BoAttrColumn newInstance(BoAttrColumnPo po) {
		// The domain object comes from AppUtil.getBean rather than being constructed, and setData
		// attaches the given record to it.
		BoAttrColumn boAttrColumn = AppUtil.getBean(BoAttrColumn.class);
		boAttrColumn.setData(po);
		return boAttrColumn;
	}

	@Override
	protected IQueryDao<String, BoAttrColumnPo> getQueryDao() {
		return boAttrColumnDao;
	}

	@Override
	public String getInternalCacheName() {
		// Same cache name as the other bo repositories in this package.
		return "ibps.bo";
	}

	@Override
	public BoAttrColumnPo getByDefIdFieldName(String defId, String fieldName) {
		return boAttrColumnDao.getByDefIdFieldName(defId, fieldName);
	}

	@Override
	public BoAttrColumnPo getByDefIdTableIdFieldName(String defId, String tableId, String fieldName) {
		return boAttrColumnDao.getByDefIdTableIdFieldName(defId, tableId, fieldName);
	}
}
