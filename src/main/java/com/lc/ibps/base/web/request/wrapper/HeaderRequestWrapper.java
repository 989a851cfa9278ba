/*
 * Wraps a servlet request so headers can be added or overridden in memory: lookups check the added
 * headers first, ignoring case, and fall back to the wrapped request.
 */
package com.lc.ibps.base.web.request.wrapper;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 可添加请求头的请求包装
 */
public class HeaderRequestWrapper extends HttpServletRequestWrapper {

	/**
	 * Keys ignore case, so a header added as X-Token is found as x-token; adding the same name
	 * again replaces its value.
	 */
	private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public HeaderRequestWrapper(HttpServletRequest request) {
		super(request);
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	@Override
	public String getHeader(String name) {
		return headers.containsKey(name) ? headers.get(name) : super.getHeader(name);
	}

	@Override
	public Enumeration<String> getHeaders(String name) {
		// An added header hides every original value of that name and yields only the single added
		// value.
		return headers.containsKey(name) ? Collections.enumeration(Collections.singletonList(headers.get(name))) : super.getHeaders(name);
	}

	@Override
	public Enumeration<String> getHeaderNames() {
		// Original names come first, in their order, followed by the added names.
		Set<String> names = new LinkedHashSet<>(Collections.list(super.getHeaderNames()));
		names.addAll(headers.keySet());
		return Collections.enumeration(names);
	}
}
