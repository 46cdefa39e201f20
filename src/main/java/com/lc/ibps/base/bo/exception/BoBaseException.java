/*
 * Error type for the business-object code. It is unchecked, since the factories throw it without
 * declaring it.
 */
package com.lc.ibps.base.bo.exception;

import com.lc.ibps.base.core.exception.BaseException;

public class BoBaseException extends BaseException {
	private static final long serialVersionUID = 1L;

	public BoBaseException(String message) {
		super(message);
	}

	public BoBaseException(String message, Throwable cause) {
		super(message, cause);
	}
}
