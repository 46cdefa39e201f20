/*
 * Write operations that a domain object delegates to, for single entities and batches, keyed by
 * the PK type.
 */
package com.lc.ibps.base.framework.persistence.dao;

import java.io.Serializable;
import java.util.List;

/**
 * 实体的写操作
 */
public interface IDao<PK extends Serializable, P> {
	void create(P po);

	void update(P po);

	void delete(PK id);

	void createBatch(List<P> pos);

	void updateBatch(List<P> pos);
}
