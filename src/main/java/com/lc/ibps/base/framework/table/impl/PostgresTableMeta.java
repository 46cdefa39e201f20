/*
 * Reads table existence and column definitions from PostgreSQL through JDBC DatabaseMetaData,
 * limited to the connection's current schema. Table names are lowercased, which is how PostgreSQL
 * stores unquoted identifiers. Columns come back as Column objects with lengths, nullability,
 * primary key flags and cleaned default values.
 */
package com.lc.ibps.base.framework.table.impl;

import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.model.Column;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * PostgreSQL 物理表元数据：经 JDBC DatabaseMetaData 读取当前 schema 中的表（表名取小写）
 */
@Component("tableMeta")
public class PostgresTableMeta implements ITableMeta {
	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public boolean isTableExist(String tableName) {
		return jdbcTemplate.execute((ConnectionCallback<Boolean>) conn -> {
			DatabaseMetaData meta = conn.getMetaData();
			// Only entries of type TABLE count, so a view with that name gives false; any matching
			// row gives true.
			try (ResultSet rs = meta.getTables(null, conn.getSchema(), pattern(meta, tableName), new String[] { "TABLE" })) {
				return rs.next();
			}
		});
	}

	/**
	 * 类型：varchar（charLen）、numeric（intLen 为整数位，decimalLen 为小数位）、timestamp、text 记为 clob，其余长度为 0
	 */
	@Override
	public List<Column> getColumnsByTableName(String tableName) {
		return jdbcTemplate.execute((ConnectionCallback<List<Column>>) conn -> {
			DatabaseMetaData meta = conn.getMetaData();
			String name = tableName.toLowerCase();
			Set<String> pks = new HashSet<String>();
			// getPrimaryKeys takes an exact name, not a pattern, so the lowercased name is passed
			// without escaping.
			try (ResultSet rs = meta.getPrimaryKeys(null, conn.getSchema(), name)) {
				while (rs.next()) {
					pks.add(rs.getString("COLUMN_NAME"));
				}
			}
			List<Column> columns = new ArrayList<Column>();
			try (ResultSet rs = meta.getColumns(null, conn.getSchema(), pattern(meta, name), "%")) {
				while (rs.next()) {
					Column column = new Column();
					String type = rs.getString("TYPE_NAME");
					int size = rs.getInt("COLUMN_SIZE");
					int scale = rs.getInt("DECIMAL_DIGITS");
					column.setName(rs.getString("COLUMN_NAME"));
					column.setComment(rs.getString("REMARKS"));
					column.setColumnType("text".equals(type) ? "clob" : type);
					column.setCharLen("varchar".equals(type) ? size : 0);
					// For numeric(10,2) the driver reports size 10 and scale 2, which gives intLen
					// 8 and decimalLen 2.
					column.setIntLen("numeric".equals(type) ? size - scale : 0);
					column.setDecimalLen("numeric".equals(type) ? scale : 0);
					// IS_NULLABLE YES becomes Y, and any other value becomes N.
					column.setIsNull("YES".equals(rs.getString("IS_NULLABLE")) ? "Y" : "N");
					column.setIsPk(pks.contains(column.getName()) ? "Y" : "N");
					column.setDefaultValue(defaultValue(rs.getString("COLUMN_DEF")));
					columns.add(column);
				}
			}
			return columns;
		});
	}

	/** 表名小写，并转义 LIKE 通配符 */
	private static String pattern(DatabaseMetaData meta, String tableName) throws java.sql.SQLException {
		String esc = meta.getSearchStringEscape();
		// The escape character is doubled first, so the escapes added afterwards are not escaped
		// again; with a backslash escape, bo_user becomes bo\_user.
		return tableName.toLowerCase().replace(esc, esc + esc).replace("_", esc + "_").replace("%", esc + "%");
	}

	/** 去掉 PostgreSQL 的引号与 ::类型 转换：'it''s'::character varying -> it's */
	private static String defaultValue(String def) {
		if (def == null) {
			return null;
		}
		if (def.startsWith("'")) {
			// A quoted literal keeps only the text between the first and last quote, with doubled
			// quotes undone.
			return def.substring(1, def.lastIndexOf('\'')).replace("''", "'");
		}
		int i = def.indexOf("::");
		// Other defaults lose everything from the first ::, so 0::numeric gives 0, and now() stays
		// as it is.
		return i < 0 ? def : def.substring(0, i);
	}
}
