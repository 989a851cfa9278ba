/*
 * Boots the whole application on a random port and checks the security filters end to end, mostly
 * through real HTTP GETs and partly by calling autowired filter instances directly with mocked
 * verifiers. A request that clears every filter is expected to end in 404, which assertPasses
 * treats as success, while a refusal is recognised by its state code in the JSON body. The
 * configuration beans are shared singletons, so tests that change them restore the values in
 * finally blocks.
 */
package com.lc.ibps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.servlet.Filter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.ApplicationContext;
import org.springframework.core.Ordered;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.config.AuthorizationConfig;
import com.lc.ibps.cloud.config.SecrectConfig;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.filter.AccessTokenValidatorFilter;
import com.lc.ibps.cloud.oauth.client.filter.PermissionValidatorFilter;
import com.lc.ibps.cloud.oauth.client.handler.IPlatformVerify;
import com.lc.ibps.cloud.oauth.client.handler.ITokenVerify;
import com.lc.ibps.cloud.oauth.client.utils.JwtDataUtil;
import com.lc.ibps.cloud.oauth.entity.ContextDTO;
import com.lc.ibps.cloud.oauth.jwt.JwtUtil;
import com.lc.ibps.cloud.oauth.server.config.TokenConfig;
import com.lc.ibps.cloud.oauth.server.config.UserConfig;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@ExtendWith(OutputCaptureExtension.class)
class SecurityChainTest {

	/**
	 * Header that carries the access token; the access_token query parameter is also accepted.
	 */
	private static final String TOKEN = "X-Authorization-access-token";

	@Autowired
	private TestRestTemplate rest;
	@Autowired
	private ApplicationContext context;
	@Autowired
	private AuthorizationConfig authorizationConfig;
	@Autowired
	private SecrectConfig secrectConfig;
	@Autowired
	private TokenConfig tokenConfig;
	@Autowired
	private UserConfig userConfig;

	@Test
	void registersTheSixFiltersInOrder() {
		// Integer.compare avoids the overflow a subtraction could hit, since Integer.MIN_VALUE
		// minus 1 wraps to Integer.MAX_VALUE. The expected list fixes both the count and the
		// order, so adding or reordering a registration fails here.
		List<String> filters = context.getBeansOfType(FilterRegistrationBean.class).values().stream()
				.sorted((a, b) -> Integer.compare(a.getOrder(), b.getOrder()))
				.map(registration -> registration.getFilter().getClass().getSimpleName())
				.collect(Collectors.toList());
		assertEquals(List.of("LogFilter", "GatewayFilter", "ClientAllowIpFilter", "AccessTokenGeneratorFilter",
				"AccessTokenValidatorFilter", "PermissionValidatorFilter"), filters);
	}

	@Test
	void anonymousUrlPassesUntilItsLimit() {
		// Three anonymous calls pass and the fourth is refused with limit 3 in its body, which
		// assumes no earlier call to this URI was counted in the shared context.
		for (int i = 0; i < 3; i++) {
			assertPasses(get("/open/anonymous"));
		}
		ResponseEntity<String> limited = get("/open/anonymous");
		assertTrue(limited.getBody().contains("\"limit\":3"), limited.getBody());
		assertPasses(get("/public/page"));
	}

	@Test
	void tokenIsRequiredAndVerified() {
		ResponseEntity<String> missing = get("/api/orders/1");
		assertEquals(401, missing.getStatusCodeValue());
		assertState(missing, StateEnum.ILLEGAL_TOKEN);
		// A token signed with another key is expected to report EXPIRED_TOKEN, the same state as
		// an outdated token, rather than ILLEGAL_TOKEN.
		assertState(get("/api/orders/1", TOKEN, token("alice", "N", "another-key", 60)), StateEnum.EXPIRED_TOKEN);
		assertState(get("/api/orders/1", TOKEN, token("alice", "N", tokenConfig.getJwtSecret(), -60)), StateEnum.EXPIRED_TOKEN);
		assertPasses(get("/api/orders/1?access_token=" + token("alice", "N", tokenConfig.getJwtSecret(), 60)));
	}

