/*
 * Binds the ibps.oauth.token properties: the HMAC key, the issuer, a further secret and the token
 * lifetime in seconds, which the tenant token service uses to sign tokens.
 */
package com.lc.ibps.cloud.oauth.server.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 访问令牌配置
 */
@Component
@ConfigurationProperties(prefix = "ibps.oauth.token")
public class TokenConfig {

	/**
	 * HMAC256 uses this one key for both signing and verifying.
	 */
	private String jwtSecret;
	private String issuer;
	private String secret;
	/**
	 * Defaults to 0 when unset, which makes new tokens expire at the moment they are created.
	 */
	private long accessTokenValiditySeconds;

	public String getJwtSecret() {
		return jwtSecret;
	}

	public void setJwtSecret(String jwtSecret) {
		this.jwtSecret = jwtSecret;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public long getAccessTokenValiditySeconds() {
		return accessTokenValiditySeconds;
	}

	public void setAccessTokenValiditySeconds(long accessTokenValiditySeconds) {
		this.accessTokenValiditySeconds = accessTokenValiditySeconds;
	}
}
