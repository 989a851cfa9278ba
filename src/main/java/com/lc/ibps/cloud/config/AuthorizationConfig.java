/*
 * Binds the ibps.authorization properties into filter switches and lists of URL patterns and IP
 * strings. Each is*Url check tests a request URI against one list through matches and is true when
 * any pattern matches, so an empty list never matches.
 */
package com.lc.ibps.cloud.config;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;
import org.springframework.util.AntPathMatcher;

/**
 * 认证授权配置
 */
@Component
@ConfigurationProperties(prefix = "ibps.authorization")
public class AuthorizationConfig {

	private static final AntPathMatcher MATCHER = new AntPathMatcher();

	/**
	 * Switches stay false when their property is absent.
	 */
	private boolean enable;
	private boolean generatorFilterEnable;
	private boolean generatorFilterSecretEnable;
	private boolean validatorFilterEnable;
	private boolean permissionFilterEnable;
	private boolean convertEnabled;
	/**
	 * Lists start empty, so every related check returns false until a property supplies patterns.
	 */
	private List<String> ignoreUrls = new ArrayList<>();
	private List<String> secretUrls = new ArrayList<>();
	private List<String> ignorePermissionUrls = new ArrayList<>();
	private List<String> limitUrls = new ArrayList<>();
	private List<String> allowIps = new ArrayList<>();

	/**
	 * Lists are read on each call, so a later setter changes the result of the next check.
	 */
	public boolean isIgnoreUrl(String uri) {
		return matches(ignoreUrls, uri);
	}

	public boolean isSecretUrl(String uri) {
		return matches(secretUrls, uri);
	}

	public boolean isIgnorePermissionUrl(String uri) {
		return matches(ignorePermissionUrls, uri);
	}

	public boolean isLimitUrl(String uri) {
		return matches(limitUrls, uri);
	}

	private boolean matches(List<String> patterns, String uri) {
		// The pattern goes first and the URI second; anyMatch stops at the first hit, so list
		// order only affects how many patterns are tried.
		return patterns.stream().anyMatch(pattern -> MATCHER.match(pattern, uri));
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public boolean isGeneratorFilterEnable() {
		return generatorFilterEnable;
	}

	public void setGeneratorFilterEnable(boolean generatorFilterEnable) {
		this.generatorFilterEnable = generatorFilterEnable;
	}

	public boolean isGeneratorFilterSecretEnable() {
		return generatorFilterSecretEnable;
	}

	public void setGeneratorFilterSecretEnable(boolean generatorFilterSecretEnable) {
		this.generatorFilterSecretEnable = generatorFilterSecretEnable;
	}

	public boolean isValidatorFilterEnable() {
		return validatorFilterEnable;
	}

	public void setValidatorFilterEnable(boolean validatorFilterEnable) {
		this.validatorFilterEnable = validatorFilterEnable;
	}

	public boolean isPermissionFilterEnable() {
		return permissionFilterEnable;
	}

	public void setPermissionFilterEnable(boolean permissionFilterEnable) {
		this.permissionFilterEnable = permissionFilterEnable;
	}

	public boolean isConvertEnabled() {
		return convertEnabled;
	}

	public void setConvertEnabled(boolean convertEnabled) {
		this.convertEnabled = convertEnabled;
	}

	public List<String> getIgnoreUrls() {
		return ignoreUrls;
	}

	public void setIgnoreUrls(List<String> ignoreUrls) {
		this.ignoreUrls = ignoreUrls;
	}

	/**
	 * The secret, ignore-permission and limit lists have setters for binding but no getters, so
	 * they are read only through their checks.
	 */
	public void setSecretUrls(List<String> secretUrls) {
		this.secretUrls = secretUrls;
	}

	public void setIgnorePermissionUrls(List<String> ignorePermissionUrls) {
		this.ignorePermissionUrls = ignorePermissionUrls;
	}

	public void setLimitUrls(List<String> limitUrls) {
		this.limitUrls = limitUrls;
	}

	public List<String> getAllowIps() {
		return allowIps;
	}

	public void setAllowIps(List<String> allowIps) {
		this.allowIps = allowIps;
	}
}