	@Test
	void permissionIsGrantedPerCaller() {
		// admin is the only caller built with isSuper Y; every token lives 60 seconds.
		String alice = token("alice", "N", tokenConfig.getJwtSecret(), 60);
		String admin = token("admin", "Y", tokenConfig.getJwtSecret(), 60);
		String bob = token("bob", "N", tokenConfig.getJwtSecret(), 60);
		assertPasses(get("/api/orders/1", TOKEN, alice));
		assertState(get("/api/reports/1", TOKEN, alice), StateEnum.ILLEGAL_PERMISSION);
		// The inner secret header lets alice reach reports, which her token alone cannot.
		assertPasses(get("/api/reports/1", TOKEN, alice, "X-Authorization-inner", secrectConfig.getInnerSecretValue()));
		assertPasses(get("/api/profile/1", TOKEN, alice));
		assertPasses(get("/api/orders/1", TOKEN, admin));
		assertPasses(get("/api/reports/1", TOKEN, admin));
		// bob's first two calls to the limited path pass and the third hits
		// ILLEGAL_PERMISSION_LIMIT.
		assertPasses(get("/api/reports/limit", TOKEN, bob));
		assertPasses(get("/api/reports/limit", TOKEN, bob));
		assertState(get("/api/reports/limit", TOKEN, bob), StateEnum.ILLEGAL_PERMISSION_LIMIT);
	}

	@Test
	void permissionAnswersSubmitLimit() throws Exception {
		// Replaces the autowired platformVerify with a mock that refuses and returns a
		// submit.limit variable; setField must come after autowiring, or the mock would be
		// overwritten.
		PermissionValidatorFilter filter = autowired(new PermissionValidatorFilter());
		APIResult<Boolean> refused = new APIResult<>();
		refused.setData(false);
		refused.setVariables(Collections.singletonMap("submit.limit", 1));
		IPlatformVerify platformVerify = mock(IPlatformVerify.class);
		when(platformVerify.apiResult(any(), any(), any(), any(), any(), any())).thenReturn(refused);
		ReflectionTestUtils.setField(filter, "platformVerify", platformVerify);
		MockHttpServletResponse response = new MockHttpServletResponse();
		ContextUtil.setCurrentUser(user("alice", "N"));
		try {
			filter.doFilter(new MockHttpServletRequest("POST", "/api/orders"), response, (req, res) -> { });
		} finally {
			// Clearing in finally keeps alice from lingering as current user if doFilter throws.
			ContextUtil.cleanAll();
		}
		assertTrue(response.getContentAsString().contains("\"state\":" + StateEnum.ILLEGAL_PERMISSION_SUBMIT_LIMIT.getCode()));
	}

	@Test
	void temporarilyLimitedLoginPassesOnlyOnLimitUrls() throws Exception {
		APIResult<String> limited = new APIResult<>();
		limited.setState(StateEnum.ILLEGAL_LIMIT_STATE.getCode());
		ITokenVerify tokenVerify = mock(ITokenVerify.class);
		// Every token check answers ILLEGAL_LIMIT_STATE, as for a temporarily limited login.
		when(tokenVerify.verify(any(), anyBoolean(), anyBoolean(), any())).thenReturn(limited);
		AccessTokenValidatorFilter validator = autowired(new AccessTokenValidatorFilter());
		ReflectionTestUtils.setField(validator, "tokenVerify", tokenVerify);
		PermissionValidatorFilter permission = autowired(new PermissionValidatorFilter());
		for (String uri : List.of("/api/password/reset", "/api/orders/1")) {
			MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
			request.addHeader(TOKEN, "locked-user-token");
			AtomicBoolean passed = new AtomicBoolean();
			// The validator's chain hands on to the permission filter, whose own chain only
			// records success; only the /api/password/ URI is expected to get through.
			validator.doFilter(request, new MockHttpServletResponse(), (req, res) -> permission.doFilter(req, res, (r, s) -> passed.set(true)));
			assertEquals(uri.startsWith("/api/password/"), passed.get(), uri);
		}
	}

	@Test
	void secretUrlGetsAServiceToken() {
		assertPasses(get("/service/ping", "X-Authorization-secret", secrectConfig.getRequestSecretValue()));
		assertState(get("/service/ping", "X-Authorization-secret", "wrong"), StateEnum.ILLEGAL_TOKEN);
		// Disabling authorization lets a tokenless call pass; enable is restored because the
		// config bean is shared.
		authorizationConfig.setEnable(false);
		try {
			assertPasses(get("/api/orders/1"));
		} finally {
			authorizationConfig.setEnable(true);
		}
	}

