/*
 * Masks the middle four digits of an 11-digit number, so 12345678901 becomes 123****8901; any
 * other input is returned unchanged.
 */
package com.lc.ibps.base.core.util.string;

public class StringFormater {

	public static String desensitizMobile(String mobile) {
		if (mobile == null || !mobile.matches("\\d{11}")) {
			return mobile;
		}
		return StringUtil.build(mobile.substring(0, 3), "****", mobile.substring(7));
	}
}
