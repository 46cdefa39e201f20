/*
 * Field model for date picker fields; each getValidators call returns a new mutable list with a
 * fresh DateValidator, so no validator instance is shared between calls.
 */
package com.lc.ibps.base.bo.validator.fields;

import com.lc.ibps.base.bo.validator.constraints.IValidator;
import com.lc.ibps.base.bo.validator.constraints.impl.DateValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * 日期选择器字段
 */
public class DatePickerFieldModel extends AbstractFieldModel {
	@Override
	public List<IValidator> getValidators() {
		List<IValidator> list = new ArrayList<IValidator>();
		list.add(new DateValidator());
		return list;
	}
}
