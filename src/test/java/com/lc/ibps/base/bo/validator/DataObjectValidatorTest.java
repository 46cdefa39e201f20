/*
 * Unit tests for DataObjectValidator, run without Spring. validate() builds a DataObjectModel
 * around a bare BoDefPo, turns single quotes into double quotes so the form and data become JSON,
 * and runs the validator into a MapBindingResult. code() then reads the error code per field.
 * Together the tests cover top-level fields, fields inside grid layouts and table columns, fields
 * the validator skips, date formats, and start and end bounds.
 */
package com.lc.ibps.base.bo.validator;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;

import java.time.LocalDate;
import java.util.HashMap;

import org.junit.jupiter.api.Test;
import org.springframework.validation.FieldError;
import org.springframework.validation.MapBindingResult;

/**
 * 表单验证：字段与布局、表格、跳过的字段、日期格式与起止范围
 */
class DataObjectValidatorTest {
	/**
	 * d is bounded to the year 2020, and e sits in a grid with today as its maximum. The items
	 * table is required and has a date column t. inv is not visible, ro has read rights and hid
	 * has hide rights.
	 */
	private static final String FORM = "["
			+ date("d", "'datefmt_type':'date','start_date_type':'specific','start_date':'2020-01-01','end_date_type':'specific','end_date':'2020-12-31'") + ","
			+ "{'name':'g','field_type':'grid','field_options':{'columns':[{'fields':[" + date("e", "'datefmt_type':'datetime','end_date_type':'today','end_date':'0'") + "]}]}},"
			+ "{'name':'items','label':'Items','field_type':'table','field_options':{'required':true,'columns':[" + date("t", "'datefmt_type':'date'") + "]}},"
			+ "{'name':'inv','label':'I','visible':false,'field_type':'datePicker','field_options':{'datefmt_type':'date'}},"
			+ date("ro", "'datefmt_type':'date','read_rights':true") + "," + date("hid", "'datefmt_type':'date','hide_rights':true") + "]";

	/**
	 * The label is the upper-cased name, which becomes the first error argument, such as "D".
	 */
	private static String date(String name, String options) {
		return "{'name':'" + name + "','label':'" + name.toUpperCase() + "','field_type':'datePicker','field_options':{" + options + "}}";
	}

	private static MapBindingResult validate(String fields, String data) {
		DataObjectModel model = new DataObjectModel();
		BoDefPo def = new BoDefPo();
		def.setCode("h3_form");
		model.setBoDef(def);
		// Every apostrophe becomes a double quote, so values cannot contain one.
		model.setFormOptions(("{'fields':" + fields + "}").replace('\'', '"'));
		model.setData(data.replace('\'', '"'));
		MapBindingResult errors = new MapBindingResult(new HashMap<String, Object>(), "dataObject");
		new DataObjectValidator().validate(model, errors);
		return errors;
	}

	private static String code(MapBindingResult errors, String field) {
		FieldError error = errors.getFieldError(field);
		return error == null ? null : error.getCode();
	}

	@Test
	void formFieldsLayoutsAndTables() {
		// inv, ro and hid hold 'x', which is not a date, yet no error appears, so these fields are
		// not checked.
		String skipped = ",'inv':'x','ro':'x','hid':'x'}";
		MapBindingResult errors = validate(FORM, "{'d':'2020-06-01','e':'2000-01-01 00:00:00','items':[{'t':'2020-01-01'}]" + skipped);
		assertEquals(0, errors.getErrorCount(), errors.toString());

		errors = validate(FORM, "{'d':'2021-01-01','e':'2999-01-01 00:00:00','items':[{'t':'x'}]" + skipped);
		// d lies after its end, e lies after today and t is not a date, giving three errors.
		assertEquals(3, errors.getErrorCount(), errors.toString());
		assertEquals("errors.daterange", code(errors, "d"));
		assertArrayEquals(new Object[] { "D", "2020-01-01", "2020-12-31" }, errors.getFieldError("d").getArguments());
		assertEquals("errors.maxdate", code(errors, "e"));
		assertEquals("errors.date", code(errors, "t"));
		// The table cell's label joins the table label and the column label with a hyphen,
		// followed by the expected format.
		assertArrayEquals(new Object[] { "Items-T", "yyyy-MM-dd" }, errors.getFieldError("t").getArguments());

		errors = validate(FORM, "{'d':'x','e':'','items':[]" + skipped);
		// The empty e gives no error, while the empty items list breaks required.
		assertEquals(2, errors.getErrorCount(), errors.toString());
		assertEquals("errors.date", code(errors, "d"));
		assertEquals("errors.required", code(errors, "items"));

		errors = new MapBindingResult(new HashMap<String, Object>(), "dataObject");
		new DataObjectValidator().validate(null, errors);
		// A null model is reported on the object name with code "error.required".
		assertEquals("error.required", code(errors, "dataObject"));
	}

