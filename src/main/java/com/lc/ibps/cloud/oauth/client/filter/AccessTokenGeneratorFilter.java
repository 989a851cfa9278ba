/*
 * Per request, the filter decides whether to pass the request on as anonymous, add a tenant access
 * token, or forward it unchanged. Unless the filter is off or the URI is ignored, it asks the
 * platform verifier whether the URI and method allow anonymous access. An anonymous pass gets an
 * anonymous-secret header added through HeaderRequestWrapper. A non-anonymous pass goes through
 * the secret check and then to generating. Failed or null verifier answers end the request here
 * with a JSON body, and the chain is not called.
 */
package com.lc.ibps.cloud.oauth.client.filter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.saas.token.ITenantTokenService;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.request.wrapper.HeaderRequestWrapper;
import com.lc.ibps.cloud.config.SecrectConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.utils.RequestUtil;

import java.io.IOException;

import javax.annotation.Resource;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.core.Ordered;

public class AccessTokenGeneratorFilter extends AbstractFilter implements Ordered {

	private static final Logger logger = LoggerFactory.getLogger(AccessTokenGeneratorFilter.class);
	
	@Resource
	@Lazy
	private ITenantTokenService tenantTokenService;
	@Autowired
	@Lazy
	private SecrectConfig secrectConfig;

	@Override
	public int getOrder() {
		// Matches the order 10 given to this filter's registration.
		return 10;
	}

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		if (logger.isDebugEnabled()) {
			logger.debug("accessTokenGeneratorFilter initial.");
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		// Set before any getParameter call below, since the request encoding only applies to
		// parameters read after it is set.
		httpRequest.setCharacterEncoding("UTF-8");
		httpResponse.setCharacterEncoding("UTF-8");
		String uri = httpRequest.getRequestURI();
		String clientIp = RequestUtil.getIpAddr(httpRequest);

		// When the generator is disabled or isIgnoreUrl matches the URI, the request continues
		// with no platform lookup and no header changes.
		if (!authorizationConfig.isGeneratorFilterEnable() || authorizationConfig.isIgnoreUrl(uri)) {
			if (logger.isTraceEnabled()) {
				logger.trace("requestURI {} is ignore.", uri);
			}
			chain.doFilter(request, response);
			return;
		}

		String methodHeader = getHttpMethod(request);
		String apiPrefixHeader = getApiPrefix(request);

		// Each outcome below (null, failed, anonymous allowed, not anonymous) returns on its own,
		// so the code after this check never falls through to another branch.
		APIResult<Boolean> anonResult = anonResult(uri, methodHeader, apiPrefixHeader);
		
	    if(null != anonResult){
			if (anonResult.isSuccess() ) {
					if (anonResult.getData() ) {
						// 判断匿名请求是否超出限额，未超出则放行，超出则返回结果。
						if (BeanUtils.isEmpty(anonResult.getVariable("limit"))) {
							// An incoming request's headers cannot be added to, so a wrapper
							// carries the anonymous secret to later filters.
							HeaderRequestWrapper mutableRequest = new HeaderRequestWrapper(httpRequest);
							mutableRequest.addHeader("X-Authorization-anonymous", secrectConfig.getAnonymousSecretValue());
							chain.doFilter(mutableRequest, response);
						} else {
							logApiInvoke(uri, "anonymous", "anonymous", clientIp, "N", "Anonymous request limited");
							// The limited result is written as the body without changing the
							// status, and the chain is not called.
							httpResponse.getWriter().print(anonResult.toString());
						}
						return;
				    }
					
					String secretHeader = httpRequest.getHeader("X-Authorization-secret");
					String secretParameter = httpRequest.getParameter("secret");
					// The header wins over the "secret" parameter. If both are blank, "null" or
					// "undefined", secretHeader becomes null and the token branch below is not
					// taken.
					secretHeader = getFirstValue(secretHeader, secretParameter);

					// 获取配置的请求密钥
					String requestSecretValue = secrectConfig.getRequestSecretValue();
					if ( logger.isDebugEnabled() ) {
						logger.debug("requestSecretValue is configured: {}", StringUtil.isNotBlank(requestSecretValue));
					}
					 
					// 认证启用时，仅在secret校验通过且为secret地址时生成accessToken，否则直接进入下一个过滤器；认证未启用时直接生成。
					if (authorizationConfig.isEnable()) {
						// All four conditions must hold. For example, a correct secret on a URI
						// that isSecretUrl rejects still goes on unchanged, leaving the token to
						// later filters.
						if (authorizationConfig.isGeneratorFilterSecretEnable()  && StringUtil.isNotBlank(secretHeader) && secrectConfig.getRequestSecretValue().equals(secretHeader) && authorizationConfig.isSecretUrl(uri)) {
							generating(request, response, chain, httpRequest, httpResponse, uri);
						} else {
							chain.doFilter(request, response);
						}
					} else {
						// With authorization disabled, every non-anonymous request reaches
						// generating, whatever secret it sends.
						generating(request, response, chain, httpRequest, httpResponse, uri);
					}
					return;
				} else {
					// A failed check is logged with "exception" as both client and account, then
					// its result is written back as the response.
					logApiInvoke(uri, "exception", "exception", clientIp, "N",anonResult.getCause());
					httpResponse.getWriter().print(anonResult.toString());
					return;
				}
		 }else{
			    APIResult<Object> result = new APIResult<>();
				// A null verifier result is treated as a bad request: status 400, a JSON body, and
				// the chain is not called.
				result.setState( StateEnum.BAD_REQUEST.getCode() );
				result.setCause("anonResult is null!" );
				
				httpResponse.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				httpResponse.setContentType( "application/json");
				httpResponse.getWriter().print( result.toString());
				
	            response.getWriter().flush();
				
				return;
		 }
	}

