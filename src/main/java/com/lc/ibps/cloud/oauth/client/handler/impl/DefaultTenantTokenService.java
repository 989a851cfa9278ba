/*
 * Issues a client-credentials JWT whose client id is the application name, signed and timed using
 * the token configuration. Each call signs a fresh token with a new expiry.
 */
package com.lc.ibps.cloud.oauth.client.handler.impl;

import org.springframework.beans.factory.annotation.Autowired;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.saas.token.ITenantTokenService;
import com.lc.ibps.cloud.oauth.entity.ContextDTO;
import com.lc.ibps.cloud.oauth.jwt.JwtUtil;
import com.lc.ibps.cloud.oauth.server.config.TokenConfig;

/**
 * 以本服务（应用名）为客户端生成 client_credentials 访问令牌
 */
public class DefaultTenantTokenService implements ITenantTokenService {

	@Autowired
	private TokenConfig tokenConfig;

	@Override
	public String getAccessToken() {
		ContextDTO context = new ContextDTO();
		context.setGrantType("client_credentials");
		context.setClientId(AppUtil.getApplicationName());
		// The expiry is now plus the validity seconds, so 7200 gives two hours.
		return JwtUtil.create(tokenConfig.getJwtSecret(), tokenConfig.getIssuer(), context, tokenConfig.getAccessTokenValiditySeconds());
	}
}
