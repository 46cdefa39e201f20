/*
 * Maps a field type key to a new field model. The date picker and table keys get their own models,
 * and every other value, including null, gets CommonFieldModel. Keys are matched case-sensitively
 * with equals.
 */
package com.lc.ibps.base.bo.validator.utils;

import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.base.bo.validator.fields.CommonFieldModel;
import com.lc.ibps.base.bo.validator.fields.DatePickerFieldModel;
import com.lc.ibps.base.bo.validator.fields.IFieldModel;
import com.lc.ibps.base.bo.validator.fields.TableFieldModel;

/**
 * 字段类型对应的字段模型
 */
public class FieldUtils {
	public static IFieldModel getFieldMode(String fieldType) {
		if (FieldType.DATE_PICKER.key().equals(fieldType)) {
			return new DatePickerFieldModel();
		}
		if (FieldType.TABLE.key().equals(fieldType)) {
			return new TableFieldModel();
		}
		return new CommonFieldModel();
	}
}