	@Test
	void tableCellsPastALayoutColumnAndInRowsLackingThem() {
		// The column list starts with a grid entry before t, and the second data row has no cell
		// for the first.
		String table = "[{'name':'items','label':'Items','field_type':'table','field_options':{'columns':["
				+ "{'name':'g','field_type':'grid'}," + date("t", "'datefmt_type':'date'") + "]}}]";
		assertEquals("errors.date", code(validate(table, "{'items':[{'t':'x'}]}"), "t"));
		assertEquals("errors.date", code(validate(table, "{'items':[{},{'t':'x'}]}"), "t"));
	}

	@Test
	void dateBounds() {
		LocalDate today = LocalDate.now();
		// Each case holds options, the value, and the expected code, or null when the value must
		// pass.
		String[][] cases = {
				// 指定日期，两端都包含
				{ "'start_date_type':'specific','start_date':'2020-01-01','end_date_type':'specific','end_date':'2020-12-31'", "2020-01-01", null },
				{ "'start_date_type':'specific','start_date':'2020-01-01','end_date_type':'specific','end_date':'2020-12-31'", "2020-12-31", null },
				{ "'start_date_type':'specific','start_date':'2020-01-01','end_date_type':'specific','end_date':'2020-12-31'", "2019-12-31", "errors.daterange" },
				// 今天
				{ "'start_date_type':'today','start_date':'0'", today.minusDays(1).toString(), "errors.mindate" },
				{ "'end_date_type':'today','end_date':'0'", today.plusDays(1).toString(), "errors.maxdate" },
				// 今天之前/之后：间距以下的字段取起始值/最大值
				{ "'start_date_type':'before','start_date':'1','start_date_interval':'d'", today.minusDays(1).toString(), null },
				{ "'start_date_type':'before','start_date':'1','start_date_interval':'d'", today.minusDays(2).toString(), "errors.mindate" },
				{ "'start_date_type':'before','start_date':'1','start_date_interval':'m'", today.minusMonths(1).withDayOfMonth(1).toString(), null },
				{ "'start_date_type':'before','start_date':'1','start_date_interval':'m'", today.minusMonths(1).withDayOfMonth(1).minusDays(1).toString(), "errors.mindate" },
				{ "'end_date_type':'after','end_date':'1','end_date_interval':'d'", today.plusDays(1) + " 23:59:59", null },
				{ "'end_date_type':'after','end_date':'1','end_date_interval':'d'", today.plusDays(2).toString(), "errors.maxdate" },
				{ "'end_date_type':'after','end_date':'1','end_date_interval':'y'", today.getYear() + 1 + "-12-31 23:59:59", null },
				{ "'end_date_type':'after','end_date':'1','end_date_interval':'y'", today.getYear() + 2 + "-01-01", "errors.maxdate" },
				// 自定义格式与时间格式：范围按字段格式解析
				{ "'datefmt_type':'custom','datefmt':'dd/MM/yyyy','start_date_type':'specific','start_date':'01/06/2020'", "01/06/2020", null },
				{ "'datefmt_type':'custom','datefmt':'dd/MM/yyyy','start_date_type':'specific','start_date':'01/06/2020'", "31/05/2020", "errors.mindate" },
				{ "'datefmt_type':'time','end_date_type':'specific','end_date':'18:00:00'", "18:00:01", "errors.maxdate" } };
		for (String[] c : cases) {
			// Cases without their own format use datetime; as the cases show, plain yyyy-MM-dd
			// values then pass too. With 'before 1 m', if today is the 15th, the first of last
			// month passes and the day before it fails. With 'after 1 y', the end is the last
			// second of next year.
			String options = c[0].contains("datefmt_type") ? c[0] : "'datefmt_type':'datetime'," + c[0];
			MapBindingResult errors = validate("[" + date("d", options) + "]", "{'d':'" + c[1] + "'}");
			assertEquals(c[2], code(errors, "d"), c[0] + " / " + c[1]);
		}
		MapBindingResult errors = validate("[" + date("d", "'datefmt_type':'custom','datefmt':'dd/MM/yyyy','start_date_type':'specific','start_date':'01/06/2020'") + "]", "{'d':'31/05/2020'}");
		// A mindate error carries the label and the start bound, written in the field's own
		// format.
		assertArrayEquals(new Object[] { "D", "01/06/2020" }, errors.getFieldError("d").getArguments());
	}
}
