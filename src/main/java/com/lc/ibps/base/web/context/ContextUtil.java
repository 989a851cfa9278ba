/*
 * Per-thread request context kept in a map under fixed keys, holding a request id, access token,
 * client id and the current user. Values stay on pooled threads until cleanAll removes the whole
 * map, which the default clean service does after each request.
 */
package com.lc.ibps.base.web.context;

import java.util.HashMap;
import java.util.Map;

import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

/**
 * 当前请求（线程）的上下文
 */
public class ContextUtil {

	private static final ThreadLocal<Map<String, Object>> CONTEXT = ThreadLocal.withInitial(HashMap::new);

	public static String getId() {
		return (String) CONTEXT.get().get("id");
	}

	public static void setId(String id) {
		CONTEXT.get().put("id", id);
	}

	public static void setCurrentAccessToken(String accessToken) {
		CONTEXT.get().put("accessToken", accessToken);
	}

	public static String getCurrentClientId() {
		return (String) CONTEXT.get().get("clientId");
	}

	public static void setCurrentClientId(String clientId) {
		CONTEXT.get().put("clientId", clientId);
	}

	public static void setCurrentUser(PartyUserPo user) {
		CONTEXT.get().put("user", user);
	}

	public static String getCurrentUserAccount() {
		PartyUserPo user = (PartyUserPo) CONTEXT.get().get("user");
		return user == null ? null : user.getAccount();
	}

	public static boolean isSuper() {
		PartyUserPo user = (PartyUserPo) CONTEXT.get().get("user");
		// Only the exact value "Y" marks a super user, and a missing user counts as not super.
		return user != null && "Y".equals(user.getIsSuper());
	}

	public static void cleanAll() {
		CONTEXT.remove();
	}
}
