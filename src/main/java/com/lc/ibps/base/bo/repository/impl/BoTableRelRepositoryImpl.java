/*
 * Implements the table-relation repository over BoTableRelDao, giving AbstractRepository its query
 * DAO and the shared "ibps.bo" cache name. newInstance wraps a BoTableRelPo in a BoTableRel bean
 * from AppUtil.getBean.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.base.bo.domain.BoTableRel;
import com.lc.ibps.base.bo.persistence.dao.BoTableRelDao;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.bo.repository.BoTableRelRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * 业务对象物理表主子关系的仓库
 */
@Repository
public class BoTableRelRepositoryImpl extends AbstractRepository<String, BoTableRelPo, BoTableRel> implements BoTableRelRepository {
	@Resource
	private BoTableRelDao boTableRelDao;

	@Override
	public BoTableRel newInstance() {
		return newInstance(new BoTableRelPo());
	}

	@Override
	public BoTableRel newInstance(BoTableRelPo po) {
		// Taken from AppUtil.getBean instead of being constructed; setData attaches the record,
		// which is a fresh empty one when the no-argument overload is used.
		BoTableRel boTableRel = AppUtil.getBean(BoTableRel.class);
		boTableRel.setData(po);
		return boTableRel;
	}

	@Override
	protected IQueryDao<String, BoTableRelPo> getQueryDao() {
		return boTableRelDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}
}
