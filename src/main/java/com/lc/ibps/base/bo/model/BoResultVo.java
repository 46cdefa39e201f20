/*
 * Plain holder for the outcome of a save. It carries the save mode and action as text, the id of
 * the saved record, its definition and the model that was saved.
 */
package com.lc.ibps.base.bo.model;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;

/**
 * 业务数据保存结果
 */
public class BoResultVo {
	/** table、instance 或 all */
	private String saveMode;
	/** add 或 upd */
	private String action;
	/**
	 * Callers use this as the record id for later reads and removal, as the example does.
	 */
	private String resultId;
	private BoDefPo boDef;
	private DataObjectModel dataObject;

	public String getSaveMode() {
		return saveMode;
	}

	public void setSaveMode(String saveMode) {
		this.saveMode = saveMode;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getResultId() {
		return resultId;
	}

	public void setResultId(String resultId) {
		this.resultId = resultId;
	}

	public BoDefPo getBoDef() {
		return boDef;
	}

	public void setBoDef(BoDefPo boDef) {
		this.boDef = boDef;
	}

	public DataObjectModel getDataObject() {
		return dataObject;
	}

	public void setDataObject(DataObjectModel dataObject) {
		this.dataObject = dataObject;
	}
}
