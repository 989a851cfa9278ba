/*
 * Binds the ibps.oauth.user properties, grouping three client-encryption strings under
 * clientEncrypt; the token verifier hands this config to the JWT data helper.
 */
package com.lc.ibps.cloud.oauth.server.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 用户相关配置
 */
@Component
@ConfigurationProperties(prefix = "ibps.oauth.user")
public class UserConfig {

	/**
	 * Created eagerly, so getClientEncrypt returns an object even when no nested property is set.
	 */
	private ClientEncrypt clientEncrypt = new ClientEncrypt();

	public ClientEncrypt getClientEncrypt() {
		return clientEncrypt;
	}

	public void setClientEncrypt(ClientEncrypt clientEncrypt) {
		this.clientEncrypt = clientEncrypt;
	}

	/**
	 * Plain holder for the ivKey, primaryKey and publicKey strings bound under clientEncrypt.
	 */
	public static class ClientEncrypt {

		private String ivKey;
		private String primaryKey;
		private String publicKey;

		public String getIvKey() {
			return ivKey;
		}

		public void setIvKey(String ivKey) {
			this.ivKey = ivKey;
		}

		public String getPrimaryKey() {
			return primaryKey;
		}

		public void setPrimaryKey(String primaryKey) {
			this.primaryKey = primaryKey;
		}

		public String getPublicKey() {
			return publicKey;
		}

		public void setPublicKey(String publicKey) {
			this.publicKey = publicKey;
		}
	}
}
