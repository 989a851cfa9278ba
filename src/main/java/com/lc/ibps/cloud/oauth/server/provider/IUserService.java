/*
 * Fetches organisation, position or role context for an account and tenant, each returned as a map
 * inside an API result.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import java.util.Map;

import com.lc.ibps.cloud.entity.APIResult;

/**
 * 认证服务的用户上下文接口
 */
public interface IUserService {

	APIResult<Map<String, Object>> orgContext(String accessToken, String tenantId, String account);

	APIResult<Map<String, Object>> positionContext(String accessToken, String tenantId, String account);

	APIResult<Map<String, Object>> roleContext(String accessToken, String tenantId, String account);
}
