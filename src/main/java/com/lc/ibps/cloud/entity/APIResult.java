/*
 * Generic response envelope with a state code that starts as success, a cause text, typed data and
 * a map of extra variables, turned into JSON through JacksonUtil.
 */
package com.lc.ibps.cloud.entity;

import java.util.HashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.util.JacksonUtil;

/**
 * 接口返回结果
 */
public class APIResult<T> {

	private int state = StateEnum.SUCCESS.getCode();
	private String cause;
	private T data;
	private Map<String, Object> variables = new HashMap<>();

	/**
	 * JsonIgnore keeps the derived success and failed flags out of the JSON, which carries only
	 * the state code.
	 */
	@JsonIgnore
	public boolean isSuccess() {
		return state == StateEnum.SUCCESS.getCode();
	}

	@JsonIgnore
	public boolean isFailed() {
		return !isSuccess();
	}

	public Object getVariable(String key) {
		return variables.get(key);
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getCause() {
		return cause;
	}

	public void setCause(String cause) {
		this.cause = cause;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public Map<String, Object> getVariables() {
		return variables;
	}

	/**
	 * The map passed in replaces the default HashMap as is; callers here pass singleton maps,
	 * which reject later puts.
	 */
	public void setVariables(Map<String, Object> variables) {
		this.variables = variables;
	}

	public String toJsonString() {
		return JacksonUtil.toJsonString(this);
	}

	@Override
	public String toString() {
		return toJsonString();
	}
}
