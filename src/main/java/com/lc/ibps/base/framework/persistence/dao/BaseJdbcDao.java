/*
 * Generic JDBC Dao for one table. Subclasses name the table, the entity class and the stored
 * properties, and every SQL statement is built from that list. Inserts and updates read property
 * values through a BeanWrapper in the column order of the generated SQL. Reads alias each column
 * back to its property, so BeanPropertyRowMapper can fill new instances.
 */
package com.lc.ibps.base.framework.persistence.dao;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.id.UniqueIdUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 单表实体的 JDBC 读写：每个属性存于同名的大写下划线列（defId -> DEF_ID_），主键为 ID_
 */
public abstract class BaseJdbcDao<P> implements IDao<String, P>, IQueryDao<String, P> {
	@Resource
	protected JdbcTemplate jdbcTemplate;

	private final String tableName;
	private final Class<P> poClass;
	private final List<String> properties;

	/**
	 * @param properties 除 id 外存入表中的属性
	 */
	protected BaseJdbcDao(String tableName, Class<P> poClass, String... properties) {
		this.tableName = tableName;
		this.poClass = poClass;
		// This list fixes the column order that every statement and values array follows.
		this.properties = Arrays.asList(properties);
	}

	protected static String column(String property) {
		// Inserts an underscore before each capital letter, uppercases the result and appends one
		// more underscore: defId gives DEF_ID_ and id gives ID_.
		return property.replaceAll("([A-Z])", "_$1").toUpperCase() + "_";
	}

	private Object[] values(P po, boolean idFirst) {
		BeanWrapper bean = PropertyAccessorFactory.forBeanPropertyAccess(po);
		List<Object> values = new ArrayList<Object>();
		if (idFirst) {
			// An empty id is generated on insert and written back into the entity, so the caller
			// sees the new id afterwards.
			if (BeanUtils.isEmpty(bean.getPropertyValue("id"))) {
				bean.setPropertyValue("id", UniqueIdUtil.getId());
			}
			values.add(bean.getPropertyValue("id"));
		}
		for (String property : properties) {
			values.add(bean.getPropertyValue(property));
		}
		if (!idFirst) {
			// For updates the id goes last, to fill WHERE ID_=? after the SET values.
			values.add(bean.getPropertyValue("id"));
		}
		return values.toArray();
	}

	private String insertSql() {
		return "INSERT INTO " + tableName + " (ID_," + properties.stream().map(BaseJdbcDao::column).collect(Collectors.joining(","))
				+ ") VALUES (?" + String.join("", Collections.nCopies(properties.size(), ",?")) + ")";
	}

	private String updateSql() {
		return "UPDATE " + tableName + " SET " + properties.stream().map(p -> column(p) + "=?").collect(Collectors.joining(","))
				+ " WHERE ID_=?";
	}

	@Override
	public void create(P po) {
		jdbcTemplate.update(insertSql(), values(po, true));
	}

	@Override
	public void createBatch(List<P> pos) {
		jdbcTemplate.batchUpdate(insertSql(), pos.stream().map(po -> values(po, true)).collect(Collectors.toList()));
	}

	@Override
	public void update(P po) {
		jdbcTemplate.update(updateSql(), values(po, false));
	}

	@Override
	public void updateBatch(List<P> pos) {
		jdbcTemplate.batchUpdate(updateSql(), pos.stream().map(po -> values(po, false)).collect(Collectors.toList()));
	}

	@Override
	public void delete(String id) {
		deleteBy("ID_=?", id);
	}

	@Override
	public P get(String id) {
		return queryOne("ID_=?", id);
	}

	/** 按条件查询的第一行，没有时为 null */
	protected P queryOne(String where, Object... args) {
		List<P> list = query(where, args);
		// When several rows match, only the first is returned.
		return list.isEmpty() ? null : list.get(0);
	}

	/** 按条件查询，条件中的值以参数传入 */
	protected List<P> query(String where, Object... args) {
		// Aliases such as DEF_ID_ AS defId let BeanPropertyRowMapper match columns to properties.
		String select = "SELECT ID_ AS id" + properties.stream().map(p -> "," + column(p) + " AS " + p).collect(Collectors.joining());
		// The where text is appended to the SQL as written, so its values must come through args
		// as ? placeholders.
		return jdbcTemplate.query(select + " FROM " + tableName + " WHERE " + where, new BeanPropertyRowMapper<P>(poClass), args);
	}

	protected int deleteBy(String where, Object... args) {
		return jdbcTemplate.update("DELETE FROM " + tableName + " WHERE " + where, args);
	}
}
