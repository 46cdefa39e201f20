/*
 * Declares the operations on business data models. They build a DataObjectModel from a definition
 * code with an optional version and optional data, merge data into an existing model, load a model
 * by save mode and business id, and read, create or store child models under a key.
 */
package com.lc.ibps.base.bo.repository;

import com.lc.ibps.base.bo.domain.BoInstance;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;

import java.util.List;

/**
 * 业务数据仓库：数据模型的生成、读取与子模型
 */
public interface BoInstanceRepository {
	BoInstance newInstance();

	BoInstance newInstance(BoInstancePo po);

	DataObjectModel getDataObjectModelByCode(String code);

	DataObjectModel getDataObjectModelByCode(String code, Integer version);

	DataObjectModel getDataObjectModelByCode(String code, Object data);

	DataObjectModel getDataObjectModelByCode(String code, Integer version, Object data);

	DataObjectModel getDataObjectModelFromDefData(BoDefPo boDef, Object data, String attrName);

	void mergeDataObjectModel(DataObjectModel dataObject, Object data);

	/** saveMode 为 table 或 instance */
	DataObjectModel getDataObjectModel(String saveMode, String bizId, String code);

	DataObjectModel getDataObjectModel(String saveMode, String bizId, String code, Integer version);

	/**
	 * Single-model and list forms of reading the child data stored under key.
	 */
	DataObjectModel getDataObjectModel(DataObjectModel model, String key);

	List<DataObjectModel> getDataObjectModels(DataObjectModel model, String key);

	DataObjectModel createSubDataObjectModel(BoDefPo subBoDef, Object data);

	void putDataObjectModel(DataObjectModel model, String key, DataObjectModel item);

	void executeControlTransfer(DataObjectModel model);
}
