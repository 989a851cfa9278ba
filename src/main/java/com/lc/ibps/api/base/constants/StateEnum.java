/*
 * Numeric response states with short English text; callers read getCode for the value written into
 * results, as the gateway filter does with ILLEGAL_REQUEST.
 */
package com.lc.ibps.api.base.constants;

public enum StateEnum {

	SUCCESS(200, "Success"),
	BAD_REQUEST(400, "Bad request"),
	ERROR(500, "Error"),
	/**
	 * Codes from 6001 up sit outside the HTTP status range.
	 */
	ILLEGAL_REQUEST(6001, "Illegal request"),
	ILLEGAL_TOKEN(6002, "Illegal token"),
	EXPIRED_TOKEN(6003, "Expired token"),
	ILLEGAL_LIMIT_STATE(6004, "Login temporarily limited"),
	ILLEGAL_PERMISSION(6005, "No permission"),
	ILLEGAL_PERMISSION_LIMIT(6006, "Permission call limit exceeded"),
	ILLEGAL_PERMISSION_SUBMIT_LIMIT(6007, "Permission submit limit exceeded");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
