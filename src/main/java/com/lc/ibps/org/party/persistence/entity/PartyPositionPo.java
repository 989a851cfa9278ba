/*
 * Position record with an id and a name, usable anywhere a party entity is expected, such as in
 * the position context lookup.
 */
package com.lc.ibps.org.party.persistence.entity;

import com.lc.ibps.api.base.model.PartyEntity;

public class PartyPositionPo implements PartyEntity {

	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
