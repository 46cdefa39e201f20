/*
 * Field model for table fields; each getValidators call returns a new mutable list with a fresh
 * TableValidator, so no validator instance is shared between calls.
 */
package com.lc.ibps.base.bo.validator.fields;

import com.lc.ibps.base.bo.validator.constraints.IValidator;
import com.lc.ibps.base.bo.validator.constraints.impl.TableValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格字段
 */
public class TableFieldModel extends AbstractFieldModel {
	@Override
	public List<IValidator> getValidators() {
		List<IValidator> list = new ArrayList<IValidator>();
		list.add(new TableValidator());
		return list;
	}
}
