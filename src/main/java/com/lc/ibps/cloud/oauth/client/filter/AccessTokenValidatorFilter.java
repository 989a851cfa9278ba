/*
 * Guards each HTTP request by requiring a valid access token, unless validation is switched off,
 * the URI is ignored, or the anonymous header matches the configured anonymous secret. The token
 * is read from either of two headers or from the access_token parameter. The inherited tokenVerify
 * then checks it against the tenant named in the X-Authorization-tenantid header or the tenantId
 * parameter. On success the grant type decides whether user or client context is stored, both
 * token headers are added through a HeaderRequestWrapper, and the chain continues. A temporarily
 * locked password passes on with the login.temporary attribute; every other outcome writes a JSON
 * APIResult instead of calling the chain.
 */
package com.lc.ibps.cloud.oauth.client.filter;

import com.auth0.jwt.exceptions.JWTVerificationException;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.LogUtil;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.base.web.request.wrapper.HeaderRequestWrapper;
import com.lc.ibps.cloud.config.SecrectConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.utils.RequestUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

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

/**
 * 访问令牌验证过滤器
 *
 */
public class AccessTokenValidatorFilter extends AbstractFilter implements Ordered {
    private final static Logger logger = LoggerFactory.getLogger(AccessTokenValidatorFilter.class);

    /**
     * Injected lazily; supplies the anonymous secret that the X-Authorization-anonymous header is
     * compared against.
     */
    @Autowired
    @Lazy
    private SecrectConfig secrectConfig;
    @Override
    public int getOrder() {
        // Spring sorts lower values first, so this runs before PermissionValidatorFilter (30),
        // which reads the login.temporary attribute set here.
        return 20;
    }

