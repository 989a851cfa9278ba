/*
 * Empty marker type with no members; PartyOrgPo implements it.
 */
package com.lc.ibps.api.base.model;

public interface PartyEntity {
}
