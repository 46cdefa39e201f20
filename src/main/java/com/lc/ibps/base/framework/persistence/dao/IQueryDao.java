/*
 * Read side of the Dao pair: loads one entity by primary key.
 */
package com.lc.ibps.base.framework.persistence.dao;

import java.io.Serializable;

/**
 * 实体的查询操作
 */
public interface IQueryDao<PK extends Serializable, P> {
	P get(PK id);
}
