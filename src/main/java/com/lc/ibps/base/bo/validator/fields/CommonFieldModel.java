/*
 * Field model for any type that has no specific checks; it returns an immutable empty list, so
 * nothing is validated.
 */
package com.lc.ibps.base.bo.validator.fields;

import com.lc.ibps.base.bo.validator.constraints.IValidator;

import java.util.Collections;
import java.util.List;

/**
 * 其他类型字段：没有验证器
 */
public class CommonFieldModel extends AbstractFieldModel {
	@Override
	public List<IValidator> getValidators() {
		return Collections.emptyList();
	}
}
