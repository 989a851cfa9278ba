/*
 * String helpers over Spring's hasText, where null, empty and whitespace-only text all count as
 * blank; build concatenates its parts in order and writes null parts as "null".
 */
package com.lc.ibps.base.core.util.string;

import org.springframework.util.StringUtils;

public class StringUtil {

	public static boolean isBlank(String s) {
		return !StringUtils.hasText(s);
	}

	public static boolean isNotBlank(String s) {
		return StringUtils.hasText(s);
	}

	public static String build(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (Object part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}
}
