/*
 * JSON helpers around one shared Jackson mapper that ignores unknown properties, so converting
 * into a class drops fields it lacks instead of failing.
 */
package com.lc.ibps.base.core.util;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.lc.ibps.base.core.exception.BaseException;

public class JacksonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public static String toJsonString(Object o) {
		try {
			return MAPPER.writeValueAsString(o);
		} catch (JsonProcessingException e) {
			// Rethrown as the base exception, carrying only Jackson's message.
			throw new BaseException(e.getMessage());
		}
	}

	public static <T> T getDTOByObject(Object o, Class<T> clazz) {
		return MAPPER.convertValue(o, clazz);
	}

	public static <T> List<T> getDTOListByObject(List<?> list, Class<T> clazz) {
		// A null list yields null rather than an empty list.
		if (list == null) {
			return null;
		}
		List<T> result = new ArrayList<>();
		for (Object o : list) {
			result.add(getDTOByObject(o, clazz));
		}
		return result;
	}
}
