/*
 * Declares loading a definition tree by code, with or without an explicit version.
 */
package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;

/**
 * 业务对象定义仓库：定义带属性列表与子定义（递归）
 */
public interface BoDefRepository {
	/** 最新版本 */
	BoDefPo getByCode(String code);

	BoDefPo getByCode(String code, Integer version);
}
