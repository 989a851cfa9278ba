/*
 * Servlet filter that passes a request down the chain only when the allow list is empty or holds
 * the client address resolved by RequestUtil. Otherwise it ends the request through
 * GatewayFilter.refuse without calling the chain, and the chain test expects an ILLEGAL_REQUEST
 * state in the body.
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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.utils.RequestUtil;

/**
 * 白名单检验器：配置了白名单时，只放行其中地址的请求
 */
public class ClientAllowIpFilter implements Filter {

	/**
	 * Lazy injects a proxy that resolves the config bean on first use; each request reads the
	 * current list, so runtime changes apply to the next request.
	 */
	@Autowired
	@Lazy
	private AuthorizationConfig authorizationConfig;

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		String clientIp = RequestUtil.getIpAddr((HttpServletRequest) request);
		if (BeanUtils.isEmpty(authorizationConfig.getAllowIps()) || authorizationConfig.getAllowIps().contains(clientIp)) {
			chain.doFilter(request, response);
			return;
		}
		GatewayFilter.refuse((HttpServletResponse) response, StringUtil.build("Client ip ", clientIp, " is not allowed"));
	}
}
