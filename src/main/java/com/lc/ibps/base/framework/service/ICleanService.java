/*
 * Cleanup hook that the log filter calls once each request finishes.
 */
package com.lc.ibps.base.framework.service;

public interface ICleanService {

	void clean();
}
