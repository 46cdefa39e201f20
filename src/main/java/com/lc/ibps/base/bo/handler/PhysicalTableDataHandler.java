/*
 * Turns one business-object row tree into SQL for its physical tables. The write genSqlMap takes
 * the main row stored under the table's definition code and builds the main INSERT, UPDATE or
 * DELETE. genSubSqlMap then walks each sub table recursively, deleting old child rows by foreign
 * key and inserting the current ones. Statements are pooled by SQL text, and every value passes
 * through convert.
 */
package com.lc.ibps.base.bo.handler;

import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.springframework.stereotype.Component;

/**
 * 物理表数据的 SQL 生成：数据以属性编码为键，子表数据在父行中以子定义编码为键（one2many 为数组，one2one 为对象）
 */
@Component("physicalTableDataHandler")
public class PhysicalTableDataHandler {
	private static final String[] DATE_PATTERNS = { DateFormatUtil.DATETIME_PATTERN, "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/**
	 * 生成主表及各级子表的增（add）、改（upd）、删（del）语句
	 *
	 * @param instDataMap {defCode: 主表行数据}
	 * @param extAttr 主表行中无值时填入同名属性的扩展值，可为 null
	 */
	@SuppressWarnings("unchecked")
	public List<SqlMapVo> genSqlMap(BoTablePo table, Map<String, Object> instDataMap, String action, Map<String, Object> extAttr) {
		// Keyed by SQL text in order of first use. The main statement is always added first, which
		// the reversal for del relies on.
		Map<String, SqlMapVo> maps = new LinkedHashMap<String, SqlMapVo>();
		Object data = instDataMap == null ? null : instDataMap.get(table.getDefCode());
		if (!(data instanceof Map)) {
			return new ArrayList<SqlMapVo>();
		}
		Map<String, Object> row = (Map<String, Object>) data;
		String pkAttr = attrCode(table, table.getPkColumn());
		// On add, a missing key is generated and written into the caller's row map, so the new id
		// is visible to whoever holds that map.
		if ("add".equals(action) && isNone(row.get(pkAttr))) {
			row.put(pkAttr, UniqueIdUtil.getId());
		}
		Object pk = row.get(pkAttr);
		if (isNone(pk)) {
			return new ArrayList<SqlMapVo>();
		}
		SqlMapVo main;
		if ("add".equals(action)) {
			main = add(maps, table, insertSql(table), insertParams(table, row, extAttr));
		} else if ("upd".equals(action)) {
			List<Object> values = new ArrayList<Object>();
			StringBuilder set = new StringBuilder();
			for (BoColumnPo column : table.getBoColumnList()) {
				// Every non-key column is set, so an attribute missing from the row becomes NULL
				// unless extAttr has it. The key value is added last to match the WHERE clause.
				if (!column.getName().equalsIgnoreCase(table.getPkColumn())) {
					set.append(set.length() == 0 ? "" : ",").append(column.getName()).append("=?");
					values.add(value(column, row, extAttr));
				}
			}
			values.add(convert(column(table, table.getPkColumn()), pk));
			main = add(maps, table, "UPDATE " + table.getName() + " SET " + set + " WHERE " + table.getPkColumn() + "=?", values.toArray());
		} else {
			// Any action other than add or upd, not just del, deletes the main row by its key.
			main = add(maps, table, "DELETE FROM " + table.getName() + " WHERE " + table.getPkColumn() + "=?",
					new Object[] { convert(column(table, table.getPkColumn()), pk) });
		}
		main.setMain(true);
		main.setMainKey(pk.toString());
		genSubSqlMap(table, row, action, maps);
		List<SqlMapVo> list = new ArrayList<SqlMapVo>(maps.values());
		// Example: an order with items and their details yields main, then item delete, then
		// detail delete. Reversed, the details go first and the order goes last.
		if ("del".equals(action)) {
			// 先删子表（深层在前），最后删主表
			Collections.reverse(list);
		}
		return list;
	}

	/** upd、del 时按外键删除父行的子表行；add、upd 时插入子表行 */
	private void genSubSqlMap(BoTablePo table, Map<String, Object> row, String action, Map<String, SqlMapVo> maps) {
		for (BoTablePo sub : table.getSubTableList()) {
			BoColumnPo rel = sub.getFkRelColumn();
			// The parent value is the row attribute of the sub table's related column, or the
			// parent's primary-key attribute when there is no related column.
			Object parentKey = row.get(rel != null ? rel.getAttrCode() : attrCode(table, table.getPkColumn()));
			BoColumnPo fk = column(sub, sub.getFkColumn());
			// On upd and del, all old child rows of this parent are deleted first. As a result,
			// upd replaces the child set rather than merging into it.
			if (!"add".equals(action) && !isNone(parentKey)) {
				add(maps, sub, "DELETE FROM " + sub.getName() + " WHERE " + sub.getFkColumn() + "=?", new Object[] { convert(fk, parentKey) });
			}
			for (Map<String, Object> subRow : rows(row.get(sub.getDefCode()))) {
				if (!"del".equals(action)) {
					String pkAttr = attrCode(sub, sub.getPkColumn());
					if (isNone(subRow.get(pkAttr))) {
						subRow.put(pkAttr, UniqueIdUtil.getId());
					}
					// Copying the parent value into the foreign-key attribute makes the insert
					// below carry the link.
					if (fk != null) {
						subRow.put(fk.getAttrCode(), parentKey);
					}
					add(maps, sub, insertSql(sub), insertParams(sub, subRow, null));
				}
				// Recursion runs after the child's id has been set, so grandchildren that link by
				// this table's key get the generated id.
				genSubSqlMap(sub, subRow, action, maps);
			}
		}
	}

	/**
	 * 按主键（isMaster）或外键查询表的列
	 */
	public SqlMapVo genSqlMap(BoTablePo table, String id, boolean isMaster) {
		SqlMapVo vo = new SqlMapVo();
		// Selects every listed column, matching on the primary key when isMaster is true and on
		// the foreign key otherwise.
		vo.setSql("SELECT " + table.getBoColumnList().stream().map(BoColumnPo::getName).collect(Collectors.joining(",")) + " FROM "
				+ table.getName() + " WHERE " + (isMaster ? table.getPkColumn() : table.getFkColumn()) + "=?");
		vo.setParam(new Object[] { id });
		vo.setDsAlias(table.getDsAlias());
		return vo;
	}

	/** 同一表的同一语句合为一个批量 */
	private SqlMapVo add(Map<String, SqlMapVo> maps, BoTablePo table, String sql, Object[] params) {
		// Identical SQL shares one SqlMapVo, and each call appends one parameter array. For
		// example, two item rows give one INSERT with two parameter sets; the statement stays at
		// the list position of its first use.
		SqlMapVo vo = maps.computeIfAbsent(sql, s -> {
			SqlMapVo v = new SqlMapVo();
			v.setSql(s);
			v.setParams(new ArrayList<Object[]>());
			v.setDsAlias(table.getDsAlias());
			return v;
		});
		vo.getParams().add(params);
		return vo;
	}

	private String insertSql(BoTablePo table) {
		List<BoColumnPo> columns = table.getBoColumnList();
		// Columns and placeholders follow the same list that insertParams walks, so the values
		// line up by position.
		return "INSERT INTO " + table.getName() + " (" + columns.stream().map(BoColumnPo::getName).collect(Collectors.joining(","))
				+ ") VALUES (" + String.join(",", Collections.nCopies(columns.size(), "?")) + ")";
	}

	private Object[] insertParams(BoTablePo table, Map<String, Object> row, Map<String, Object> extAttr) {
		List<Object> values = new ArrayList<Object>();
		for (BoColumnPo column : table.getBoColumnList()) {
			values.add(value(column, row, extAttr));
		}
		return values.toArray();
	}

	private Object value(BoColumnPo column, Map<String, Object> row, Map<String, Object> extAttr) {
		Object v = row.get(column.getAttrCode());
		// extAttr is used only when the row value counts as none. A row value made only of
		// whitespace does not count as none, yet convert still turns it into NULL.
		if (isNone(v) && extAttr != null) {
			v = extAttr.get(column.getAttrCode());
		}
		return convert(column, v);
	}

	/** 按列类型转换：date -> Timestamp，number -> BigDecimal，其他为文本；空为 null */
	private Object convert(BoColumnPo column, Object v) {
		if (isNone(v) || v.toString().trim().isEmpty()) {
			return null;
		}
		// A null column, such as a key column missing from the list, has no type, so the value is
		// passed through as text.
		String type = column == null ? null : column.getColumnType();
		String s = v.toString().trim();
		if ("date".equalsIgnoreCase(type) || "timestamp".equalsIgnoreCase(type)) {
			if (v instanceof Date) {
				return new Timestamp(((Date) v).getTime());
			}
			// Patterns are tried in DATE_PATTERNS order, and the value is rejected only when every
			// pattern fails.
			for (String pattern : DATE_PATTERNS) {
				try {
					return new Timestamp(DateFormatUtil.parse(s, pattern).getTime());
				} catch (ParseException e) {
					// 试下一个格式
				}
			}
			throw new BoBaseException("列[" + column.getName() + "]的日期值[" + s + "]格式不正确");
		}
		if ("number".equalsIgnoreCase(type) || "numeric".equalsIgnoreCase(type)) {
			try {
				// Number text is kept exact as a BigDecimal, such as 1234.5. Text like 12a throws
				// BoBaseException with the parse error as its cause.
				return new BigDecimal(s);
			} catch (NumberFormatException e) {
				throw new BoBaseException("列[" + column.getName() + "]的数值[" + s + "]格式不正确", e);
			}
		}
		// Other types keep the original value's text untrimmed, even though the checks above used
		// the trimmed form.
		return v.toString();
	}

	private static boolean isNone(Object v) {
		return v == null || v instanceof JSONNull || "".equals(v);
	}

	/** 子表数据：数组为多行，对象为一行，也接受 JSON 文本 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> rows(Object data) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// JSON text is parsed first, so sub-table data stored as a string still yields rows.
		if (data instanceof String && JsonUtil.isJsonObject((String) data)) {
			data = JSONObject.fromObject(data);
		} else if (data instanceof String && JsonUtil.isJsonArray((String) data)) {
			data = JSONArray.fromObject(data);
		}
		// A JSON null object, a value that is neither a map nor a list, and null list items all
		// produce no rows.
		if (data instanceof JSONObject && ((JSONObject) data).isNullObject()) {
			return rows;
		}
		if (data instanceof Map) {
			rows.add((Map<String, Object>) data);
		} else if (data instanceof List) {
			for (Object item : (List<Object>) data) {
				if (item instanceof Map && !(item instanceof JSONObject && ((JSONObject) item).isNullObject())) {
					rows.add((Map<String, Object>) item);
				}
			}
		}
		return rows;
	}

	private static BoColumnPo column(BoTablePo table, String name) {
		for (BoColumnPo column : table.getBoColumnList()) {
			if (column.getName().equalsIgnoreCase(name)) {
				return column;
			}
		}
		return null;
	}

	/** 列名对应的属性编码，列不在列表中时为列名 */
	private static String attrCode(BoTablePo table, String name) {
		BoColumnPo column = column(table, name);
		return column == null ? name : column.getAttrCode();
	}
}
