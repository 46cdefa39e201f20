/*
 * Tests how BoTable turns business-object definitions into metadata rows (IBPS_BO_TABLE,
 * IBPS_BO_COLUMN, IBPS_BO_TABLE_REL) and into physical tables on PostgreSQL. Before and after each
 * test, clean() drops the h1 definitions, and define() inserts h1_m with a one-to-many h1_s
 * through BoDefinitions. physical() reads the real column shape through ITableMeta as colon-joined
 * strings, while catalog() detects whether any column DDL ran. Tests change IBPS_BO_ATTR rows
 * directly and then call save, sync, saveFromDB or one of the delete methods.
 */
package com.lc.ibps.base.bo.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.example.BoDefinitions;

import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * 定义 h1_m（一对多子定义 h1_s）生成元数据与物理表
 */
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
class BoTableTest {
	/**
	 * X is used only for the external and system table checks.
	 */
	private static final String M = "h1_m", S = "h1_s", X = "h1_x";
	@Resource
	private JdbcTemplate jdbc;
	@Resource
	private BoDefRepository boDefRepository;
	@Resource
	private BoTableRepository boTableRepository;
	@Resource
	private ITableMeta tableMeta;
	/**
	 * Definition ids returned by insert; they are used to find table rows and to target attribute
	 * updates.
	 */
	private String mainDefId, subDefId;

	@BeforeEach
	void define() {
		// Clears rows a failed earlier test may have left behind.
		clean();
		// NAME_ is not null with a default that contains a single quote, which must survive into
		// the column default. AMOUNT_ is nullable with precision 2 and default 0.
		mainDefId = BoDefinitions.insert(jdbc, M, null, null, "id,ID_,varchar,64,0", "name,NAME_,varchar,32,0,N,it's",
				"amount,AMOUNT_,number,10,2,Y,0", "born,BORN_,date,0,0", "note,NOTE_,clob,0,0");
		subDefId = BoDefinitions.insert(jdbc, S, mainDefId, "one2many", "id,ID_,varchar,64,0", "parentId,PARENT_ID_,varchar,64,0",
				"title,TITLE_,varchar,50,0");
	}

	@AfterEach
	void clean() {
		BoDefinitions.remove(jdbc, "T_", M, S, X);
	}

	private BoTable boTable() {
		return AppUtil.getBean(BoTable.class);
	}

	private void save() {
		boTable().save(boDefRepository.getByCode(M));
	}

	private String tableId(String defId) {
		// Expects exactly one table row per definition.
		return jdbc.queryForObject("SELECT ID_ FROM IBPS_BO_TABLE WHERE DEF_ID_=?", String.class, defId);
	}

	private List<String> columnRows(String tableId) {
		// Ordering by ID_ gives the written column order only if column ids rise in that order.
		return jdbc.queryForList("SELECT NAME_ FROM IBPS_BO_COLUMN WHERE TABLE_ID_=? ORDER BY ID_", String.class, tableId);
	}

	/** 物理列：名:类型:charLen:intLen:decimalLen:isNull:isPk:默认值 */
	private List<String> physical(String table) {
		// Example entry: "amount_:numeric:0:10:2:Y:N:0". A missing default prints as "null".
		return tableMeta.getColumnsByTableName(table).stream().map(c -> String.join(":", c.getName(), c.getColumnType(), "" + c.getCharLen(),
				"" + c.getIntLen(), "" + c.getDecimalLen(), c.getIsNull(), c.getIsPk(), "" + c.getDefaultValue())).collect(Collectors.toList());
	}

	/** 列与默认值的系统目录行版本：任何改列的 DDL 都会改变它 */
	private String catalog(String table) {
		// Joins each column name with the xmin of its pg_attribute row and of its default row. Any
		// DDL that touches a column rewrites those rows, so an unchanged string means no column
		// DDL ran. The name is cast to regclass, so callers pass it in lower case.
		return jdbc.queryForObject("SELECT string_agg(a.attname || a.xmin::text || coalesce(d.xmin::text, ''), ',' ORDER BY a.attnum)"
				+ " FROM pg_attribute a LEFT JOIN pg_attrdef d ON d.adrelid=a.attrelid AND d.adnum=a.attnum"
				+ " WHERE a.attrelid=CAST(? AS regclass) AND a.attnum>0", String.class, table);
	}

	private void updateAttr(String set, String code) {
		jdbc.update("UPDATE IBPS_BO_ATTR SET " + set + " WHERE DEF_ID_=? AND CODE_=?", mainDefId, code);
	}

