/*
 * Prototype-scoped domain object for attribute-to-column mappings. The injected BoAttrColumnDao
 * serves AbstractDomain as both the write DAO and the query DAO.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.base.bo.persistence.dao.BoAttrColumnDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;

/**
 * 业务对象属性与物理表列的映射
 */
@Scope("prototype")
public class BoAttrColumn extends AbstractDomain<String, BoAttrColumnPo> {
	@Resource
	private BoAttrColumnDao boAttrColumnDao;

	@Override
	protected void init() {
	}

	@Override
	protected IDao<String, BoAttrColumnPo> getInternalDao() {
		return boAttrColumnDao;
	}

	@Override
	protected IQueryDao<String, BoAttrColumnPo> getInternalQueryDao() {
		return boAttrColumnDao;
	}

	/**
	 * Uses the same ibps.bo cache name as BoColumn and BoTableRel.
	 */
	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}
}
