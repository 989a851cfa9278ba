/*
 * Verifies tokens locally through the JWT data helper, which receives the user and token
 * configuration, and copies request identity into the thread context. verify returns the username
 * variable as data with all variables attached; setContextOnce stores the token, the client id and
 * the user taken from the context map's user entry.
 */
package com.lc.ibps.cloud.oauth.client.handler.impl;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.handler.ITokenVerify;
import com.lc.ibps.cloud.oauth.client.utils.JwtDataUtil;
import com.lc.ibps.cloud.oauth.server.config.TokenConfig;
import com.lc.ibps.cloud.oauth.server.config.UserConfig;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

/**
 * 本地校验 jwt 访问令牌，无效或过期时抛出 JWTVerificationException
 */
@Component
public class DefaultTokenVerify implements ITokenVerify {

	@Autowired
	private UserConfig userConfig;
	@Autowired
	private TokenConfig tokenConfig;

	@Override
	public APIResult<String> verify(String accessToken, boolean checkState, boolean refresh, String tenantId) {
		Map<String, Object> vars = JwtDataUtil.createVars(accessToken, userConfig, tokenConfig);
		APIResult<String> result = new APIResult<>();
		// The cast expects the username variable, if present, to be a string; a missing entry
		// leaves data null.
		result.setData((String) vars.get("username"));
		result.setVariables(vars);
		return result;
	}

	@Override
	public void setContextOnce(HttpServletRequest request, String accessToken, String clientId, String systemId, String systemAlias, Map<String, Object> context) {
		setContextAccessToken(accessToken);
		setContextClientId(clientId);
		// The user entry must be a PartyUserPo or null; any other type throws a
		// ClassCastException.
		ContextUtil.setCurrentUser((PartyUserPo) context.get("user"));
	}

	@Override
	public void setContextClientId(String clientId) {
		ContextUtil.setCurrentClientId(clientId);
	}

	@Override
	public void setContextAccessToken(String accessToken) {
		ContextUtil.setCurrentAccessToken(accessToken);
	}
}
