/*
 * Supplies an access token; the default implementation signs a client-credentials JWT.
 */
package com.lc.ibps.base.saas.token;

public interface ITenantTokenService {

	String getAccessToken();
}
