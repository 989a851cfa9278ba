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
		FilterRegistrationBean<Filter> log = new FilterRegistrationBean();
		log.setFilter(logFilter());
		log.addUrlPatterns("/*");
		log.setName("logFilter");
		log.setOrder(0);
		return log;
	}

	@Bean
	public Filter logFilter() {
		return new LogFilter();
	}

	@Bean
	public FilterRegistrationBean<Filter> gatewayRegistration() {
		FilterRegistrationBean<Filter> gateway = new FilterRegistrationBean();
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
		FilterRegistrationBean<Filter> gateway = new FilterRegistrationBean();
		gateway.setFilter(allowIpFilter());
		gateway.addUrlPatterns("/*");
		gateway.setName("whiteIpFilter");
		gateway.setOrder(2);
		return gateway;
	}

	@Bean
	public Filter allowIpFilter() {
		return new ClientAllowIpFilter();
	}

	@Bean
	public FilterRegistrationBean<Filter> accessTokenGeneratorRegistration() {
		FilterRegistrationBean<Filter> gateway = new FilterRegistrationBean();
		gateway.setFilter(accessTokenGeneratorFilter());
		gateway.addUrlPatterns("/*");
		gateway.setName("accessTokenGeneratorFilter");
		gateway.setOrder(10);
		return gateway;
	}

	@Bean
	public Filter accessTokenGeneratorFilter() {
		return new AccessTokenGeneratorFilter();
	}

	@Bean
	public FilterRegistrationBean<Filter> accessTokenValidatorRegistration() {
		FilterRegistrationBean<Filter> gateway = new FilterRegistrationBean();
		gateway.setFilter(accessTokenValidatorFilter());
		gateway.addUrlPatterns("/*");
		gateway.setName("accessTokenValidatorFilter");
		gateway.setOrder(20);
		return gateway;
	}

	@Bean
	public Filter accessTokenValidatorFilter() {
		return new AccessTokenValidatorFilter();
	}

	@Bean
	public FilterRegistrationBean<Filter> permissionValidatorRegistration() {
		FilterRegistrationBean<Filter> gateway = new FilterRegistrationBean();
		gateway.setFilter(permissionValidatorFilter());
		gateway.addUrlPatterns("/*");
		gateway.setName("permissionValidatorFilter");
		gateway.setOrder(30);
		return gateway;
	}

	@Bean
	public Filter permissionValidatorFilter() {
		return new PermissionValidatorFilter();
	}

	@Bean
	public ITenantTokenService defaultTenantTokenService() {
		return new DefaultTenantTokenService();
	}

	@Bean
	public ICleanService defaultICleanService() {

		return new DefaultCleanService();
	}
}