	private void generating(ServletRequest request, ServletResponse response, FilterChain chain, HttpServletRequest httpRequest, HttpServletResponse httpResponse, String uri)
			throws IOException {
		try {
			String accessTokenHeader = httpRequest.getHeader("X-Authorization-access_token");
			String accessTokenHeaderNormal = httpRequest.getHeader("X-Authorization-access-token");
			String accessTokenParameter = httpRequest.getParameter("access_token");
			if ( logger.isDebugEnabled() ) {
				logger.debug("authorization header {} present: {}.", "X-Authorization-access_token", StringUtil.isNotBlank(accessTokenHeader));
				logger.debug("authorization header {} present: {}.", "X-Authorization-access-token", StringUtil.isNotBlank(accessTokenHeaderNormal));
				logger.debug("authorization parameter {} present: {}.", "access_token", StringUtil.isNotBlank(accessTokenParameter));
			}
			// 从请求中获取 accessToken
			String requestAccessToken = getAccessToken(accessTokenHeader, accessTokenHeaderNormal, accessTokenParameter);
			if ( logger.isDebugEnabled() ) {
				logger.debug("authorization request accessToken present: {}.", StringUtil.isNotBlank(requestAccessToken));
			}
			// 如果 accessToken 为空，则自动生成并注入到 Header 中。
			if (StringUtil.isBlank(requestAccessToken)) {
				if (logger.isDebugEnabled()) {
					logger.debug("oauth client auto generate accessToken filter, request id: {}.", ContextUtil.getId());
					logger.debug("oauth client auto generate accessToken filter, thread id: {}.", Thread.currentThread().getId());
					logger.debug("oauth client auto generate accessToken filter, request path: {}.", uri);
				}
				// The token comes from the tenant token service. It is written under both header
				// spellings so code reading either one finds it.
				String accessToken = tenantTokenService.getAccessToken();
				if (logger.isDebugEnabled()) {
					logger.debug("Generated accessToken present: {}.", StringUtil.isNotBlank(accessToken));
				}
				HeaderRequestWrapper mutableRequest = new HeaderRequestWrapper(httpRequest);
				mutableRequest.addHeader("X-Authorization-access_token", accessToken);
				mutableRequest.addHeader("X-Authorization-access-token", accessToken);
				
				chain.doFilter(mutableRequest, response);
			} else {
				// A token the caller supplied is never replaced.
				chain.doFilter(request, response);
			}
		} catch (Exception e) {
			// Because chain.doFilter runs inside the try, exceptions from later filters and from
			// the target handler also land here. They become a 401 whose cause is the message
			// joined to the URI, for example "boom:/api/x".
			APIResult<Object> result = new APIResult<>();
			result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
			result.setCause(StringUtil.build(e.getMessage(), ":", uri));
			logger.error(e.getMessage(), e);

			
			httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			httpResponse.setContentType( "application/json");
			httpResponse.getWriter().print( result.toString());
			
			 httpResponse.getWriter().flush();
			return;
		}
	}
}
