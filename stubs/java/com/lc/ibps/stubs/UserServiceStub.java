package com.lc.ibps.stubs;

import java.util.Collections;
import java.util.Map;

import org.springframework.stereotype.Component;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.oauth.server.provider.IUserService;

/**
 * Stand-in for the OAuth server's user directory: each account's org, main position and roles
 * come from stub-data.json.
 */
@Component
@SuppressWarnings("unchecked")
public class UserServiceStub implements IUserService {

	private final Map<String, Map<String, Object>> users = (Map<String, Map<String, Object>>) PlatformVerifyStub.data("users");

	@Override
	public APIResult<Map<String, Object>> orgContext(String accessToken, String tenantId, String account) {
		return context(account, "org");
	}

	@Override
	public APIResult<Map<String, Object>> positionContext(String accessToken, String tenantId, String account) {
		return context(account, "mainPosition");
	}

	@Override
	public APIResult<Map<String, Object>> roleContext(String accessToken, String tenantId, String account) {
		return context(account, "role");
	}

	private APIResult<Map<String, Object>> context(String account, String key) {
		APIResult<Map<String, Object>> result = new APIResult<>();
		if (users.containsKey(account)) {
			result.setData(Collections.singletonMap(key, users.get(account).get(key)));
		} else {
			result.setState(StateEnum.ERROR.getCode());
			result.setCause(StringUtil.build("Unknown account ", account));
		}
		return result;
	}
}
