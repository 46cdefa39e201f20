/*
 * Declares only the creation of an empty table-relation domain object.
 */
package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.domain.BoTableRel;

public interface BoTableRelRepository {
	BoTableRel newInstance();
}
