/*
 * Looks up DataSource beans by name in the Spring context held by AppUtil, so it works only after
 * that context is set.
 */
package com.lc.ibps.base.datasource.dynamic;

import com.lc.ibps.base.core.util.AppUtil;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;

/**
 * 按别名取数据源：别名即上下文中数据源 bean 的名称，默认数据源为 dataSource
 */
public class DataSourceUtil {
	public static final String DEFAULT_DS_ALIAS = "dataSource";

	public static String getDefaultDsAlias() {
		return DEFAULT_DS_ALIAS;
	}

	public static DataSource getDataSourceByAlias(String alias) {
		// A null or empty alias falls back to the bean named dataSource.
		return AppUtil.getContext().getBean(StringUtils.defaultIfEmpty(alias, DEFAULT_DS_ALIAS), DataSource.class);
	}
}
