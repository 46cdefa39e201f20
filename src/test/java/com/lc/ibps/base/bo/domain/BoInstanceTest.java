/*
 * Integration tests for saving, reading, removing and converting business-object data through
 * BoInstanceRepository, run against a Spring context and a real database. define() inserts the h4
 * definitions with BoDefinitions and builds their tables through BoTable once before all tests,
 * and clean() removes them afterwards. Because the lifecycle is per class, every test shares those
 * tables and the h4 serial counter. Each test saves models in "table", "instance" or "all" mode,
 * then checks the stored rows with plain JdbcTemplate queries. Two tests edit IBPS_BO_TABLE_REL
 * and put the old value back in a finally block, so later tests still see the normal relations.
 */
package com.lc.ibps.base.bo.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.example.BoDefinitions;
import com.lc.ibps.identifier.api.IIdentifierService;

import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONObject;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * 定义 h4_m：一对多 h4_l，一对一 h4_o（其下一对多 h4_n）；表单有自动编号与自定义格式日期（含布局与子表中）
 */
@SpringJUnitConfig(locations = "classpath:applicationContext.xml")
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class BoInstanceTest {
	/**
	 * Definition codes; their physical tables are named with the "T_" prefix, such as T_h4_m.
	 */
	static final String M = "h4_m", L = "h4_l", O = "h4_o", N = "h4_n";
	/**
	 * The autoNumber field draws from alias h4. The datePicker 'day' sits inside a grid layout and
	 * 'at' is a column of the h4_l table; both use the custom dd.MM.yyyy format.
	 */
	static final String FORM = "{fields:[{name:'no',field_type:'autoNumber',field_options:{identity:'h4'}},"
			+ "{name:'g',field_type:'grid',field_options:{columns:[{fields:[{name:'day',field_type:'datePicker',"
			+ "field_options:{datefmt_type:'custom',datefmt:'dd.MM.yyyy'}}]}]}},"
			+ "{name:'h4_l',field_type:'table',field_options:{columns:[{name:'at',field_type:'datePicker',"
			+ "field_options:{datefmt_type:'custom',datefmt:'dd.MM.yyyy'}}]}}]}";
	/**
	 * Dates are written in the form's dd.MM.yyyy format. h4_l holds two rows, and the one-to-one
	 * h4_o object carries a nested h4_n list. The name 'n1' fits the varchar 8 column.
	 */
	static final String DATA = "{name:'n1',price:2.5,day:'24.12.2026',h4_l:[{title:'a',at:'01.01.2026'},{title:'b',at:'02.01.2026'}],"
			+ "h4_o:{note:'x',h4_n:[{v:'deep'}]}}";
	@Resource
	JdbcTemplate jdbc;
	@Resource
	BoInstanceRepository repository;
	@Resource
	IIdentifierService identifier;

	@BeforeAll
	void define() {
		// Drops any h4 definitions left over from an earlier run before inserting fresh ones.
		BoDefinitions.remove(jdbc, "T_", M, L, O, N);
		// Each spec reads code,column,type,length,precision, with an optional nullability flag
		// after them; "N" makes ID_ not null. The returned definition id becomes the parent of the
		// sub-definitions.
		String m = BoDefinitions.insert(jdbc, M, null, null, "id,ID_,varchar,64,0,N", "no,NO_,varchar,20,0", "name,NAME_,varchar,8,0",
				"price,PRICE_,number,8,2", "day,DAY_,date,0,0");
		BoDefinitions.insert(jdbc, L, m, "one2many", "id,ID_,varchar,64,0", "parentId,PARENT_ID_,varchar,64,0", "title,TITLE_,varchar,20,0",
				"at,AT_,date,0,0");
		// h4_o's id is kept because h4_n hangs under it.
		String o = BoDefinitions.insert(jdbc, O, m, "one2one", "id,ID_,varchar,64,0", "parentId,PARENT_ID_,varchar,64,0", "note,NOTE_,varchar,20,0");
		BoDefinitions.insert(jdbc, N, o, "one2many", "id,ID_,varchar,64,0", "parentId,PARENT_ID_,varchar,64,0", "v,V_,varchar,20,0");
		AppUtil.getBean(BoTable.class).save(AppUtil.getBean(BoDefRepository.class).getByCode(M));
	}

	@AfterAll
	void clean() {
		BoDefinitions.remove(jdbc, "T_", M, L, O, N);
	}

	/**
	 * Attaches FORM so that autoNumber and the custom date formats apply when the model is saved
	 * or converted.
	 */
	DataObjectModel model(String data) {
		DataObjectModel model = repository.getDataObjectModelByCode(M, data);
		model.setFormOptions(FORM);
		return model;
	}

	BoResultVo save(String mode, DataObjectModel model) {
		return repository.newInstance().saveDataObjectModel(mode, model);
	}

	/**
	 * The table and column are concatenated into the SQL and only the value is bound. queryForMap
	 * fails unless exactly one row matches.
	 */
	Map<String, Object> row(String table, String where, Object arg) {
		return jdbc.queryForMap("SELECT * FROM " + table + " WHERE " + where + "=?", arg);
	}

	int count(String table, String where, Object arg) {
		return jdbc.queryForObject("SELECT COUNT(*) FROM " + table + " WHERE " + where + "=?", Integer.class, arg);
	}

	@Test
	void tableModeAddsRowsThenUpdatesThem() {
		// The test draws one number itself, so the save draws the one after it. For example, if
		// the draw returns "5", NO_ must hold "6".
		String next = String.valueOf(Integer.parseInt(identifier.getNextIdByAlias("h4").getData()) + 1);
		DataObjectModel model = model(DATA);
		BoResultVo result = save("table", model);
		String id = result.getResultId();
		// Joins mode, action, the model's id and the definition code into one string. A first save
		// must be "add", and it gives the model the result id.
		assertEquals("table/add/" + id + "/" + M, result.getSaveMode() + "/" + result.getAction() + "/" + model.getId() + "/"
				+ result.getBoDef().getCode());
		Map<String, Object> main = row("T_h4_m", "ID_", id);
		// price comes back as 2.50 from the numeric(8,2) column, and '24.12.2026' is parsed with
		// dd.MM.yyyy into a midnight timestamp.
		assertEquals(next + "|n1|2.50|2026-12-24 00:00:00.0", main.get("no_") + "|" + main.get("name_") + "|" + main.get("price_") + "|" + main.get("day_"));
		assertEquals("[{title_=a, at_=2026-01-01 00:00:00.0}, {title_=b, at_=2026-01-02 00:00:00.0}]",
				jdbc.queryForList("SELECT TITLE_,AT_ FROM T_h4_l WHERE PARENT_ID_=? ORDER BY TITLE_", id).toString());
		// The one-to-one row is found through its PARENT_ID_, and its own id then links the h4_n
		// row.
		String oneId = (String) row("T_h4_o", "PARENT_ID_", id).get("id_");
		assertEquals("deep", row("T_h4_n", "PARENT_ID_", oneId).get("v_"));

		DataObjectModel stored = repository.getDataObjectModel("table", id, M, 1);
		stored.set(M + ".name", "n2");
		// Replaces both h4_l rows with a single row. The row() lookup below would fail if a or b
		// were still there.
		stored.set(M + "." + L, "[{title:'c'}]");
		assertEquals("upd", save("table", stored).getAction());
		assertEquals("n2", row("T_h4_m", "ID_", id).get("name_"));
		assertEquals("c", row("T_h4_l", "PARENT_ID_", id).get("title_"));
		// The update draws no new serial, so NO_ keeps the number from the add.
		assertEquals(next, row("T_h4_m", "ID_", id).get("no_"));
	}

	@Test
	void instanceModeCreatesThenUpdatesTheJson() {
		DataObjectModel model = model("{name:'i1'}");
		BoResultVo added = save("instance", model);
		Map<String, Object> row = row("IBPS_BO_INSTANCE", "ID_", added.getResultId());
		assertNotNull(row.get("create_time_"));
		// Instance mode stores the whole data as JSON in DATA_.
		assertEquals("i1", JSONObject.fromObject(row.get("data_")).getString("name"));
		// The same model is saved again; it still carries the id from the first save, so the
		// action is "upd".
		model.set(M + ".name", "i2");
		assertEquals("upd", save("instance", model).getAction());
		assertEquals("i2", JSONObject.fromObject(row("IBPS_BO_INSTANCE", "ID_", added.getResultId()).get("data_")).getString("name"));
		// Instance mode writes nothing to the physical table.
		assertEquals(0, count("T_h4_m", "ID_", added.getResultId()));
	}

	@Test
	void allModeSharesOneIdEvenForEmptyMainData() {
		// Uses no form options and empty data, yet "all" mode still writes one table row and one
		// instance row under the same id.
		BoResultVo result = save("all", repository.getDataObjectModelByCode(M, "{}"));
		assertEquals("all", result.getSaveMode());
		assertEquals(1, count("T_h4_m", "ID_", result.getResultId()));
		assertEquals(1, count("IBPS_BO_INSTANCE", "ID_", result.getResultId()));
		// A null model gives null instead of an exception.
		assertNull(repository.newInstance().saveDataObjectModel("all", null));
	}

	@Test
	void failedSaveGivesTheDrawnNumbersBack() {
		String drawn = identifier.getNextIdByAlias("h4").getData();
		// 'far too long' has 12 characters, which overflows varchar 8, so the insert fails. Its
		// serial is given back: if the test drew 7, the failed save takes 8 and returns it, and
		// the next save takes 8 again.
		assertThrows(RuntimeException.class, () -> save("table", model("{name:'far too long'}")));
		String id = save("table", model("{name:'ok'}")).getResultId();
		assertEquals(String.valueOf(Integer.parseInt(drawn) + 1), row("T_h4_m", "ID_", id).get("no_"));
	}

	@Test
	void removeDeletesRowsSubRowsAndInstances() {
		String a = save("all", model(DATA)).getResultId(), b = save("all", model(DATA)).getResultId();
		// Removing in "all" mode deletes the main row, the sub rows and the instance.
		repository.newInstance().removeDataObject("all", M, new String[] { a });
		// Removing in "table" mode leaves b's instance row in place.
		repository.newInstance().removeDataObject("table", M, 1, new String[] { b });
		// Each entry is "table.column" and is split on the dot.
		for (String table : new String[] { "T_h4_m.ID_", "T_h4_l.PARENT_ID_", "T_h4_o.PARENT_ID_", "IBPS_BO_INSTANCE.ID_" }) {
			assertEquals(0, count(table.split("\\.")[0], table.split("\\.")[1], a), table);
		}
		assertEquals(0, count("T_h4_m", "ID_", b));
		assertEquals(1, count("IBPS_BO_INSTANCE", "ID_", b));
		assertThrows(BoBaseException.class, () -> repository.newInstance().removeDataObject("table", "h4_none", new String[] { b }));
	}

	@Test
	void storedDataReadsBackInBothModesTwiceWithTheCacheOn() {
		String id = save("all", model(DATA)).getResultId();
		// The instance-mode read is the reference that the table-mode reads must equal.
		JSONObject instance = JSONObject.fromObject(repository.getDataObjectModel("instance", id, M).getData());
		assertEquals("x", instance.getJSONObject(O).getString("note"));
		// Reads in table mode twice; both reads must rebuild the same JSON, nested h4_o and h4_n
		// included.
		for (int i = 0; i < 2; i++) {
			DataObjectModel table = repository.getDataObjectModel("table", id, M);
			assertEquals(instance, JSONObject.fromObject(table.getData()));
			assertEquals("deep", ((JSONObject) table.get(M + "." + O)).getJSONArray(N).getJSONObject(0).getString("v"));
		}
		// An unknown mode yields null.
		assertNull(repository.getDataObjectModel("other", id, M));
	}

	@Test
	void modelsOfADefinitionCarryTheirData() {
		assertEquals("{}", repository.getDataObjectModelByCode(M).getData());
		assertEquals("{}", repository.getDataObjectModelByCode(M, 1).getData());
		DataObjectModel model = repository.getDataObjectModelByCode(M, 1, "{name:'a',price:1}");
		// Merging overlays price 2 and keeps name 'a'.
		repository.mergeDataObjectModel(model, "{price:2}");
		assertEquals("a/2", model.get(M + ".name") + "/" + model.get(M + ".price"));
		// Reads the model's data from the "form" key of the wrapper JSON.
		assertEquals("z", repository.getDataObjectModelFromDefData(model.getBoDef(), "{form:{name:'z'}}", "form").get(M + ".name"));
		assertNull(repository.getDataObjectModelByCode("h4_none"));
		assertNull(repository.getDataObjectModelByCode("h4_none", "{}"));
		// For an unknown code, the two overloads above return null, while the overload with the
		// extra argument throws.
		assertThrows(BoBaseException.class, () -> repository.getDataObjectModelByCode("h4_none", 1, "{}"));
	}

	@Test
	void subDataSplitsIntoSubModelsAndBack() {
		DataObjectModel model = model(DATA);
		// Splits the h4_l list into sub-models whose keys carry the sub code; index 1 is row 'b'.
		assertEquals("b", repository.getDataObjectModels(model, M + "." + L).get(1).get(L + ".title"));
		assertEquals("x", repository.getDataObjectModel(model, M + "." + O).get(O + ".note"));
		// Builds a sub-model from the h4_l definition and appends it, so it lands at index 2.
		DataObjectModel item = repository.createSubDataObjectModel(model.getSubBoDefByPath(M + "." + L), "{title:'c'}");
		repository.putDataObjectModel(model, M + "." + L, item);
		assertEquals("c", repository.getDataObjectModels(model, M + "." + L).get(2).get(L + ".title"));
		assertNull(repository.getDataObjectModel(model, M + ".h4_none"));
	}

	@Test
	void controlTransferGivesCustomDatesBackInTheirFormat() {
		DataObjectModel model = model("{day:'2026-12-24 00:00:00',h4_l:[{at:'2026-01-01 00:00:00'}]}");
		// Conversion is off by default, so the value stays in storage format.
		repository.executeControlTransfer(model);
		assertEquals("2026-12-24 00:00:00", model.get(M + ".day"));
		// Once enabled, both the grid field and the table column are rewritten into dd.MM.yyyy.
		model.setControlTransferEnabled(true);
		repository.executeControlTransfer(model);
		assertEquals("24.12.2026/01.01.2026", model.get(M + ".day") + "/" + repository.getDataObjectModels(model, M + "." + L).get(0).get(L + ".at"));
		assertThrows(IllegalArgumentException.class, () -> repository.executeControlTransfer(null));
	}

	@Test
	void anUnknownRelationIsRefused() {
		String id = save("table", model(DATA)).getResultId();
		String sql = "UPDATE IBPS_BO_TABLE_REL SET RELATION_=? WHERE SUB_ID_=(SELECT ID_ FROM IBPS_BO_TABLE WHERE NAME_='T_h4_o')";
		// The read must refuse an unknown relation. The finally block restores "one2one" because
		// the tables are shared with the other tests.
		jdbc.update(sql, "many2many");
		try {
			assertThrows(BoBaseException.class, () -> repository.getDataObjectModel("table", id, M, 1));
		} finally {
			jdbc.update(sql, "one2one");
		}
	}

	@Test
	void aSubTableLinkedByAnEmptyParentColumnReadsBackWithoutRows() {
		String sql = "UPDATE IBPS_BO_TABLE_REL SET FROM_COLUMN_=? WHERE SUB_ID_=(SELECT ID_ FROM IBPS_BO_TABLE WHERE NAME_='T_h4_l')";
		// Links h4_l through the main NAME_ column, which this data leaves empty, so no sub rows
		// are read back. The column is reset to null afterwards.
		jdbc.update(sql, "NAME_");
		try {
			String id = save("table", model("{h4_l:[{title:'a'}]}")).getResultId();
			assertFalse(JSONObject.fromObject(repository.getDataObjectModel("table", id, M, 1).getData()).containsKey(L));
		} finally {
			jdbc.update(sql, (Object) null);
		}
	}
}
