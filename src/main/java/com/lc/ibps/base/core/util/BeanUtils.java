/*
 * Emptiness test that checks null, text, arrays, collections and maps in turn; any other object,
 * even a numeric zero, is non-empty.
 */
package com.lc.ibps.base.core.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

import com.lc.ibps.base.core.util.string.StringUtil;

public class BeanUtils {

	public static boolean isEmpty(Object o) {
		if (o == null) {
			return true;
		}
		if (o instanceof CharSequence) {
			// Whitespace-only text such as " " counts as empty.
			return StringUtil.isBlank(o.toString());
		}
		if (o.getClass().isArray()) {
			return Array.getLength(o) == 0;
		}
		if (o instanceof Collection) {
			return ((Collection<?>) o).isEmpty();
		}
		if (o instanceof Map) {
			return ((Map<?, ?>) o).isEmpty();
		}
		return false;
	}

	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}
}
