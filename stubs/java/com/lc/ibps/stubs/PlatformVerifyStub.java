package com.lc.ibps.stubs;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.AntPathMatcher;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.client.handler.IPlatformVerify;

/**
 * Stand-in for the platform service: anonymous URLs, the URLs granted per account or client id
 * and their call limits come from stub-data.json; calls are counted in memory.
 */
@Component
@SuppressWarnings("unchecked")
public class PlatformVerifyStub implements IPlatformVerify {
	private static final Logger logger = LoggerFactory.getLogger(PlatformVerifyStub.class);

	private final AntPathMatcher matcher = new AntPathMatcher();
	private final Map<String, Integer> calls = new ConcurrentHashMap<>();
	private final Map<String, Integer> anonymous = (Map<String, Integer>) data("anonymous");
	private final Map<String, Map<String, Object>> callers = (Map<String, Map<String, Object>>) data("callers");

	static Object data(String section) {
		try (InputStream in = PlatformVerifyStub.class.getResourceAsStream("/stub-data.json")) {
			return new ObjectMapper().readValue(in, Map.class).get(section);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void logApiInvoke(String uri, String clientId, String account, String clientIp, String status, String cause) {
		logger.info("api invoke {} client {} account {} ip {} status {}: {}.", uri, clientId, account, clientIp, status, cause);
	}

	@Override
	public APIResult<Boolean> anonResult(String applicationName, String uri, String httpMethod, String apiPrefix) {
		APIResult<Boolean> result = new APIResult<>();
		String pattern = anonymous.keySet().stream().filter(p -> matcher.match(p, uri)).findFirst().orElse(null);
		result.setData(pattern != null);
		if (pattern != null && overLimit("anonymous " + uri, anonymous.get(pattern))) {
			result.setCause(StringUtil.build("Anonymous calls to ", uri, " exceed ", anonymous.get(pattern)));
			result.setVariables(Collections.singletonMap("limit", anonymous.get(pattern)));
		}
		return result;
	}

	@Override
	public APIResult<Boolean> apiResult(String applicationName, String uri, String clientId, String account, String httpMethod, String apiPrefix) {
		String caller = StringUtil.isNotBlank(account) ? account : clientId;
		Map<String, Object> grant = callers.getOrDefault(caller, Collections.emptyMap());
		List<String> patterns = (List<String>) grant.getOrDefault("patterns", Collections.emptyList());
		APIResult<Boolean> result = new APIResult<>();
		result.setData(patterns.stream().anyMatch(p -> matcher.match(p, uri)));
		if (!result.getData()) {
			result.setCause(StringUtil.build(caller, " is not granted ", uri));
		} else if (overLimit(StringUtil.build(caller, " ", uri), (Integer) grant.getOrDefault("limit", 0))) {
			result.setData(false);
			result.setCause(StringUtil.build("Calls of ", caller, " to ", uri, " exceed ", grant.get("limit")));
			result.setVariables(Collections.singletonMap("limit", grant.get("limit")));
		}
		return result;
	}

	/** counts the call; a limit of 0 is no limit */
	private boolean overLimit(String key, int limit) {
		return calls.merge(key, 1, Integer::sum) > limit && limit > 0;
	}
}