	@Test
	void saveBuildsMetadataAndTables() {
		save();
		String mainId = tableId(mainDefId), subId = tableId(subDefId);
		assertEquals("T_h1_m", jdbc.queryForObject("SELECT NAME_ FROM IBPS_BO_TABLE WHERE ID_=?", String.class, mainId));
		// The relation path is parent table id, a dot, then sub table id.
		assertEquals(mainId + "." + subId, jdbc.queryForObject("SELECT PATH_ FROM IBPS_BO_TABLE_REL WHERE PARENT_ID_=? AND SUB_ID_=?",
				String.class, mainId, subId));
		// Every attribute-to-column mapping of both definitions must now point to a table.
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM IBPS_BO_ATTR_COLUMN WHERE DEF_ID_ IN (?,?) AND TABLE_ID_ IS NULL",
				Integer.class, mainDefId, subDefId));
		assertEquals(List.of("ID_", "NAME_", "AMOUNT_", "BORN_", "NOTE_"), columnRows(mainId));
		assertEquals(List.of("id_:varchar:64:0:0:N:Y:null", "name_:varchar:32:0:0:N:N:it's", "amount_:numeric:0:10:2:Y:N:0",
				"born_:timestamp:0:0:0:Y:N:null", "note_:clob:0:0:0:Y:N:null"), physical("T_h1_m"));
		assertEquals(List.of("id_:varchar:64:0:0:N:Y:null", "parent_id_:varchar:64:0:0:Y:N:null", "title_:varchar:50:0:0:Y:N:null"),
				physical("T_h1_s"));
		BoTablePo sub = boTableRepository.getByDefCode(M).getSubTableList().get(0);
		// The sub table is one2many through PARENT_ID_, which is its second column and is flagged
		// as a foreign key.
		assertEquals(List.of("one2many", "PARENT_ID_", "Y"), List.of(sub.getRelation(), sub.getFkColumn(), sub.getBoColumnList().get(1).getIsFk()));
	}

	@Test
	void resaveAddsOnlyTheNewAttributeAndNoDdlOtherwise() {
		save();
		// Snapshot of both tables. An identical snapshot after an unchanged resave shows that no
		// DDL was issued.
		String mainId = tableId(mainDefId), before = catalog("t_h1_m") + catalog("t_h1_s");
		save();
		assertEquals(before, catalog("t_h1_m") + catalog("t_h1_s"));
		List<String> columns = physical("T_h1_m");
		// Adds an attribute and its column mapping straight into the tables. The next save must
		// append only EXTRA_, keeping the table id and the single relation.
		jdbc.update("INSERT INTO IBPS_BO_ATTR (ID_,DEF_ID_,CODE_,NAME_,FIELD_NAME_,DATA_TYPE_,LENGTH_,PRECISION_,IS_NULL_) VALUES (?,?,'extra','extra','EXTRA_','varchar',20,0,'Y')",
				UniqueIdUtil.getId(), mainDefId);
		jdbc.update("INSERT INTO IBPS_BO_ATTR_COLUMN (ID_,DEF_ID_,ATTR_CODE_,FIELD_NAME_) VALUES (?,?,'extra','EXTRA_')", UniqueIdUtil.getId(), mainDefId);
		save();
		columns.add("extra_:varchar:20:0:0:Y:N:null");
		assertEquals(columns, physical("T_h1_m"));
		assertEquals(List.of("ID_", "NAME_", "AMOUNT_", "BORN_", "NOTE_", "EXTRA_"), columnRows(mainId));
		assertEquals(mainId, tableId(mainDefId));
		assertEquals(1, jdbc.queryForObject("SELECT COUNT(*) FROM IBPS_BO_TABLE_REL WHERE PARENT_ID_=?", Integer.class, mainId));
	}

	@Test
	void changedLengthsNullabilityAndDefaultsAreAltered() {
		save();
		// Widens NAME_ to 40, makes it nullable and gives it a default.
		updateAttr("LENGTH_=40, IS_NULL_='Y', DEFAULT_VALUE_='x'", "name");
		// Changes AMOUNT_ to numeric(12,3) and makes it not null.
		updateAttr("LENGTH_=12, PRECISION_=3, IS_NULL_='N'", "amount");
		save();
		List<String> columns = physical("T_h1_m");
		// Entries 1 and 2 are NAME_ and AMOUNT_.
		assertEquals(List.of("name_:varchar:40:0:0:Y:N:x", "amount_:numeric:0:12:3:N:N:0"), columns.subList(1, 3));
		assertEquals(40, jdbc.queryForObject("SELECT CHAR_LEN_ FROM IBPS_BO_COLUMN WHERE DEF_ID_=? AND NAME_='NAME_'", Integer.class, mainDefId));
		// A further save with nothing changed must leave the catalog untouched.
		String before = catalog("t_h1_m");
		save();
		assertEquals(before, catalog("t_h1_m"));
	}

	@Test
	void typeChangeIsRefusedAndRolledBack() {
		save();
		// Changing varchar to number must be refused. The column metadata still reading varchar
		// shows that the save's earlier writes were rolled back.
		updateAttr("DATA_TYPE_='number'", "name");
		BoBaseException e = assertThrows(BoBaseException.class, this::save);
		assertTrue(e.getMessage().contains("暂不支持修改字段类型！name:NAME_:varchar-->number"), e.getMessage());
		assertEquals("varchar", jdbc.queryForObject("SELECT COLUMN_TYPE_ FROM IBPS_BO_COLUMN WHERE DEF_ID_=? AND NAME_='NAME_'", String.class, mainDefId));
	}

	@Test
	void syncRemovesDeletedColumnFromMetadataOnly() {
		save();
		jdbc.update("DELETE FROM IBPS_BO_ATTR WHERE DEF_ID_=? AND CODE_='note'", mainDefId);
		// sync drops NOTE_ from the metadata, but the physical table keeps all five columns.
		boTable().sync(boDefRepository.getByCode(M));
		assertEquals(List.of("ID_", "NAME_", "AMOUNT_", "BORN_"), columnRows(tableId(mainDefId)));
		assertEquals(5, physical("T_h1_m").size());
	}

	@Test
	void saveFromDBWritesMetadataWithoutTables() {
		// Writes metadata for the converted definition; no physical table is created.
		boTable().saveFromDB(boTableRepository.convertBoTable(boDefRepository.getByCode(M)));
		assertEquals(3, columnRows(tableId(subDefId)).size());
		assertEquals(5, columnRows(tableId(mainDefId)).size());
		assertFalse(tableMeta.isTableExist("T_h1_m") || tableMeta.isTableExist("T_h1_s"));
	}

	@Test
	void deleteRemovesMetadataAndKeepsTable() {
		save();
		String mainId = tableId(mainDefId);
		boTable().delete(mainId);
		// Sums the counts of the table row, its columns and its relations; all must be gone.
		assertEquals(0, jdbc.queryForObject("SELECT (SELECT COUNT(*) FROM IBPS_BO_TABLE WHERE ID_=?) + (SELECT COUNT(*) FROM IBPS_BO_COLUMN"
				+ " WHERE TABLE_ID_=?) + (SELECT COUNT(*) FROM IBPS_BO_TABLE_REL WHERE PARENT_ID_=?)", Integer.class, mainId, mainId, mainId));
		assertTrue(tableMeta.isTableExist("T_h1_m"));
	}

	@Test
	void deletePhysicalTablesExceptExternalAndSystemOnes() {
		save();
		// Drops only the physical table; its three column rows stay.
		boTable().deletePhysicalTable(tableId(subDefId));
		assertFalse(tableMeta.isTableExist("T_h1_s"));
		assertEquals(3, columnRows(tableId(subDefId)).size());
		String mainId = tableId(mainDefId);
		// Removes both the metadata and the physical table.
		boTable().deleteWithPhysicalTable(mainId);
		assertFalse(tableMeta.isTableExist("T_h1_m"));
		assertEquals(0, jdbc.queryForObject("SELECT COUNT(*) FROM IBPS_BO_TABLE WHERE ID_=?", Integer.class, mainId));

		String outId = BoDefinitions.insert(jdbc, X, null, null, "id,ID_,varchar,64,0");
		// Marks X as an external definition. Its save records IS_EXTERNAL_ as Y under the bare
		// code with no T_ prefix, creates no table, and any physical delete is refused.
		jdbc.update("UPDATE IBPS_BO_DEF SET BO_TYPE_='out', DS_ALIAS_='dataSource' WHERE ID_=?", outId);
		boTable().save(boDefRepository.getByCode(X));
		assertFalse(tableMeta.isTableExist(X));
		assertEquals("h1_x:Y", jdbc.queryForObject("SELECT NAME_||':'||IS_EXTERNAL_ FROM IBPS_BO_TABLE WHERE DEF_ID_=?", String.class, outId));
		assertEquals("外部数据源【dataSource】不支持删除物理表！",
				assertThrows(BoBaseException.class, () -> boTable().deletePhysicalTable(tableId(outId))).getMessage());

		// A metadata row for a table named with the IBPS_ prefix. saveFromDB assigns its id, and
		// deleting it is refused as a system table.
		BoTablePo sys = new BoTablePo();
		sys.setName("IBPS_H1_X");
		sys.setDefId(outId);
		boTable().saveFromDB(sys);
		assertEquals("系统表【IBPS_H1_X】不支持删除！",
				assertThrows(BoBaseException.class, () -> boTable().deleteWithPhysicalTable(sys.getId())).getMessage());
	}
}
