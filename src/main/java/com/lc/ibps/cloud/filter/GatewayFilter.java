/*
 * Servlet filter that gates requests on a shared gateway secret. With no secret configured every
 * request passes. Otherwise the X-Authorization-gateway header must equal the secret exactly, and
 * any other request gets a 403 JSON body with the illegal-request state instead of reaching the
 * chain.
 */
package com.lc.ibps.cloud.filter;

import java.io.IOException;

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

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.config.SecrectConfig;
import com.lc.ibps.cloud.entity.APIResult;

/**
 * 网关过滤器：配置了网关密钥时，只放行带有该密钥的请求
 */
public class GatewayFilter implements Filter {
	private static final Logger logger = LoggerFactory.getLogger(GatewayFilter.class);

	/**
	 * Lazy injection defers resolving the config bean until the first call.
	 */
	@Autowired
	@Lazy
	private SecrectConfig secrectConfig;

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		String gatewaySecretValue = secrectConfig.getGatewaySecretValue();
		// A missing header yields null, which equals rejects, so requests without the header are
		// refused whenever a secret is set.
		if (StringUtil.isBlank(gatewaySecretValue) || gatewaySecretValue.equals(((HttpServletRequest) request).getHeader("X-Authorization-gateway"))) {
			chain.doFilter(request, response);
			// Returning here keeps the refusal from also writing to a response that the chain has
			// already handled.
			return;
		}
		refuse((HttpServletResponse) response, StringUtil.build("Illegal gateway request:", ((HttpServletRequest) request).getRequestURI()));
	}

	static void refuse(HttpServletResponse response, String cause) throws IOException {
		APIResult<Object> result = new APIResult<>();
		result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
		result.setCause(cause);
		logger.warn(cause);
		response.setStatus(HttpServletResponse.SC_FORBIDDEN);
		response.setContentType("application/json");
		response.getWriter().print(result.toString());
		response.getWriter().flush();
	}
}
