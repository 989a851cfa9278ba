/*
 * Token check that, in the default implementation, returns the username with the claims as
 * variables, plus setters that copy the token, client id and user into the thread context.
 */
package com.lc.ibps.cloud.oauth.client.handler;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.lc.ibps.cloud.entity.APIResult;

/**
 * 访问令牌校验
 */
public interface ITokenVerify {

	APIResult<String> verify(String accessToken, boolean checkState, boolean refresh, String tenantId);

	void setContextOnce(HttpServletRequest request, String accessToken, String clientId, String systemId, String systemAlias, Map<String, Object> context);

	void setContextClientId(String clientId);

	void setContextAccessToken(String accessToken);
}