    public AccessTokenValidatorFilter() {
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        if (logger.isDebugEnabled()) {
            logger.debug("accessTokenValidatorFilter initial.");
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        // The request encoding is set before getParameter is called below, because the servlet API
        // ignores a request encoding set after the parameters have been parsed.
        httpRequest.setCharacterEncoding("UTF-8");
        httpResponse.setCharacterEncoding("UTF-8");

        String uri = httpRequest.getRequestURI();

        // 如果未启用或访问地址被忽略，则不需要校验权限。
        if (!authorizationConfig.isValidatorFilterEnable() || authorizationConfig.isIgnoreUrl(uri)) {
            if (logger.isTraceEnabled()) {
                logger.trace("requestURI {} is ignore.", uri);
            }
            chain.doFilter(request, response);
            return;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("oauth client validate accessToken filter, request id: {}.", ContextUtil.getId());
            logger.debug("oauth client validate accessToken filter, thread id: {}.", Thread.currentThread().getId());
            logger.debug("oauth client validate accessToken filter, request path: {}.", uri);
            logger.debug("authorization enable is {}.", authorizationConfig.isEnable());
            logger.debug("ignoreUrls has {}.", JacksonUtil.toJsonString(authorizationConfig.getIgnoreUrls()));
        }

        // 打印出请求的头信息
        Enumeration<String> headers = httpRequest.getHeaderNames();
        if (headers.hasMoreElements()) {
            String headerName = headers.nextElement();
            if (logger.isTraceEnabled()) {
                logger.trace("All header include {} = {}.", headerName, httpRequest.getHeader(headerName));
            }
        }

        //验证是否匿名请求
        String anonymousHeader = httpRequest.getHeader("X-Authorization-anonymous");
        String anonymousSecrectValue = secrectConfig.getAnonymousSecretValue();
        // A non-blank header that exactly equals the configured anonymous secret skips token
        // checks entirely; the comparison is case-sensitive.
        if (StringUtil.isNotBlank(anonymousHeader) && anonymousSecrectValue.equals(anonymousHeader)) {
            if (logger.isTraceEnabled()) {
                logger.trace("requestURI {} is anonymous.", uri);
            }
            chain.doFilter(request, response);
            return;
        }

        // The token may arrive in two header spellings (underscore and hyphen) or in the
        // access_token query or form parameter; getAccessToken reduces the three to one value.
        String accessTokenHeader = httpRequest.getHeader("X-Authorization-access_token");
        String accessTokenHeaderNormal = httpRequest.getHeader("X-Authorization-access-token");
        String accessTokenParameter = httpRequest.getParameter("access_token");
        String systemId = httpRequest.getHeader("X-Authorization-systemid");
        String systemAlias = httpRequest.getHeader("X-Authorization-system-alias");
        if (logger.isDebugEnabled()) {
            // Only the presence of each source is logged, not the token value.
            logger.debug("authorization header {} is {}.", "X-Authorization-access_token", StringUtil.isNotBlank(accessTokenHeader));
            logger.debug("authorization header {} is {}.", "X-Authorization-access-token", StringUtil.isNotBlank(accessTokenHeaderNormal));
            logger.debug("authorization parameter {} is {}.", "access_token", StringUtil.isNotBlank(accessTokenParameter));
        }

        String accessToken = this.getAccessToken(accessTokenHeader, accessTokenHeaderNormal, accessTokenParameter);
        if (logger.isDebugEnabled()) {
            logger.debug("authorization accessToken is {}.", StringUtil.isNotBlank(accessToken));
        }

        // A missing or blank token is refused with HTTP 401 and an ILLEGAL_TOKEN body. The call is
        // recorded through logApiInvoke with client and account both set to "illegal" and result
        // "N".
        if (StringUtil.isBlank(accessToken)) {
            APIResult<Object> result = new APIResult<>();
            result.setState(StateEnum.ILLEGAL_TOKEN.getCode());
            result.setCause(I18nUtil.getMessage(StringUtil.build("state.", StateEnum.ILLEGAL_TOKEN.getCode())));

            String clientIp = RequestUtil.getIpAddr(httpRequest);
            super.logApiInvoke(uri, "illegal", "illegal", clientIp, "N", StateEnum.ILLEGAL_TOKEN.getText());

            // 日志打印。
            logger.error(StringUtil.build(
                    I18nUtil.getMessage(StringUtil.build("state.", StateEnum.ILLEGAL_TOKEN.getCode())),
                    ":",
                    uri));
            httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            httpResponse.setContentType("application/json");
            httpResponse.getWriter().print(result.toString());
            response.getWriter().flush();
            return;
        }

        try {
            // The tenant comes from the header when present, else from the tenantId parameter; if
            // both are absent, null is passed. Optional.orElse evaluates getParameter even when
            // the header exists.
            String currentTenantId=Optional.ofNullable(httpRequest.getHeader("X-Authorization-tenantid")).orElse(httpRequest.getParameter("tenantId"));
            // Its outcome is mapped to a response by the three state branches and the three catch
            // blocks below.
            APIResult<String> tokenResult = tokenVerify.verify(accessToken, true, false, currentTenantId);
            if (StateEnum.SUCCESS.getCode() == tokenResult.getState()) {
                //设置认证信息
                String grantType = tokenResult.getVariable("grant.type").toString();
                String username = tokenResult.getData();
                String clientId = BeanUtils.isEmpty(tokenResult.getVariable("clientId")) ? "" : tokenResult.getVariable("clientId").toString();
                if (logger.isDebugEnabled()) {
                    logger.debug("authorization grant type is {}.", grantType);
                    logger.debug("authorization value is {}.", username);
                }
                // User grants tag the log MDC uid with "user." plus the masked username and store
                // the full user context once. client_credentials tags "client." plus the masked
                // clientId and stores only the client id and token. Any other grant type stores no
                // context but still continues down the chain.
                if ("authorization_code".equalsIgnoreCase(grantType) || "password_credentials".equalsIgnoreCase(grantType)) {
                    Map<String, String> outContextMap = new HashMap<>();
                    outContextMap.put("uid", StringUtil.build("user.", StringFormater.desensitizMobile(username)));
                    LogUtil.setMDC(outContextMap);
                    tokenVerify.setContextOnce(httpRequest, accessToken, clientId, systemId, systemAlias, (Map) tokenResult.getVariable("context"));
                } else if ("client_credentials".equalsIgnoreCase(grantType)) {
                    Map<String, String> outContextMap = new HashMap<>();
                    outContextMap.put("uid", StringUtil.build("client.", StringFormater.desensitizMobile(clientId)));
                    LogUtil.setMDC(outContextMap);
                    tokenVerify.setContextClientId(clientId);
                    tokenVerify.setContextAccessToken(accessToken);
                } else {
                    logger.warn("This grant type {} has not user info.", grantType);
                }

                //  添加 HTTP Header 信息。
                HeaderRequestWrapper mutableRequest = new HeaderRequestWrapper(httpRequest);
                mutableRequest.addHeader("X-Authorization-access_token", accessToken);
                mutableRequest.addHeader("X-Authorization-access-token", accessToken);
                chain.doFilter(mutableRequest, response);
            } else if (StateEnum.ILLEGAL_LIMIT_STATE.getCode() == tokenResult.getState()) {
                //表示密码被临时锁,只有限定的url可供访问
                httpRequest.setAttribute("login.temporary", true);
                // The original request goes on without the added token headers;
                // PermissionValidatorFilter skips its checks for this request only on limit URLs.
                chain.doFilter(httpRequest, response);
            } else {
                // Any other state returns verify's own result as JSON without setting a status
                // code, so the response keeps its default status.
                logger.error(tokenResult.toJsonString());
                response.setContentType("application/json");
                response.getWriter().print(tokenResult.toString());
                response.getWriter().flush();
            }

        } catch (JWTVerificationException e) {
            // A JWT verification failure is reported as EXPIRED_TOKEN with HTTP 200, unlike the
            // 401 used by the other refusals, so a client has to read the state code in the body.
            APIResult<Object> result = new APIResult<>();
            result.setState(StateEnum.EXPIRED_TOKEN.getCode());
            result.setCause(e.getMessage());
            logger.error(e.getMessage(), e);
            httpResponse.setStatus(HttpServletResponse.SC_OK);
            httpResponse.setContentType("application/json");
            httpResponse.getWriter().print(result.toString());
            response.getWriter().flush();
        } catch (BaseException e) {
            // BaseException maps to ERROR with 401. The generic catch below maps anything else to
            // ILLEGAL_REQUEST with 401 and appends ":" and the URI to the cause.
            APIResult<Object> result = new APIResult<>();
            result.setState(StateEnum.ERROR.getCode());
            result.setCause(e.getMessage());
            logger.error(e.getMessage(), e);
            httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            httpResponse.setContentType("application/json");
            httpResponse.getWriter().print(result.toString());
            response.getWriter().flush();
        } catch (Exception e) {
            APIResult<Object> result = new APIResult<>();
            result.setState(StateEnum.ILLEGAL_REQUEST.getCode());
            result.setCause(StringUtil.build(e.getMessage(), ":", uri));
            logger.error(e.getMessage(), e);
            httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            httpResponse.setContentType("application/json");
            httpResponse.getWriter().print(result.toString());
            response.getWriter().flush();
        }
    }

}
