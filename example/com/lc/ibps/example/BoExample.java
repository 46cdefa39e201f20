/*
 * Runs one end-to-end pass over the business-object layer, using the Spring context in
 * applicationContext.xml. It rewrites the order and item definitions with SQL and has BoTable
 * build their tables. It then saves one order in all mode and reads it back from both the table
 * and the instance store. Finally it validates good and bad data and deletes the record. The same
 * BoInstanceRepository bean serves every read, while each save and each removal goes through
 * repository.newInstance().
 */
package com.lc.ibps.example;

import com.lc.ibps.base.bo.domain.BoTable;
import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.validator.DataObjectValidator;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;

import net.sf.json.JSONObject;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.validation.MapBindingResult;

/**
 * 示例：定义 order（一对多子定义 item），建表，按 all 模式保存表单数据，读回，校验，删除。
 * 参数可给出要保存的数据（JSON 文件）。
 */
public class BoExample {
	/**
	 * The form is attached to each model before validating and saving. orderDate is entered as
	 * dd/MM/yyyy with a start date, and item is a required table with product and qty columns.
	 */
	private static final String FORM = "{fields:[{name:'orderNo',label:'单号',field_type:'autoNumber',field_options:{identity:'order'}},"
			+ "{name:'customer',label:'客户',field_type:'text',field_options:{}},"
			+ "{name:'orderDate',label:'日期',field_type:'datePicker',field_options:{datefmt_type:'custom',datefmt:'dd/MM/yyyy',"
			+ "start_date_type:'specific',start_date:'01/01/2020'}},"
			+ "{name:'item',label:'明细',field_type:'table',field_options:{required:true,columns:["
			+ "{name:'product',label:'产品',field_type:'text'},{name:'qty',label:'数量',field_type:'number'}]}}]}";
	/**
	 * Default data used when no file is given. It holds the bare order fields plus two rows under
	 * the sub-definition code item.
	 */
	private static final String DATA = "{customer:'ACME',amount:1234.5,orderDate:'18/12/2026',"
			+ "item:[{product:'bolt',qty:10},{product:'nut',qty:20}]}";
	/**
	 * Its orderDate lies before the form's start_date, and its item array is empty even though the
	 * form marks item as required.
	 */
	private static final String BAD_DATA = "{customer:'ACME',orderDate:'31/12/2019',item:[]}";

	public static void main(String[] args) throws Exception {
		// The optional first argument is the path of a UTF-8 JSON file that replaces DATA.
		String data = args.length > 0 ? new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8") : DATA;
		try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml")) {
			JdbcTemplate jdbc = context.getBean(JdbcTemplate.class);
			BoInstanceRepository repository = context.getBean(BoInstanceRepository.class);

			// 定义由设计器写入：这里以 SQL 写入
			BoDefinitions.remove(jdbc, "T_", "order", "item");
			// Each spec is code,fieldName,dataType,length,precision with an optional isNull. Only
			// id is given N; the other attributes fall back to Y.
			String defId = BoDefinitions.insert(jdbc, "order", null, null, "id,ID_,varchar,64,0,N", "orderNo,ORDER_NO_,varchar,32,0",
					"customer,CUSTOMER_,varchar,100,0", "amount,AMOUNT_,number,10,2", "orderDate,ORDER_DATE_,date,0,0");
			// item becomes a one2many child of order through the returned defId.
			BoDefinitions.insert(jdbc, "item", defId, "one2many", "id,ID_,varchar,64,0,N", "parentId,PARENT_ID_,varchar,64,0",
					"product,PRODUCT_,varchar,100,0", "qty,QTY_,number,10,0");
			BoDefPo boDef = context.getBean(BoDefRepository.class).getByCode("order");
			context.getBean(BoTable.class).save(boDef);
			System.out.println("tables: " + jdbc.queryForList("SELECT NAME_ FROM IBPS_BO_TABLE WHERE DEF_CODE_ IN ('order','item')", String.class));

			DataObjectModel model = repository.getDataObjectModelByCode("order", data);
			model.setFormOptions(FORM);
			System.out.println("errors of the data: " + validate(model));
			// Validation only prints the errors; the save runs in all mode regardless.
			BoResultVo result = repository.newInstance().saveDataObjectModel("all", model);
			String id = result.getResultId();
			System.out.println("saved: mode " + result.getSaveMode() + ", action " + result.getAction() + ", id " + id);
			System.out.println("saved data:     " + model.getData());

			// Reads version 1 of the record back, first from the physical tables and then from the
			// instance store.
			String table = repository.getDataObjectModel("table", id, "order", 1).getData();
			String instance = repository.getDataObjectModel("instance", id, "order", 1).getData();
			System.out.println("table read:     " + table);
			System.out.println("instance read:  " + instance);
			// Compares parsed JSON rather than raw text, so formatting differences do not count.
			System.out.println("both equal the saved data: " + (JSONObject.fromObject(table).equals(JSONObject.fromObject(model.getData()))
					&& JSONObject.fromObject(instance).equals(JSONObject.fromObject(model.getData()))));

			DataObjectModel bad = repository.getDataObjectModelByCode("order", BAD_DATA);
			bad.setFormOptions(FORM);
			System.out.println("errors of bad data: " + validate(bad));

			// After removal in all mode, both reads are printed again for the same id.
			repository.newInstance().removeDataObject("all", "order", new String[] { id });
			System.out.println("removed " + id + ": table read " + repository.getDataObjectModel("table", id, "order", 1).getData()
					+ ", instance read " + repository.getDataObjectModel("instance", id, "order", 1).getData());
		}
	}

	/**
	 * Runs DataObjectValidator into a fresh MapBindingResult named dataObject and returns each
	 * field error as "field code [arguments]".
	 */
	private static Object validate(DataObjectModel model) {
		MapBindingResult errors = new MapBindingResult(new HashMap<String, Object>(), "dataObject");
		new DataObjectValidator().validate(model, errors);
		return errors.getFieldErrors().stream().map(e -> e.getField() + " " + e.getCode() + " " + Arrays.toString(e.getArguments())).toList();
	}
}
