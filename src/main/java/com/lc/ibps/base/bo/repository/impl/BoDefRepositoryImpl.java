/*
 * Loads a definition by code and version, then fills its attributes and child definitions
 * depth-first through load.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.base.bo.persistence.dao.BoAttributeDao;
import com.lc.ibps.base.bo.persistence.dao.BoDefDao;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

/**
 * 业务对象定义仓库：定义带属性列表，子定义（PARENT_ID_ 指向本定义）递归载入
 */
@Repository
public class BoDefRepositoryImpl implements BoDefRepository {
	@Resource
	private BoDefDao boDefDao;
	@Resource
	private BoAttributeDao boAttributeDao;

	@Override
	public BoDefPo getByCode(String code) {
		return getByCode(code, null);
	}

	@Override
	public BoDefPo getByCode(String code, Integer version) {
		return load(boDefDao.getByCode(code, version));
	}

	/**
	 * Each definition costs one attribute query and one child query, so a root with two leaf
	 * children makes three of each after the root lookup. A null input ends the branch.
	 */
	private BoDefPo load(BoDefPo def) {
		if (def == null) {
			return null;
		}
		def.setAttrList(boAttributeDao.findByDefId(def.getId()));
		for (BoDefPo sub : boDefDao.findByParentId(def.getId())) {
			def.getSubDefList().add(load(sub));
		}
		return def;
	}
}
