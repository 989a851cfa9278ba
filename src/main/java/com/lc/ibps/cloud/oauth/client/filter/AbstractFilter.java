/*
 * Base class for the OAuth client filters, giving them empty init and destroy methods and lazily
 * injected authorization config, token verifier and platform verifier. Its helpers forward
 * API-call logging and anonymous or per-client permission queries to the platform verifier,
 * tagging the queries with the current application name. It also reads two optional headers with
 * fallbacks and picks the first usable value from candidate sources. With @Lazy, the collaborators
 * are resolved only when a filter first uses them.
 */
package com.lc.ibps.cloud.oauth.client.filter;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.handler.IPlatformVerify;
import com.lc.ibps.cloud.oauth.client.handler.ITokenVerify;

import java.util.Optional;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

public abstract class AbstractFilter implements Filter {

	@Autowired
	@Lazy
	protected AuthorizationConfig authorizationConfig;
	@Autowired
	@Lazy
	protected ITokenVerify tokenVerify;
	@Autowired
	@Lazy
	protected IPlatformVerify platformVerify;
	
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void destroy() {
	}

	protected void logApiInvoke(String uri, String clientId, String account, String clientIp, String status, String cause) {
		platformVerify.logApiInvoke(uri, clientId, account, clientIp, status, cause);
	}

	protected APIResult<Boolean> anonResult( String uri , String httpMethod,String apiPrefix) {
		// The application name from AppUtil tells the verifier which service the URI belongs to.
		return platformVerify.anonResult(AppUtil.getApplicationName(), uri, httpMethod,apiPrefix);
	}

	protected APIResult<Boolean> apiResult(String uri, String clientId, String account, String httpMethod, String apiPrefix ) {
		return platformVerify.apiResult( AppUtil.getApplicationName(), uri, clientId, account, httpMethod, apiPrefix);
	}
	
	protected String getHttpMethod(ServletRequest request) {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		// 获取请求具体方法，如果没有便使用默认方法
		String methodHeader = httpRequest.getHeader("X-Authorization-method");
		// The header value is returned exactly as sent, while the fallback is lower-cased: a plain
		// GET with no header gives "get", but a header of "POST" stays "POST".
		return Optional.ofNullable(methodHeader).orElse(httpRequest.getMethod().toLowerCase());
	}
	
	protected String getApiPrefix(ServletRequest request) {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		// 获取接口前缀，如果没有默认设置为/
		String apiPrefixHeader = httpRequest.getHeader("X-Authorization-api-prefix");
		// Only a missing header triggers the default; an empty header value is returned as the
		// empty string.
		return Optional.ofNullable(apiPrefixHeader).orElse("/");
	}
	
	protected String getAccessToken(String... accessTokens) {
		// Callers list the sources in priority order, and the first usable one wins.
		return getFirstValue(accessTokens);
	}

	protected String getFirstValue(String... values) {
		// With nothing to check the result is null, the same as when no candidate qualifies.
		if (BeanUtils.isEmpty(values)) {
			return null;
		}
		for (String value : values) {
			// Blank strings and the literal texts "null" and "undefined", in any letter case,
			// count as absent: for ("", "Undefined", "abc") the result is "abc".
			if (StringUtil.isNotBlank(value) && !"null".equalsIgnoreCase(value) && !"undefined".equalsIgnoreCase(value)) {
				return value;
			}
		}
		return null;
	}
}
