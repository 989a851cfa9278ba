/*
 * Binds the ibps.secret properties to four string values read through getters. The gateway filter
 * reads the gateway value on every request, and an unset property leaves its value null.
 */
package com.lc.ibps.cloud.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * 密钥配置
 */
@Component
@ConfigurationProperties(prefix = "ibps.secret")
public class SecrectConfig {

	private String anonymousSecretValue;
	private String requestSecretValue;
	private String innerSecretValue;
	/**
	 * When this is blank, the gateway filter lets every request through; otherwise each request
	 * must send this exact value in the X-Authorization-gateway header.
	 */
	private String gatewaySecretValue;

	public String getAnonymousSecretValue() {
		return anonymousSecretValue;
	}

	public void setAnonymousSecretValue(String anonymousSecretValue) {
		this.anonymousSecretValue = anonymousSecretValue;
	}

	public String getRequestSecretValue() {
		return requestSecretValue;
	}

	public void setRequestSecretValue(String requestSecretValue) {
		this.requestSecretValue = requestSecretValue;
	}

	public String getInnerSecretValue() {
		return innerSecretValue;
	}

	public void setInnerSecretValue(String innerSecretValue) {
		this.innerSecretValue = innerSecretValue;
	}

	public String getGatewaySecretValue() {
		return gatewaySecretValue;
	}

	public void setGatewaySecretValue(String gatewaySecretValue) {
		this.gatewaySecretValue = gatewaySecretValue;
	}
}
