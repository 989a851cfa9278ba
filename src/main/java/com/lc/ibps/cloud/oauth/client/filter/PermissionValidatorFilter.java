/*
 * Decides whether a request may reach the requested URI; it runs after the access token filter. No
 * checks are made when authorization or the permission filter is disabled, the URI is on the
 * permission ignore list, or login.temporary is set on a limit URL. The anonymous secret, the
 * inner secret or a super user also lets the request pass. Otherwise a request with an account or
 * client id is checked through the inherited apiResult, and one with neither is refused. Decisions
 * are recorded through logApiInvoke, and refusals are written as JSON APIResult bodies without
 * setting a status code.
 */
package com.lc.ibps.cloud.oauth.client.filter;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.config.SecrectConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.utils.RequestUtil;

import java.io.IOException;
import java.util.Enumeration;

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
 * 授权验证过滤器
 *
 */
public class PermissionValidatorFilter extends AbstractFilter implements Ordered {
    private final static Logger logger = LoggerFactory.getLogger(PermissionValidatorFilter.class);

    @Autowired
    @Lazy
    private SecrectConfig secrectConfig;
    @Override
    public int getOrder() {
        // Runs after AccessTokenValidatorFilter (20), whose login.temporary attribute this filter
        // reads.
        return 30;
    }

