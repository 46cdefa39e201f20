/*
 * Declares loading a table tree by id or by definition code, and building an unsaved table tree
 * from a definition.
 */
package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;

/**
 * 业务对象物理表仓库
 */
public interface BoTableRepository {
	BoTablePo get(String id);

	/** 最新版本定义的表，带列与子表（递归） */
	BoTablePo getByDefCode(String code);

	/** version 为 null 时取最新版本 */
	BoTablePo getByDefCode(String code, Integer version);

	/** 由定义生成表（含子表），沿用该定义已存的表 id */
	BoTablePo convertBoTable(BoDefPo boDef);
}
