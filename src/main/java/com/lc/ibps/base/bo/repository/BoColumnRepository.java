/*
 * Declares listing a table's columns by table id and creating an empty column domain object.
 */
package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.domain.BoColumn;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;

import java.util.List;

public interface BoColumnRepository {
	List<BoColumnPo> findByTableId(String tableId);

	BoColumn newInstance();
}
