/*
 * Hands out a JdbcTemplate per data source alias and caches each one in a map owned by the calling
 * thread. It also delegates batch updates and row-set queries to the template it is given.
 */
package com.lc.ibps.base.db.jdbc;

import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.stereotype.Component;

/**
 * 按数据源别名提供 JdbcTemplate；一次调用内取过的模板存于当前线程，remove 清除
 */
@Component
public class JdbcTemplateProvider {
	private final ThreadLocal<Map<String, JdbcTemplate>> templates = ThreadLocal.withInitial(HashMap::new);

	public JdbcTemplate getJdbcTemplate(String dsAlias) {
		String alias = StringUtils.defaultIfEmpty(dsAlias, DataSourceUtil.getDefaultDsAlias());
		// A null or empty alias first becomes dataSource, so both share one cached template; the
		// bean lookup runs only on the first call per alias and thread.
		return templates.get().computeIfAbsent(alias, a -> new JdbcTemplate(DataSourceUtil.getDataSourceByAlias(a)));
	}

	public int[] batchUpdate(JdbcTemplate jdbcTemplate, String sql, List<Object[]> params) {
		return jdbcTemplate.batchUpdate(sql, params);
	}

	/** 结果为 ResultSetWrappingSqlRowSet */
	public SqlRowSet queryForRowSet(JdbcTemplate jdbcTemplate, String sql, Object[] params) {
		return jdbcTemplate.queryForRowSet(sql, params);
	}

	public void remove() {
		// Without this call the map lives as long as the thread, so a pooled thread keeps
		// returning the templates it cached earlier.
		templates.remove();
	}
}
