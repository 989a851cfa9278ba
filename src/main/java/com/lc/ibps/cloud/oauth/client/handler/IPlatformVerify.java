/*
 * Contract for checks made by a platform service: recording an API call, and deciding whether a
 * URI may be reached anonymously or by a client id or account, with each decision returned as an
 * APIResult of Boolean.
 */
package com.lc.ibps.cloud.oauth.client.handler;

import com.lc.ibps.cloud.entity.APIResult;

/**
 * 平台服务的接口校验
 */
public interface IPlatformVerify {

	void logApiInvoke(String uri, String clientId, String account, String clientIp, String status, String cause);

	APIResult<Boolean> anonResult(String applicationName, String uri, String httpMethod, String apiPrefix);

	APIResult<Boolean> apiResult(String applicationName, String uri, String clientId, String account, String httpMethod, String apiPrefix);
}
