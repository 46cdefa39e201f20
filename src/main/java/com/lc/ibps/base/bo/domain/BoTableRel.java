/*
 * Prototype-scoped domain object for parent-child links between physical tables. BoTableRelDao
 * serves AbstractDomain for both writes and queries, and also performs the two bulk deletes added
 * here.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.base.bo.persistence.dao.BoTableRelDao;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;

/**
 * 业务对象物理表的主子关系
 */
@Scope("prototype")
public class BoTableRel extends AbstractDomain<String, BoTableRelPo> {
	@Resource
	private BoTableRelDao boTableRelDao;

	@Override
	protected void init() {
	}

	@Override
	protected IDao<String, BoTableRelPo> getInternalDao() {
		return boTableRelDao;
	}

	@Override
	protected IQueryDao<String, BoTableRelPo> getInternalQueryDao() {
		return boTableRelDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}

	/** 删除 path 之下（path + ".%"）的关系 */
	public void deleteByPath(String path) {
		boTableRelDao.deleteByPath(path);
	}

	/**
	 * Removes the relation rows that have the given parent id; the query itself lives in
	 * BoTableRelDao.
	 */
	public void deleteByParentId(String parentId) {
		boTableRelDao.deleteByParentId(parentId);
	}
}
