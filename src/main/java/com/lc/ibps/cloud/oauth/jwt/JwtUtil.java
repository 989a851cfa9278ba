/*
 * Creates and checks HMAC256 JWTs whose context claim holds a ContextDTO converted to a map by
 * Jackson. verify rebuilds the DTO from that map once the signature, issuer and expiry have been
 * checked.
 */
package com.lc.ibps.cloud.oauth.jwt;

import java.util.Date;
import java.util.Map;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.cloud.oauth.entity.ContextDTO;

/**
 * jwt 访问令牌：HMAC256 签名，上下文以 JSON 存于 context 声明中
 */
public class JwtUtil {

	private static final String CONTEXT_CLAIM = "context";

	public static String create(String jwtSecret, String issuer, ContextDTO context, long expiresInSeconds) {
		// Seconds are multiplied by 1000 as a long, so 3600 gives an expiry one hour after now.
		return JWT.create()
				.withIssuer(issuer)
				.withExpiresAt(new Date(System.currentTimeMillis() + expiresInSeconds * 1000))
				.withClaim(CONTEXT_CLAIM, JacksonUtil.getDTOByObject(context, Map.class))
				.sign(Algorithm.HMAC256(jwtSecret));
	}

	public static ContextDTO verify(String jwtSecret, String ivKey, String primaryKey, String publicKey, String token, String issuer, String secret) {
		// The library throws its verification exception on a bad signature, a wrong issuer or an
		// expired token.
		Map<String, Object> context = JWT.require(Algorithm.HMAC256(jwtSecret))
				.withIssuer(issuer)
				.build()
				.verify(token)
				.getClaim(CONTEXT_CLAIM)
				.asMap();
		return JacksonUtil.getDTOByObject(context, ContextDTO.class);
	}
}
