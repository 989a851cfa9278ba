/*
 * Fetches a user's organisation, position and role context per tenant using an access token; roles
 * come back as a plain object rather than a party entity.
 */
package com.lc.ibps.base.web.context;

import com.lc.ibps.api.base.model.PartyEntity;

public interface IRequestContext {

	PartyEntity requestOrgContext(String currentAccessToken, String currentTenantId, String currentUserAccount);

	PartyEntity requestPositionContext(String currentAccessToken, String currentTenantId, String currentUserAccount);

	Object requestRoleContext(String currentAccessToken, String currentTenantId, String currentUserAccount);
}
