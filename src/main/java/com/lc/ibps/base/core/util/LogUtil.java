/*
 * Copies each map entry into the current thread's SLF4J diagnostic context.
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

import org.slf4j.MDC;

public class LogUtil {

	public static void setMDC(Map<String, String> context) {
		context.forEach(MDC::put);
	}
}
