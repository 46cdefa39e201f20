/*
 * Derives a database type name from the JDBC metadata of a DataSource.
 */
package com.lc.ibps.base.datasource.util;

import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;

public class DbUtil {
	/** 数据库类型：PostgreSQL 为 postgres，其余为产品名的小写 */
	public static String getDbTypeByDataSource(DataSource ds) {
		// DataSourceUtils reuses a connection already bound to the current Spring transaction, and
		// the finally block hands it back on success and on failure.
		Connection conn = DataSourceUtils.getConnection(ds);
		try {
			String product = conn.getMetaData().getDatabaseProductName().toLowerCase();
			// Example: PostgreSQL becomes postgres and MySQL becomes mysql; a SQLException is
			// rethrown as IllegalStateException.
			return product.startsWith("postgresql") ? "postgres" : product;
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		} finally {
			DataSourceUtils.releaseConnection(conn, ds);
		}
	}

	public static String getCurDBtype() {
		return getDbTypeByDataSource(DataSourceUtil.getDataSourceByAlias(DataSourceUtil.getDefaultDsAlias()));
	}
}
