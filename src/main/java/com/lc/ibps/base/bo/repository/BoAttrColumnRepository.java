/*
 * Declares lookups of attribute-column mappings by definition id and field name, optionally
 * narrowed by table id, plus creation of an empty domain object.
 */
package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.domain.BoAttrColumn;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;

public interface BoAttrColumnRepository {
	BoAttrColumnPo getByDefIdFieldName(String defId, String fieldName);

	BoAttrColumnPo getByDefIdTableIdFieldName(String defId, String tableId, String fieldName);

	BoAttrColumn newInstance();
}
