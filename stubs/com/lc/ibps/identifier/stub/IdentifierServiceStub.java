/*
 * Stand-in for the identifier (serial number) server, which cannot be had here. It keeps one counter
 * per alias in memory: getNextIdByAlias hands out the next number, recoverByAlias takes the last one
 * back.
 */
package com.lc.ibps.identifier.stub;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.identifier.api.IIdentifierService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

@Component
public class IdentifierServiceStub implements IIdentifierService {
	private final Map<String, Integer> counters = new ConcurrentHashMap<String, Integer>();

	@Override
	public APIResult<String> getNextIdByAlias(String alias) {
		APIResult<String> result = new APIResult<String>();
		result.setData(String.valueOf(counters.merge(alias, 1, Integer::sum)));
		return result;
	}

	@Override
	public APIResult<?> recoverByAlias(String alias) {
		counters.computeIfPresent(alias, (key, value) -> value - 1);
		return new APIResult<Object>();
	}
}
