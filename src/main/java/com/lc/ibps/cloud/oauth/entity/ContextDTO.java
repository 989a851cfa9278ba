/*
 * Holds the grant type, client id and optional user carried inside a token; Jackson converts it to
 * and from the map stored in the context claim.
 */
package com.lc.ibps.cloud.oauth.entity;

import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

/**
 * 访问令牌中的上下文
 */
public class ContextDTO {

	private String grantType;
	private String clientId;
	private PartyUserPo userPo;

	public String getGrantType() {
		return grantType;
	}

	public void setGrantType(String grantType) {
		this.grantType = grantType;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public PartyUserPo getUserPo() {
		return userPo;
	}

	public void setUserPo(PartyUserPo userPo) {
		this.userPo = userPo;
	}
}
