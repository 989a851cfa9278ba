/*
 * Servlet filter that tags each request with a random UUID in the thread context and times it. In
 * a finally block it logs the method, URI, status and elapsed milliseconds, then calls the clean
 * service, so the context is cleared even when the chain throws.
 */
package com.lc.ibps.cloud.filter;

import java.io.IOException;
import java.util.UUID;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

import com.lc.ibps.base.framework.service.ICleanService;
import com.lc.ibps.base.web.context.ContextUtil;

/**
 * 日志拦截器：给请求编号并记录，请求结束后清理上下文
 */
public class LogFilter implements Filter {
	private static final Logger logger = LoggerFactory.getLogger(LogFilter.class);

	@Autowired
	@Lazy
	private ICleanService cleanService;

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		long start = System.currentTimeMillis();
		// The id is set before the chain runs so that downstream code can read it from
		// ContextUtil.
		ContextUtil.setId(UUID.randomUUID().toString());
		try {
			chain.doFilter(request, response);
		} finally {
			// The id is read before cleaning, because the default clean service removes the
			// context map.
			logger.info("request {} {} {} status {} in {} ms.", ContextUtil.getId(), httpRequest.getMethod(), httpRequest.getRequestURI(),
					((HttpServletResponse) response).getStatus(), System.currentTimeMillis() - start);
			cleanService.clean();
		}
	}
}
