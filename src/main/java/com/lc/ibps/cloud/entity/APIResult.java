/*
 * Holds a remote call's result data. success stays true until setCause records a failure reason,
 * which also sets it false.
 */
package com.lc.ibps.cloud.entity;

/**
 * 远程服务的调用结果
 */
public class APIResult<T> {
	private boolean success = true;
	private T data;
	private String cause;

	public boolean isSuccess() {
		return success;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.success = false;
		this.cause = cause;
	}
}
