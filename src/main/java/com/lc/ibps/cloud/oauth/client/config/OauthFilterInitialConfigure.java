package com.lc.ibps.cloud.oauth.client.config;

import com.lc.ibps.base.framework.service.ICleanService;
import com.lc.ibps.base.saas.token.ITenantTokenService;
import com.lc.ibps.cloud.filter.ClientAllowIpFilter;
import com.lc.ibps.cloud.filter.GatewayFilter;
import com.lc.ibps.cloud.filter.LogFilter;
import com.lc.ibps.cloud.oauth.client.filter.AccessTokenGeneratorFilter;
import com.lc.ibps.cloud.oauth.client.filter.AccessTokenValidatorFilter;
import com.lc.ibps.cloud.oauth.client.filter.PermissionValidatorFilter;
import com.lc.ibps.cloud.oauth.client.handler.impl.DefaultCleanService;
import com.lc.ibps.cloud.oauth.client.handler.impl.DefaultTenantTokenService;

import javax.servlet.Filter;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * 权限相关拦截器顺序：
 * 1、LogFilter 日志拦截器。
 * 2、GatewayFilter 网关过滤器。
 * 3、ClientAllowIpFilter 白名单检验器。
 * 4、AccessTokenGeneratorFilter AccessToken生成器。
 * 5、AccessTokenValidatorFilter AccessToken检验器。
 * 6、PermissionValidatorFilter 权限检验器。
 */
@Configuration
public class OauthFilterInitialConfigure {

	@Bean
	public FilterRegistrationBean<Filter> logRegistration() {
		FilterRegistrationBean<Filter> log = new FilterRegistrationBean<>();
		log.setFilter(logFilter());
		log.addUrlPatterns("/*");
		log.setName("logFilter");
		// Order 0 makes logging the outermost filter, so it sees each request before any later
		// filter can end it.
		log.setOrder(0);
		return log;
	}

	@Bean
	public Filter logFilter() {
		return new LogFilter();
	}

	@Bean
	public FilterRegistrationBean<Filter> gatewayRegistration() {
		FilterRegistrationBean<Filter> gateway = new FilterRegistrationBean<>();
		gateway.setFilter(gatewayFilter());
		gateway.addUrlPatterns("/*");
		gateway.setName("gatewayFilter");
		gateway.setOrder(1);
		return gateway;
	}

	@Bean
	public Filter gatewayFilter() {
		return new GatewayFilter();
	}

	@Bean
	public FilterRegistrationBean<Filter> whiteIpRegistration() {
		FilterRegistrationBean<Filter> whiteIp = new FilterRegistrationBean<>();
		whiteIp.setFilter(allowIpFilter());
		whiteIp.addUrlPatterns("/*");
		whiteIp.setName("whiteIpFilter");
		// Orders 0 to 2 put logging, gateway handling and the IP allow-list ahead of all token
		// work.
		whiteIp.setOrder(2);
		return whiteIp;
	}

	@Bean
	public Filter allowIpFilter() {
		return new ClientAllowIpFilter();
	}

	@Bean
	public FilterRegistrationBean<Filter> accessTokenGeneratorRegistration() {
		FilterRegistrationBean<Filter> accessTokenGenerator = new FilterRegistrationBean<>();
		accessTokenGenerator.setFilter(accessTokenGeneratorFilter());
		accessTokenGenerator.addUrlPatterns("/*");
		accessTokenGenerator.setName("accessTokenGeneratorFilter");
		// Same value the filter returns from its own getOrder(). Placing it before the validator
		// at 20 means any token header the generator adds is already on the request the validator
		// receives.
		accessTokenGenerator.setOrder(10);
		return accessTokenGenerator;
	}

	@Bean
	public Filter accessTokenGeneratorFilter() {
		return new AccessTokenGeneratorFilter();
	}

	@Bean
	public FilterRegistrationBean<Filter> accessTokenValidatorRegistration() {
		FilterRegistrationBean<Filter> accessTokenValidator = new FilterRegistrationBean<>();
		accessTokenValidator.setFilter(accessTokenValidatorFilter());
		accessTokenValidator.addUrlPatterns("/*");
		accessTokenValidator.setName("accessTokenValidatorFilter");
		accessTokenValidator.setOrder(20);
		return accessTokenValidator;
	}

	@Bean
	public Filter accessTokenValidatorFilter() {
		return new AccessTokenValidatorFilter();
	}

	@Bean
	public FilterRegistrationBean<Filter> permissionValidatorRegistration() {
		FilterRegistrationBean<Filter> permissionValidator = new FilterRegistrationBean<>();
		permissionValidator.setFilter(permissionValidatorFilter());
		permissionValidator.addUrlPatterns("/*");
		permissionValidator.setName("permissionValidatorFilter");
		// Highest value of the set, so permission checks run after both token filters have seen
		// the request.
		permissionValidator.setOrder(30);
		return permissionValidator;
	}

	@Bean
	public Filter permissionValidatorFilter() {
		return new PermissionValidatorFilter();
	}

	@Bean
	public ITenantTokenService defaultTenantTokenService() {
		// Default implementation supplying the tenant access token that AccessTokenGeneratorFilter
		// fetches when a request carries none.
		return new DefaultTenantTokenService();
	}

	@Bean
	public ICleanService defaultICleanService() {

		return new DefaultCleanService();
	}
}
