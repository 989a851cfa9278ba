/*
 * User record with an account, mobile, email and super-user flag; the thread context reads the
 * account and treats only "Y" in isSuper as super.
 */
package com.lc.ibps.org.party.persistence.entity;

public class PartyUserPo {

	private String account;
	private String mobile;
	private String email;
	private String isSuper;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIsSuper() {
		return isSuper;
	}

	public void setIsSuper(String isSuper) {
		this.isSuper = isSuper;
	}
}
