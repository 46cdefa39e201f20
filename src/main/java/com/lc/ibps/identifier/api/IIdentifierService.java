package com.lc.ibps.identifier.api;

import com.lc.ibps.cloud.entity.APIResult;

/**
 * 流水号服务
 */
public interface IIdentifierService {
	/** 取别名的下一个流水号 */
	APIResult<String> getNextIdByAlias(String alias);

	/** 收回别名最后取出的流水号 */
	APIResult<?> recoverByAlias(String alias);
}
