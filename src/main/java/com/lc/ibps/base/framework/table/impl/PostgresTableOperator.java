/*
 * Builds PostgreSQL DDL and runs it through JdbcTemplate, one statement per execute call. Create,
 * add and alter share private helpers for column definitions, types and literals. Comments go out
 * as separate COMMENT ON statements once the table or columns exist, because PostgreSQL has no
 * inline comment clause.
 */
package com.lc.ibps.base.framework.table.impl;

import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.table.ITableOperator;
import com.lc.ibps.base.framework.table.model.Column;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * PostgreSQL 物理表 DDL：表名、列名直接拼接，注释与默认值作为字符串字面量（单引号加倍）
 */
@Component("tableOperator")
public class PostgresTableOperator implements ITableOperator {
	@Resource
	private JdbcTemplate jdbcTemplate;

	/** 只建本表，子表由调用方处理 */
	@Override
	public void createTable(BoTablePo table) {
		List<String> defs = new ArrayList<String>();
		List<String> pks = new ArrayList<String>();
		for (Column column : table.getColumnList()) {
			defs.add(definition(column));
			if ("Y".equals(column.getIsPk())) {
				pks.add(column.getName());
			}
		}
		if (!pks.isEmpty()) {
			// All columns flagged Y together form one composite key, such as PRIMARY KEY
			// (ID_,TENANT_ID_).
			defs.add("PRIMARY KEY (" + String.join(",", pks) + ")");
		}
		jdbcTemplate.execute("CREATE TABLE " + table.getName() + " (" + String.join(",", defs) + ")");
		if (StringUtil.isNotEmpty(table.getComment())) {
			updateTableComment(table.getName(), table.getComment());
		}
		comment(table.getName(), table.getColumnList());
	}

	@Override
	public void updateTableComment(String tableName, String comment) {
		jdbcTemplate.execute("COMMENT ON TABLE " + tableName + " IS " + literal(comment));
	}

	@Override
	public void addColumnBatch(String tableName, List<Column> columns) {
		for (Column column : columns) {
			jdbcTemplate.execute("ALTER TABLE " + tableName + " ADD COLUMN " + definition(column));
		}
		comment(tableName, columns);
	}

	/** 改类型与长度；updateNull 时改可空性；名称在 names 中的列改默认值 */
	@Override
	public void updateColumnBatch(String tableName, List<String> names, List<Column> columns) {
		for (Column column : columns) {
			String alter = "ALTER TABLE " + tableName + " ALTER COLUMN " + column.getName() + " ";
			// The type statement is issued every time, even when the type is unchanged.
			jdbcTemplate.execute(alter + "TYPE " + type(column));
			// Nullability changes only when updateNull is set; then N gives SET NOT NULL and any
			// other value gives DROP NOT NULL.
			if (column.isUpdateNull()) {
				jdbcTemplate.execute(alter + ("N".equals(column.getIsNull()) ? "SET NOT NULL" : "DROP NOT NULL"));
			}
			// A listed column with an empty default loses its default; unlisted columns keep
			// theirs.
			if (names.contains(column.getName())) {
				jdbcTemplate.execute(alter + (StringUtil.isNotEmpty(column.getDefaultValue())
						? "SET DEFAULT " + literal(column.getDefaultValue()) : "DROP DEFAULT"));
			}
		}
	}

	@Override
	public void dropTable(String tableName) {
		jdbcTemplate.execute("DROP TABLE " + tableName);
	}

	private void comment(String tableName, List<Column> columns) {
		for (Column column : columns) {
			if (StringUtil.isNotEmpty(column.getComment())) {
				jdbcTemplate.execute("COMMENT ON COLUMN " + tableName + "." + column.getName() + " IS " + literal(column.getComment()));
			}
		}
	}

	/** 列名、类型、NOT NULL 与默认值 */
	private static String definition(Column column) {
		// Example: NAME_, varchar, charLen 64, isNull N and default a'b give NAME_ varchar(64) NOT
		// NULL DEFAULT 'a''b'.
		return column.getName() + " " + type(column) + ("N".equals(column.getIsNull()) ? " NOT NULL" : "")
				+ (StringUtil.isNotEmpty(column.getDefaultValue()) ? " DEFAULT " + literal(column.getDefaultValue()) : "");
	}

	/** varchar(charLen)、numeric(intLen+decimalLen, decimalLen)、date 为 timestamp、clob 为 text */
	private static String type(Column column) {
		switch (column.getColumnType()) {
		case "varchar":
			return "varchar(" + column.getCharLen() + ")";
		case "number":
			// Precision is intLen + decimalLen, so 8 and 2 give numeric(10,2); both must be set,
			// or unboxing throws NullPointerException.
			return "numeric(" + (column.getIntLen() + column.getDecimalLen()) + "," + column.getDecimalLen() + ")";
		case "date":
			return "timestamp";
		case "clob":
			return "text";
		default:
			// Other type names, such as numeric or timestamp, are emitted as given, without a
			// length.
			return column.getColumnType();
		}
	}

	private static String literal(String value) {
		// Doubles single quotes; a null value throws NullPointerException, so the callers that
		// pass column comments and defaults check for empty first.
		return "'" + value.replace("'", "''") + "'";
	}
}