    public PermissionValidatorFilter() {
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        if (logger.isDebugEnabled()) {
            logger.debug("permissionValidatorFilter initial.");
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;
        httpRequest.setCharacterEncoding("UTF-8");
        httpResponse.setCharacterEncoding("UTF-8");

        String uri = httpRequest.getRequestURI();
        // Resolved once up front because most outcomes below record it through logApiInvoke.
        String clientIp = RequestUtil.getIpAddr(httpRequest);

        //表示密码被临时锁,只有限定的url可供访问
        Boolean loginTemporary = (Boolean) request.getAttribute("login.temporary");

        // 如果未启用或访问地址被忽略，则不需要校验权限。
        if (!authorizationConfig.isEnable() ||
            !authorizationConfig.isPermissionFilterEnable() ||
            authorizationConfig.isIgnorePermissionUrl(uri) ||
            (BeanUtils.isNotEmpty(loginTemporary) && loginTemporary && authorizationConfig.isLimitUrl(uri))) {
            // The limit bypass needs all three: the attribute present, the attribute true, and
            // isLimitUrl. A temporarily locked user on any other URI goes through the normal
            // checks below.
            if (logger.isTraceEnabled()) {
                logger.trace("requestURI {} is ignore.", uri);
            }
            // Skipped requests are still recorded as passed, with "ignore" given as both client
            // and account.
            super.logApiInvoke(uri, "ignore", "ignore", clientIp, "Y", "Ignore request");
            chain.doFilter(request, response);
            return;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("oauth client validate permission filter, request id: {}.", ContextUtil.getId());
            logger.debug("oauth client validate permission filter, thread id: {}.", Thread.currentThread().getId());
            logger.debug("oauth client validate permission filter, request path: {}.", uri);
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
        // This is the same anonymous secret check as in the access token filter, so an anonymous
        // request passes both filters without token or permission checks.
        if (StringUtil.isNotBlank(anonymousHeader) && anonymousSecrectValue.equals(anonymousHeader)) {
            if (logger.isTraceEnabled()) {
                logger.trace("requestURI {} is anonymous.", uri);
            }
            super.logApiInvoke(uri, "anonymous", "anonymous", clientIp, "Y", "Anonymous request");
            chain.doFilter(request, response);
            return;
        }

        // Client id and account are read from the request context; either may be blank, and which
        // one is set chooses the branch below.
        String clientId = ContextUtil.getCurrentClientId();
        if (logger.isDebugEnabled()) {
            logger.debug("authorization clientId is {}.", clientId);
        }

        String account = ContextUtil.getCurrentUserAccount();
        if (logger.isDebugEnabled()) {
            logger.debug("authorization account is {}.", account);
        }

        String fromInner = httpRequest.getHeader("X-Authorization-inner");
        String innerSecrectValue = secrectConfig.getInnerSecretValue();
        if (logger.isDebugEnabled()) {
            logger.debug("oauth client validate permission filter, from inner is {}.", StringUtil.isNotBlank(fromInner));
        }
        // Internal calls that carry the inner secret skip permission checks. Unlike anonymous
        // calls, they are recorded with the caller's client id and account.
        if (StringUtil.isNotBlank(fromInner) && innerSecrectValue.equals(fromInner)) {
            if (logger.isDebugEnabled()) {
                logger.debug("execute next filter.");
            }
            super.logApiInvoke(uri, clientId, account, clientIp, "Y", "Inner request");
            chain.doFilter(request, response);
            return;
        }

        // Super users bypass the grant check. Account is tried before client id, but both branches
        // call hasGrant with the same arguments. Only when both are blank is the request refused
        // with ILLEGAL_PERMISSION.
        if (ContextUtil.isSuper()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Super user ignore authorization.");
            }
            super.logApiInvoke(uri, clientId, account, clientIp, "Y", "Super request");
            chain.doFilter(request, response);
        } else if(StringUtil.isNotBlank(account)){
            hasGrant(request, response, chain, httpResponse, uri, clientId, account, clientIp);
        } else if(StringUtil.isNotBlank(clientId)) {
            hasGrant(request, response, chain, httpResponse, uri, clientId, account, clientIp);
        } else {
            super.logApiInvoke(uri, clientId, account, clientIp, "N", "No permission");
            response(httpResponse, uri);
        }

    }

    /**
     * Asks apiResult whether clientId or account may call uri, using the HTTP method and API
     * prefix taken from the request. The request passes only when the result is successful and its
     * data is true. A refusal gets ILLEGAL_PERMISSION_LIMIT if the result has "limit", else
     * ILLEGAL_PERMISSION_SUBMIT_LIMIT if it has "submit.limit", else plain ILLEGAL_PERMISSION;
     * "limit" wins when both are set. A null result yields BAD_REQUEST and is not recorded through
     * logApiInvoke.
     */
    private void hasGrant(ServletRequest request, ServletResponse response, FilterChain chain, HttpServletResponse httpResponse, String uri, String clientId, String account, String clientIp) throws IOException, ServletException {
        String methodHeader = getHttpMethod(request);
        String apiPrefixHeader = getApiPrefix(request);
        APIResult<Boolean> apiResult = apiResult(uri, clientId, account, methodHeader, apiPrefixHeader);
        if (null != apiResult) {
            if (apiResult.isSuccess() && apiResult.getData()) {
                super.logApiInvoke(uri, clientId, account, clientIp, "Y", "Success");
                chain.doFilter(request, response);
            } else {
                super.logApiInvoke(uri, clientId, account, clientIp, "N", apiResult.getCause());
                if (BeanUtils.isNotEmpty(apiResult.getVariable("limit"))) {
                    response(httpResponse,
                            StateEnum.ILLEGAL_PERMISSION_LIMIT.getCode(),
                            I18nUtil.getMessage(StringUtil.build("state.", StateEnum.ILLEGAL_PERMISSION_LIMIT.getCode())),
                            uri);
                } else if (BeanUtils.isNotEmpty(apiResult.getVariable("submit.limit"))) {
                    response(httpResponse,
                            StateEnum.ILLEGAL_PERMISSION_SUBMIT_LIMIT.getCode(),
                            I18nUtil.getMessage(StringUtil.build("state.", StateEnum.ILLEGAL_PERMISSION_SUBMIT_LIMIT.getCode())),
                            uri);
                } else {
                    response(httpResponse, uri);
                }
            }
        } else {
            response(httpResponse, StateEnum.BAD_REQUEST.getCode(), "apiResult is null!", uri);
        }
    }

    /**
     * Default refusal: ILLEGAL_PERMISSION, with its localized message looked up under the key
     * "state." followed by the code.
     */
    private void response(HttpServletResponse httpResponse, String uri) throws IOException {
        response(httpResponse,
                StateEnum.ILLEGAL_PERMISSION.getCode(),
                I18nUtil.getMessage(StringUtil.build("state.", StateEnum.ILLEGAL_PERMISSION.getCode())),
                uri);
    }

    /**
     * 响应错误提示
     */
    private void response(HttpServletResponse httpResponse, int state, String cause, String uri) throws IOException {
        // The cause becomes message, ":" and uri, for example "No access" for /api/x gives "No
        // access:/api/x". No status is set here, so the response keeps whatever status it already
        // has.
        APIResult<Object> result = new APIResult<>();
        result.setState(state);
        result.setCause(StringUtil.build(cause, ":", uri));
        logger.warn("response {}, state {}, cause {}.", state, state, StringUtil.build(cause, ":", uri));
        httpResponse.setContentType("application/json");
        httpResponse.getWriter().print(result.toString());
        httpResponse.getWriter().flush();
    }
}
