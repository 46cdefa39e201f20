/*
 * A plain holder for one stored business data instance, with its id, definition id, data text and
 * creation time, each read and written through a getter and setter.
 */
package com.lc.ibps.base.bo.persistence.entity;

import java.util.Date;

/**
 * 业务数据实例：数据以 JSON 存放
 */
public class BoInstancePo {
	private String id;
	private String defId;
	/**
	 * Kept as raw text, since nothing here parses or checks it.
	 */
	private String data;
	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * Returns the stored Date itself, so changing it changes this instance.
	 */
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
