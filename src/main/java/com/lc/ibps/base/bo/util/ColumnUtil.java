/*
 * Turns one result-set column value into a JSON-friendly Java value for a BoColumnPo, reading the
 * value by the column's name.
 */
package com.lc.ibps.base.bo.util;

import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.core.util.time.DateFormatUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * 列值读取工具
 */
public class ColumnUtil {
	/**
	 * 按列名读取结果集中的值：日期为 "yyyy-MM-dd HH:mm:ss" 文本，数值去掉多余的尾零，SQL NULL 为 null
	 */
	public static Object getValue(BoColumnPo column, ResultSet rs) throws SQLException {
		Object value = rs.getObject(column.getName());
		if (value instanceof Date) {
			return DateFormatUtil.format((Date) value);
		}
		if (value instanceof BigDecimal) {
			// stripTrailingZeros turns 12.500 into 12.5 but turns 100 into 1E+2 (scale -2), so a
			// negative scale is reset to 0 to give 100.
			BigDecimal number = ((BigDecimal) value).stripTrailingZeros();
			return number.scale() < 0 ? number.setScale(0) : number;
		}
		if (value == null || value instanceof Number || value instanceof String) {
			return value;
		}
		return value.toString();
	}
}
