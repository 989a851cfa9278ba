/*
 * Boots the application and checks that IRequestContext returns alice's org, main position and
 * roles as typed records with convertEnabled both on and off. It also checks that an unknown
 * account fails with NotRequiredI18nException carrying the ERROR state.
 */
package com.lc.ibps.web.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.web.context.IRequestContext;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyRolePo;
import com.lc.ibps.org.party.persistence.entity.PartyOrgPo;
import com.lc.ibps.org.party.persistence.entity.PartyPositionPo;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class RequestContextImplTest {

	@Autowired
	private IRequestContext requestContext;
	@Autowired
	private AuthorizationConfig authorizationConfig;

	@Test
	@SuppressWarnings("unchecked")
	void givesTheUsersOrgPositionAndRolesInBothConvertModes() {
		// convertEnabled lives on the shared config bean, so its starting value is saved here and
		// restored in finally.
		boolean convertEnabled = authorizationConfig.isConvertEnabled();
		try {
			for (boolean convert : new boolean[] { true, false }) {
				authorizationConfig.setConvertEnabled(convert);
				PartyOrgPo org = (PartyOrgPo) requestContext.requestOrgContext("token", null, "alice");
				assertEquals("org-1 Sales", org.getId() + " " + org.getName());
				PartyPositionPo position = (PartyPositionPo) requestContext.requestPositionContext("token", null, "alice");
				assertEquals("pos-1 Sales manager", position.getId() + " " + position.getName());
				List<DefaultPartyRolePo> roles = (List<DefaultPartyRolePo>) requestContext.requestRoleContext("token", null, "alice");
				// Roles are compared as an ordered list, so role-1 before role-2 is part of the
				// expectation.
				assertEquals(List.of("role-1 Order clerk", "role-2 Reporter"),
						roles.stream().map(role -> role.getId() + " " + role.getName()).collect(Collectors.toList()));
			}
		} finally {
			authorizationConfig.setConvertEnabled(convertEnabled);
		}
		// This check runs after the restore, with whatever convertEnabled value the context
		// started with, and expects the exact message "Unknown account nobody".
		NotRequiredI18nException unknown = assertThrows(NotRequiredI18nException.class, () -> requestContext.requestRoleContext("token", null, "nobody"));
		assertEquals(StateEnum.ERROR.getCode(), unknown.getState());
		assertEquals("Unknown account nobody", unknown.getMessage());
	}
}
