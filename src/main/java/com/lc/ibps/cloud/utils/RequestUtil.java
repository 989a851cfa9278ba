/*
 * Resolves the client address from the first X-Forwarded-For entry, then from X-Real-IP, then from
 * the socket's remote address.
 */
package com.lc.ibps.cloud.utils;

import javax.servlet.http.HttpServletRequest;

import com.lc.ibps.base.core.util.string.StringUtil;

public class RequestUtil {

	public static String getIpAddr(HttpServletRequest request) {
		String forwardedFor = request.getHeader("X-Forwarded-For");
		if (StringUtil.isNotBlank(forwardedFor)) {
			// The header lists hops as "client, proxy", so "a, b" yields "a".
			return forwardedFor.split(",")[0].trim();
		}
		String realIp = request.getHeader("X-Real-IP");
		return StringUtil.isNotBlank(realIp) ? realIp : request.getRemoteAddr();
	}
}
