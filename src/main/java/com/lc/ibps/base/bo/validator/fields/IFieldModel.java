package com.lc.ibps.base.bo.validator.fields;

import com.lc.ibps.base.bo.validator.constraints.IValidator;

import java.util.List;

/**
 * 动态表单字段模型
 */
public interface IFieldModel {
	/** options 为 JSON */
	void setOption(String options);

	/** 该字段类型的验证器（每次新建） */
	List<IValidator> getValidators();
}
