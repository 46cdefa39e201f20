/*
 * Writes business-object definitions directly into the metadata tables with JdbcTemplate, and
 * removes them again. insert adds a definition row, and then adds an attribute row and an
 * attribute-column row for each attribute spec. remove clears everything tied to each code and
 * drops that code's physical table.
 */
package com.lc.ibps.example;

import com.lc.ibps.base.framework.id.UniqueIdUtil;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 定义由设计器写入，不属于本代码：示例与测试以 SQL 写入定义、属性及属性-列映射
 */
public class BoDefinitions {
	/**
	 * @param attrs 每项为 "code,fieldName,dataType,length,precision[,isNull[,defaultValue]]"
	 * @return 定义 id
	 */
	public static String insert(JdbcTemplate jdbc, String code, String parentId, String relation, String... attrs) {
		String defId = UniqueIdUtil.getId();
		jdbc.update("INSERT INTO IBPS_BO_DEF (ID_,CODE_,NAME_,VERSION_,SAVE_TYPE_,DATA_FORMAT_,PARENT_ID_,RELATION_) VALUES (?,?,?,1,'table','json',?,?)",
				defId, code, code, parentId, relation);
		for (String attr : attrs) {
			// Two commas are appended and the split uses limit -1, so there are always at least
			// seven slots. For example, "id,ID_,varchar,64,0,N" gives a[5]="N" and a[6]="", which
			// makes the default value null.
			String[] a = (attr + ",,").split(",", -1);
			jdbc.update("INSERT INTO IBPS_BO_ATTR (ID_,DEF_ID_,CODE_,NAME_,FIELD_NAME_,DATA_TYPE_,LENGTH_,PRECISION_,IS_NULL_,DEFAULT_VALUE_) VALUES (?,?,?,?,?,?,?,?,?,?)",
					UniqueIdUtil.getId(), defId, a[0], a[0], a[1], a[2], Integer.valueOf(a[3]), Integer.valueOf(a[4]),
					a[5].isEmpty() ? "Y" : a[5], a[6].isEmpty() ? null : a[6]);
			jdbc.update("INSERT INTO IBPS_BO_ATTR_COLUMN (ID_,DEF_ID_,ATTR_CODE_,FIELD_NAME_) VALUES (?,?,?,?)", UniqueIdUtil.getId(), defId, a[0], a[1]);
		}
		return defId;
	}

	/** 删除这些编码的定义、表元数据、实例与物理表（表名为 前缀 + 编码） */
	public static void remove(JdbcTemplate jdbc, String prefix, String... codes) {
		for (String code : codes) {
			String where = " WHERE DEF_ID_ IN (SELECT ID_ FROM IBPS_BO_DEF WHERE CODE_=?)";
			// Relations are cleared first because their subquery reads the IBPS_BO_TABLE rows that
			// the loop below deletes.
			jdbc.update("DELETE FROM IBPS_BO_TABLE_REL WHERE SUB_ID_ IN (SELECT ID_ FROM IBPS_BO_TABLE" + where + ")", code);
			for (String table : new String[] { "IBPS_BO_COLUMN", "IBPS_BO_TABLE", "IBPS_BO_ATTR", "IBPS_BO_ATTR_COLUMN", "IBPS_BO_INSTANCE" }) {
				jdbc.update("DELETE FROM " + table + where, code);
			}
			// The definition row is removed last, since each WHERE clause above finds its rows
			// through it.
			jdbc.update("DELETE FROM IBPS_BO_DEF WHERE CODE_=?", code);
			jdbc.execute("DROP TABLE IF EXISTS " + prefix + code);
		}
	}
}
