/*
 * Clears the thread's request context and the SLF4J diagnostic context, so a pooled thread starts
 * its next request empty.
 */
package com.lc.ibps.cloud.oauth.client.handler.impl;

import org.slf4j.MDC;

import com.lc.ibps.base.framework.service.ICleanService;
import com.lc.ibps.base.web.context.ContextUtil;

public class DefaultCleanService implements ICleanService {

	@Override
	public void clean() {
		ContextUtil.cleanAll();
		MDC.clear();
	}
}
