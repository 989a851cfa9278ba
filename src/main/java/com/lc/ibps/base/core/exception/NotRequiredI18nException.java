/*
 * Exception that carries a numeric state code alongside a message, which is passed unchanged to
 * the base exception.
 */
package com.lc.ibps.base.core.exception;

public class NotRequiredI18nException extends BaseException {

	private static final long serialVersionUID = 1L;

	private final int state;

	public NotRequiredI18nException(int state, String cause) {
		super(cause);
		this.state = state;
	}

	public int getState() {
		return state;
	}
}