	@Test
	void gatewaySecretAndAllowedIpsRefuseOthers() {
		// With a gateway secret set, requests that lack the matching X-Authorization-gateway
		// header are refused as ILLEGAL_REQUEST.
		secrectConfig.setGatewaySecretValue("gateway-secret");
		try {
			assertState(get("/public/page"), StateEnum.ILLEGAL_REQUEST);
			assertPasses(get("/public/page", "X-Authorization-gateway", "gateway-secret"));
		} finally {
			secrectConfig.setGatewaySecretValue(null);
		}
		authorizationConfig.setAllowIps(List.of("127.0.0.2"));
		try {
			assertState(get("/public/page"), StateEnum.ILLEGAL_REQUEST);
			assertPasses(get("/public/page", "X-Real-IP", "127.0.0.2"));
		} finally {
			authorizationConfig.setAllowIps(List.of());
		}
	}

	@Test
	void requestIsLoggedWithItsIdAndItsContextCleared(CapturedOutput output) throws Exception {
		get("/public/logged");
		// The id must be 36 characters of hex digits and hyphens, the length of a UUID string: 32
		// digits plus 4 hyphens.
		assertTrue(output.getOut().matches("(?s).*request [0-9a-f-]{36} GET /public/logged status 404 in \\d+ ms.*"));

		AtomicBoolean hadId = new AtomicBoolean();
		// Called directly, the log filter must have an id set while the chain runs and must clear
		// the super user set inside the chain by the time doFilter returns.
		context.getBean("logFilter", Filter.class).doFilter(new MockHttpServletRequest("GET", "/public/x"), new MockHttpServletResponse(), (req, res) -> {
			hadId.set(ContextUtil.getId() != null);
			ContextUtil.setCurrentUser(user("alice", "Y"));
		});
		assertTrue(hadId.get());
		assertNull(ContextUtil.getCurrentUserAccount());
		assertFalse(ContextUtil.isSuper());
	}

	@Test
	void createVarsReadsTheTokenContext() {
		PartyUserPo user = user("alice", "N");
		user.setMobile("13812345678");
		// For a user token, username is the account and the user sits under context.user.
		Map<String, Object> vars = JwtDataUtil.createVars(JwtUtil.create(tokenConfig.getJwtSecret(), tokenConfig.getIssuer(), context(user), 60), userConfig, tokenConfig);
		assertEquals("password_credentials", vars.get("grant.type"));
		assertEquals("web", vars.get("clientId"));
		assertEquals("alice", vars.get("username"));
		assertEquals("13812345678", vars.get("mobile"));
		assertEquals("alice", ((PartyUserPo) ((Map<?, ?>) vars.get("context")).get("user")).getAccount());

		// Without a user, username falls back to the client id web.
		Map<String, Object> clientVars = JwtDataUtil.createVars(JwtUtil.create(tokenConfig.getJwtSecret(), tokenConfig.getIssuer(), context(null), 60), userConfig, tokenConfig);
		assertEquals("web", clientVars.get("username"));
	}

	/**
	 * autowireBean fills the dependencies of an object the test created, so filters work outside
	 * the registered chain.
	 */
	private <T> T autowired(T bean) {
		context.getAutowireCapableBeanFactory().autowireBean(bean);
		return bean;
	}

	private PartyUserPo user(String account, String isSuper) {
		PartyUserPo user = new PartyUserPo();
		user.setAccount(account);
		user.setIsSuper(isSuper);
		return user;
	}

	private ContextDTO context(PartyUserPo user) {
		ContextDTO context = new ContextDTO();
		context.setGrantType(user == null ? "client_credentials" : "password_credentials");
		context.setClientId("web");
		context.setUserPo(user);
		return context;
	}

	/**
	 * seconds is passed to JwtUtil.create as the lifetime, and the tests expect -60 to give an
	 * already expired token.
	 */
	private String token(String account, String isSuper, String jwtSecret, long seconds) {
		return JwtUtil.create(jwtSecret, tokenConfig.getIssuer(), context(user(account, isSuper)), seconds);
	}

	private ResponseEntity<String> get(String uri, String... headers) {
		HttpHeaders httpHeaders = new HttpHeaders();
		// Headers come as name, value pairs, so get(uri, "A", "1", "B", "2") adds two; an odd
		// count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < headers.length; i += 2) {
			httpHeaders.add(headers[i], headers[i + 1]);
		}
		return rest.exchange(uri, HttpMethod.GET, new HttpEntity<>(httpHeaders), String.class);
	}

	private void assertPasses(ResponseEntity<String> response) {
		assertEquals(404, response.getStatusCodeValue(), response.getBody());
	}

	private void assertState(ResponseEntity<String> response, StateEnum state) {
		// A substring check on the raw body, so it expects no space after the colon.
		assertTrue(response.getBody().contains("\"state\":" + state.getCode()), response.getBody());
	}
}
