/*
 * Resolves a key from the messages bundle, returning the key itself when no entry exists.
 */
package com.lc.ibps.base.core.util;

import java.util.ResourceBundle;

public class I18nUtil {

	public static String getMessage(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle("messages");
		return bundle.containsKey(key) ? bundle.getString(key) : key;
	}
}
