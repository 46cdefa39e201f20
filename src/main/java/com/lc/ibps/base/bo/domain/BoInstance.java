/*
 * Saves and deletes business-object data in a physical table, in the instance table, or in both,
 * as a mode string selects. Before any save, the form options JSON is walked (top-level fields,
 * nested layout columns and sub-table columns) to fill empty auto-number fields from the
 * identifier service and to rewrite custom-format dates. The alias of every number drawn is kept
 * in a list, so each one can be recovered if the save then throws. Table saves and deletes have
 * PhysicalTableDataHandler generate SQL and run it in batches, evicting cache entries on updates
 * and deletes. Instance saves build a BoInstancePo and then create or update it through the
 * inherited domain methods.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.api.bo.constants.BoType;
import com.lc.ibps.api.bo.constants.FieldType;
import com.lc.ibps.api.bo.constants.FieldTypeNonInput;
import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.handler.PhysicalTableDataHandler;
import com.lc.ibps.base.bo.model.BoResultVo;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.builder.BoInstanceBuilder;
import com.lc.ibps.base.bo.persistence.dao.BoInstanceDao;
import com.lc.ibps.base.bo.persistence.dao.BoInstanceQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoAttributePo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.identifier.api.IIdentifierService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.transaction.annotation.Transactional;

/**
 * 业务数据实例实体定义表领域对象
 *
 */
@Transactional
@Scope("prototype")
public class BoInstance extends AbstractDomain<String, BoInstancePo>
{
    /**
     * Per-instance logger; it takes the runtime class, so a subclass logs under its own name.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Returned by getInternalDao and used by the inherited create() and update() when saving
     * instances.
     */
    @Resource
    private BoInstanceDao boInstanceDao;

    /**
     * Returned by getInternalQueryDao, and queried directly to decide whether an instance id
     * already has a stored record.
     */
    @Resource
    private BoInstanceQueryDao boInstanceQueryDao;

    @Resource
    @Lazy
    private BoInstanceRepository boInstanceRepository;

    /**
     * Finds the physical table definition by def code, either with an explicit version or without
     * one.
     */
    @Resource
    @Lazy
    private BoTableRepository boTableRepository;

    @Resource
    @Lazy
    private BoDefRepository boDefRepository;

    /**
     * Maps a table column name back to its attribute code, so the primary key can be addressed the
     * same way as the form data keys.
     */
    @Resource
    @Lazy
    private BoAttrColumnRepository boAttrColumnRepository;

    /**
     * Turns a table definition plus instance data into the SQL batches for "add", "upd" or "del".
     */
    @Resource
    @Lazy
    private PhysicalTableDataHandler physicalTableDataHandler;

    /**
     * Issues the next serial number for an alias and takes back numbers that were drawn but not
     * used.
     */
    @Autowired
    private IIdentifierService identityService;

    /**
     * Gives a JdbcTemplate for each data-source alias; remove() is called in a finally block after
     * each table save and delete.
     */
    @Resource
    private JdbcTemplateProvider jdbcTemplateProvider;

    /**
     * No set-up is needed; every collaborator is injected.
     */
    @Override
    protected void init() {

    }

    @Override
    protected IDao<String, BoInstancePo> getInternalDao() {
        return boInstanceDao;
    }

    @Override
    protected IQueryDao<String, BoInstancePo> getInternalQueryDao() {
        return boInstanceQueryDao;
    }

    /**
     * Returns a fixed cache name for this domain.
     */
    @Override
    public String getInternalCacheName()
    {
        return "ibps.bo";
    }

    /**
     * 保存实体数据，支持以下三种保存方式：table（保存到物理表）、instance（保存到实例表）和all
     * <pre>
     * 	all模式下先写物理表，再写实例表
     * </pre>
     * 
     * @param saveMode
     * @param dataObject
     * @return
     */
    public BoResultVo saveDataObjectModel(String saveMode, DataObjectModel dataObject){
    	// Returns null when the data object is empty or the mode is none of table, instance or all
    	// (the check ignores case).
    	BoResultVo boResult = null;
    	if(BeanUtils.isEmpty(dataObject)) return boResult;
    	
    	if("table".equalsIgnoreCase(saveMode)){
    		boResult = saveBoData2Table(dataObject);
    	}else if("instance".equalsIgnoreCase(saveMode)){
    		boResult = saveBoData2Instance(dataObject);
    	}else if("all".equalsIgnoreCase(saveMode)){
    		// In all mode the table save runs first; for a new row it may assign dataObject's id,
    		// and the instance save then reuses that id. Only the instance result is returned,
    		// relabelled with the mode.
    		boResult = saveBoData2Table(dataObject);
    		boResult = saveBoData2Instance(dataObject);
    		boResult.setSaveMode(saveMode);
    	}
    	return boResult;
    }
    
	/**
	 * 将业务数据保存到物理表上
	 * 
	 * @param dataObject
	 * @return
	 */
	private BoResultVo saveBoData2Table(DataObjectModel dataObject){
		BoResultVo boResult = new BoResultVo();
		boResult.setSaveMode("table");
		// 从界面的表单源数据格式化出业务数据
		List<String> list = formatFormData(dataObject);
		SqlMapVo mainVo = null;
    	try {
			// Data keyed by business-object code; as used below, the value under the main code is
			// a map of attribute values.
			Map<String,Object> instDataMap = dataObject.instData2Map();
			// 从BoDefPo找出对应的表BoTablePo
			BoDefPo boDef = dataObject.getBoDef();
			BoTablePo boTable = boTableRepository.getByDefCode(boDef.getCode(), boDef.getVersion());
			if(BeanUtils.isEmpty(boTable))
				throw new BoBaseException("业务对象未生成物理表");
			//业务数据中过滤不知物理表定义中的属性
			filterTableColumn(boTable, boDef);
			String pkColumn = boTable.getPkColumn();
			/*
			 * 传递信息的map中的key用属性code来代替，所以由表中的字段名换取属性code
			 * 即pkColumn表字段名称->boAttrColumnPo中的attrCode,name
			 */
			BoAttrColumnPo attrColumnPo = boAttrColumnRepository.getByDefIdTableIdFieldName(boDef.getId(), boTable.getId(), boTable.getPkColumn());
			// If the primary key column maps to an attribute, the key is the attribute code;
			// otherwise the column name is used. For example, def "order" with column ID_ mapped
			// to "id" gives the lookup key "order.id".
			if(BeanUtils.isNotEmpty(attrColumnPo)) pkColumn = attrColumnPo.getAttrCode();
			String pkCol = boDef.getCode()+"."+pkColumn;
			String id = dataObject.getString(pkCol);
			logger.debug("sql create id = {}, data = {}", id, instDataMap);
			// 根据数据生成SQL，如果有id,则诊断有没有数据，有则为更新，没有则新增
			List<SqlMapVo> sqlMaps = null;
			// Stays "add" unless an existing row is found for the supplied id.
			String action = "add";
			// Tenant, user, IP, version and status are passed to the SQL generator alongside the
			// data.
			Map<String, Object> extAttr = new HashMap<String,Object>();
			extAttr.put("tenantId", dataObject.getTenantId());
			extAttr.put("userId", dataObject.getCurUserId());
			extAttr.put("ip", dataObject.getOptIp());
			extAttr.put("version", dataObject.getVersion());
			extAttr.put("dataStatus", dataObject.getDataStatus());
			// With no id in the data the row is an insert, and the data object's own id (drawn here
			// when it has none) is written into the main map under the primary key attribute so
			// table and instance share one id.
			if(StringUtil.isEmpty(id)){
				Map<String, Object> map = (Map<String, Object>) instDataMap.get(boDef.getCode());
				if(BeanUtils.isEmpty(map)){
					map = new HashMap<String,Object>();
				}
				if(StringUtil.isEmpty(dataObject.getId())) dataObject.setId(UniqueIdUtil.getId());
				//将dataObject中的id传给新增到table表中表pk_字段
				map.put(pkColumn, dataObject.getId());
				instDataMap.put(boDef.getCode(), map);
			}else{
				// A supplied id with no stored row, or with an empty JSON row, keeps action "add",
				// so the row is inserted under that id.
				DataObjectModel data = boInstanceRepository.getDataObjectModel("table", id, boDef.getCode(), boDef.getVersion());
				String d = data.getData();
				if(BeanUtils.isNotEmpty(d) && JsonUtil.isNotEmpty(JSONObject.fromObject(d))){
					action = "upd";
				}
			}
			sqlMaps = physicalTableDataHandler.genSqlMap(boTable, instDataMap, action, extAttr);
			boResult.setAction(action);
	
	        // The main statement's key becomes the result id; sub-table statements run in the same
	        // loop.
	        if (BeanUtils.isNotEmpty(sqlMaps)) {
	            for (SqlMapVo sqlMap : sqlMaps) {
	                if (sqlMap.isMain()) {
	                    mainVo = sqlMap;
	                }
	                // Only the first parameter row of each batch is logged.
	                logger.debug("=====> sql={}, params={}", sqlMap.getSql(), Arrays.toString(sqlMap.getParams().get(0)));
	                String pk = sqlMap.getMainKey();
	                // Cached entries are evicted only on update, since a new row has nothing
	                // cached under its key.
	                if("upd".equals(action) && isCacheOpenning() && StringUtil.isNotBlank(pk)){
	                	getCache().evict(getCacheName(), pk);
	                    getLogger().debug("<==Caching==> Evicting <{}> data from cache...", pk);
	                }
	                jdbcTemplateProvider.batchUpdate(jdbcTemplateProvider.getJdbcTemplate(sqlMap.getDsAlias()), sqlMap.getSql(), sqlMap.getParams());
	                
	            }
	        }
		}catch (Exception e) {
			// Drawn serial numbers are returned to their aliases before the original exception is
			// rethrown.
			recoverAutoNumbers(list);
			throw e;
		}finally{
			jdbcTemplateProvider.remove();
		}
        // Falls back to dataObject's id when no main statement was generated.
        boResult.setResultId(BeanUtils.isNotEmpty(mainVo) ? mainVo.getMainKey() : dataObject.getId());
        boResult.setBoDef(dataObject.getBoDef());
        boResult.setDataObject(dataObject);
        return boResult;
	}
	
	/**
	 * Returns an empty list when the form options are missing or not a JSON object, and throws
	 * when the data object has no BoDef. Otherwise it dispatches each field by type: auto-number
	 * and date fields are handled directly, table fields go through the sub-table routine, and
	 * grid, tabs or steps go through the layout routine.
	 */
	private List<String> formatFormData(DataObjectModel dataObject){
		String options = dataObject.getFormOptions();
		List<String> list = new ArrayList<String>();
		/*
		 * 1.dataObject中获取自定义表单属性，判断是否为json格式
		 * 2.数据为json格式，获取自定义表单属性，遍历数据，对自动编号类型进行处理，获取流水号通过dataObject传递数据
		 */
		if(JsonUtil.isEmpty(options) || !JsonUtil.isJsonObject(options)){
			return list;
		}else{
			if(BeanUtils.isEmpty(dataObject.getBoDef()))
				throw new BoBaseException("业务对象数据丢失！");
			JSONObject formOptons = JSONObject.fromObject(options);
			JSONArray fields = JsonUtil.getJSONArray(formOptons, "fields");
			if(JsonUtil.isEmpty(fields)){
				return list;
			}
			
			String code = dataObject.getBoDef().getCode();
			String name,fieldType;
			JSONObject fieldOptions;
			String key;
			for (Iterator<JSONObject> item = fields.iterator();item.hasNext();) {
				JSONObject json = item.next();
				name = JsonUtil.getString(json, "name");
				fieldType = JsonUtil.getString(json, "field_type");
				fieldOptions = JsonUtil.getJSONobject(json, "field_options");
				// Fields without field_options are skipped at this level, so they get neither
				// numbering nor date conversion.
				if(JsonUtil.isEmpty(fieldOptions)){
					continue;
				}
				//构造boDef.code+"."+name , 数据中以boDef.code.name为key
				key = code+"."+name;
				
				if(FieldType.AUTO_NUMBER.key().equalsIgnoreCase(fieldType)
						|| FieldType.DATE_PICKER.key().equalsIgnoreCase(fieldType)){
					formatFormData(dataObject, fieldType, fieldOptions, key, list);
				} else if(FieldType.TABLE.key().equalsIgnoreCase(fieldType)){
					subFormatFormData(dataObject, fieldOptions, code, name,list);
				} else if(FieldTypeNonInput.GRID.key().equalsIgnoreCase(fieldType)
						|| FieldTypeNonInput.TABS.key().equalsIgnoreCase(fieldType)
						|| FieldTypeNonInput.STEPS.key().equalsIgnoreCase(fieldType)){
					layoutFormatFormData(dataObject, fieldOptions, code, list);
				}
			}
			
			return list;
		}
		
	}
	
	/*
	 * 处理单个字段
	 * 1.自动编号：值为空且未设置init时生成流水号
	 * 2.日期选择器：自定义格式时将值转换为标准日期格式
	 */
	private void formatFormData(DataObjectModel dataObject, String fieldType,JSONObject fieldOptions, String key, List<String> list) {
		// Auto-number fields are filled only when empty and not marked init. Date fields are
		// rewritten only when their format type is custom.
		if(FieldType.AUTO_NUMBER.key().equalsIgnoreCase(fieldType)){
			setAutoNumber(dataObject, fieldOptions, key,list);
		}else if(FieldType.DATE_PICKER.key().equalsIgnoreCase(fieldType)){
			Object value = dataObject.get(key);
			if(BeanUtils.isEmpty(value)) return;
			String datefmtType = JsonUtil.getString(fieldOptions, "datefmt_type");
			if("custom".equalsIgnoreCase(datefmtType)){
				String datefmt = JsonUtil.getString(fieldOptions, "datefmt");
				try {
					// The value is parsed with the field's own pattern and re-formatted with
					// DateFormatUtil's default format. On a ParseException the error is logged and
					// the unchanged value is written back.
					Date date = DateFormatUtil.parse(value.toString(), datefmt);
					value = DateFormatUtil.format(date);
				} catch (ParseException e) {
					logger.error(e.getMessage(), e);
				}
				dataObject.set(key, value);
			}
		}
	}

	private void setAutoNumber(DataObjectModel dataObject,JSONObject fieldOptions, String key, List<String> list){
		boolean init = JsonUtil.getBoolean(fieldOptions, "init");
		// A field marked init is never numbered here.
		if(init) return;
		
		Object value = dataObject.get(key);
		if(BeanUtils.isNotEmpty(value))
			return;
		String identity = JsonUtil.getString(fieldOptions, "identity");
		// The alias is recorded before the number is drawn.
		list.add(identity);
		value = genAutoNumber(identity);
		dataObject.set(key, value);
	}
	
	/*
	 * 扩展属性中的字段类型进行匹配
	 * 1.获取column对象数组，
	 * 2.遍历column数组获取到column的扩展属性
	 * 3.获取扩展属性中的fields属性
	 * 4.判断类型是否为是自动编号或日期选择器
	 * 	 如果是,判断数据中是否明细属性的key在数据中有无相对应额字段值，有则进行处理，无与否
	 */
	private void layoutFormatFormData(DataObjectModel dataObject, JSONObject options, String code, List<String> list) {
		// Handles layout containers: each column's fields get the same dispatch as top-level
		// fields, and nested grids, tabs or steps recurse. Keys still use the top-level def code,
		// so nesting never changes a field's key.
		JSONArray columns = JsonUtil.getJSONArray(options, "columns");
		JSONArray fields;
		JSONObject column;
		JSONObject field;
		String name, fieldType, key;
		for (int i = 0; i < columns.size(); i++) {
			column = (JSONObject)columns.get(i);
			fields = JsonUtil.getJSONArray(column, "fields");
			// Columns without a fields array contribute nothing.
			if(JsonUtil.isEmpty(fields)) continue;
			
			for (int j = 0; j < fields.size(); j++) {
				field = (JSONObject)fields.get(j);
				name = JsonUtil.getString(field, "name");
				fieldType = JsonUtil.getString(field, "field_type");
				key = code+"."+name;
				JSONObject fieldOptions = JsonUtil.getJSONobject(field, "field_options");
				if(FieldType.AUTO_NUMBER.key().equalsIgnoreCase(fieldType)
						|| FieldType.DATE_PICKER.key().equalsIgnoreCase(fieldType)){
					formatFormData(dataObject, fieldType, fieldOptions, key, list);
				} else if(FieldType.TABLE.key().equalsIgnoreCase(fieldType)){
					subFormatFormData(dataObject, fieldOptions, code, name, list);
				} else if(FieldTypeNonInput.GRID.key().equalsIgnoreCase(fieldType)
						|| FieldTypeNonInput.TABS.key().equalsIgnoreCase(fieldType)
						|| FieldTypeNonInput.STEPS.key().equalsIgnoreCase(fieldType)){
					layoutFormatFormData(dataObject, fieldOptions, code, list);
				}
			}
		}
	}

	/*
	 * 1.获取columns, 获取名字通过name获取value, 获取类型判断是否需要自动编号
	 * 2.判断子数据key为code+"."+name是否存在数据
	 * 3.判断数据是json数组还是json对象
	 * 4.单个数据处理或数据中设置值
	 */
	private void subFormatFormData(DataObjectModel dataObject,
			JSONObject sub, String code, String name, List<String> list) {
		// Reads the sub-table's rows from the raw data JSON under the plain field name. An array
		// is processed row by row and a single object is processed once; if the name is absent,
		// nothing changes.
		JSONArray columns = JsonUtil.getJSONArray(sub, "columns");
		
		JSONObject subJson;
		String subName;
		String subFieldType;
		
		//子表的key值
		String subCode = code+"."+name;
		
		JSONArray subdatas = null;
		JSONObject subdataObj = null;
		//子表数据为数组还是json对象
		JSONObject data = JSONObject.fromObject(dataObject.getData());
		if(data.containsKey(name)){
			if(JsonUtil.isJsonArray(data.getString(name))){
				subdatas = JsonUtil.getJSONArray(data, name);
			}else{
				subdataObj = JsonUtil.getJSONobject(data, name);
			}
			for (Iterator<JSONObject> subitem = columns.iterator();subitem.hasNext();) {
				subJson = subitem.next();
				subName = JsonUtil.getString(subJson, "name");
				subFieldType = JsonUtil.getString(subJson, "field_type");
				
				JSONObject subFieldOptions = JsonUtil.getJSONobject(subJson, "field_options");
				// Sub-table columns without field_options are skipped, as at the top level.
				if(JsonUtil.isEmpty(subFieldOptions))
					continue;
				
				//数据处理
				if(FieldType.DATE_PICKER.key().equalsIgnoreCase(subFieldType)){
					if(subdatas != null){
						for (Iterator<JSONObject> subdata = subdatas.iterator();subdata.hasNext();) {
							JSONObject subDataJson = subdata.next();
							jsonFormatData(subDataJson, subFieldOptions,subName);
						}
					} else if(subdataObj != null){
						//单个数据处理
						jsonFormatData(subdataObj, subFieldOptions,subName);
					}
				}else if(FieldType.AUTO_NUMBER.key().equalsIgnoreCase(subFieldType)){
					if(subdatas != null){
						for (Iterator<JSONObject> subdata = subdatas.iterator();subdata.hasNext();) {
							JSONObject subDataJson = subdata.next();
							jsonFormatDataForAutoNumber(subDataJson, subFieldOptions,subName, list);
						}
					} else if(subdataObj != null){
						//单个数据处理
						jsonFormatDataForAutoNumber(subdataObj, subFieldOptions,subName, list);
					}
				}
			}
			//子表数据处理后重新set到dataObject
			if(subdatas != null) dataObject.set(subCode, subdatas);
			if(subdataObj != null) dataObject.set(subCode, subdataObj.toString());
		}
		
	}
	
	/**
	 * 将实体数据保存到实例表上
	 * @param dataObject
	 * @return
	 */
	private BoResultVo saveBoData2Instance(DataObjectModel dataObject){
		BoResultVo boResult = new BoResultVo();
		boResult.setSaveMode("instance");
		BoDefPo boDef = null;
		// When no def id is set, it is taken from the BoDef, which must already have an id (that
		// is, be published); otherwise saving throws.
		String defId =  dataObject.getDefId();
		if(BeanUtils.isEmpty(defId)){
			boDef = dataObject.getBoDef();
			defId = boDef.getId();
			if(BeanUtils.isEmpty(defId))
				throw new BoBaseException("保存DataObject到数据库之前需要发布对应的BoDef");
			dataObject.setDefId(defId);
		}
		// 从界面的表单源数据格式化出业务数据
		List<String> list = formatFormData(dataObject);
		// 保存boData值到domain
    	try{
    		// In all mode this id may be the one the table save just assigned.
    		String instanceId = dataObject.getId();
    		BoInstancePo instance = null;
    		// No id, or an id with no stored instance (one the table save gave), means a new
    		// instance: the id (a fresh unique one when missing) and creation time are assigned
    		// before building, and that id is the result id.
    		if(BeanUtils.isEmpty(instanceId) || BeanUtils.isEmpty(boInstanceQueryDao.get(instanceId))){
    			String id = BeanUtils.isEmpty(instanceId) ? UniqueIdUtil.getId() : instanceId;
    			dataObject.setId(id);
    			dataObject.setCreateTime(new Date());
    			instance = BoInstanceBuilder.build(dataObject);
    			setData(instance);
    			create();
    			boResult.setAction("add");
    		}else{
    			// An existing record is rebuilt from the data object and updated; its creation
    			// time is not reset here.
    			instance = BoInstanceBuilder.build(dataObject);
    			setData(instance);
    			update();
    			boResult.setAction("upd");
    		}
    	}catch (Exception e) {
    		recoverAutoNumbers(list);
    		throw e;
		}
        // The result id is the data object's id, whether added or updated.
        boResult.setResultId(dataObject.getId());
        boResult.setBoDef(boDef);
        boResult.setDataObject(dataObject);
        return boResult;
		
	}
	
	/*
	 * 处理单个数据，字段类型为日期选择器
	 * 1.将值从数据中取出，为空则跳过
	 * 2.日期格式为自定义时进行格式化
	 * 3.数据从新添加到数据JSONObject中
	 * */
	private void jsonFormatData(JSONObject subDataJson, JSONObject subFieldOptions, String subName) {
		// Same date handling as for top-level fields, applied to one row of a sub-table; empty
		// values are left alone.
		String value = JsonUtil.getString(subDataJson, subName);
		if(StringUtil.isNotEmpty(value)){
			String datefmtType = JsonUtil.getString(subFieldOptions, "datefmt_type");
			if("custom".equalsIgnoreCase(datefmtType)){
				String datefmt = JsonUtil.getString(subFieldOptions, "datefmt");
				try {
					Date date = DateFormatUtil.parse(value, datefmt);
					value = DateFormatUtil.format(date);
				} catch (ParseException e) {
					logger.error(e.getMessage(), e);
				}
				// The value is written back only for custom formats; if parsing failed, it is the
				// original string.
				subDataJson.element(subName, value);
			}
		}
	}
	
	/*
	 * 处理单个数据，字段类型为自动编号
	 * 1.扩展属性中设置了init则跳过
	 * 2.判断子表的key值是否存在数据，有则跳过，否则
	 * 3.生成流水号
	 * 4.数据从新添加到数据JSONObject中
	 * */
	private void jsonFormatDataForAutoNumber(JSONObject subDataJson, JSONObject subFieldOptions, String subName,  List<String> list) {
		// Mirrors setAutoNumber for one sub-table row: rows marked init or already holding a value
		// are skipped, and the alias is recorded before the number is drawn.
		boolean init = JsonUtil.getBoolean(subFieldOptions, "init");
		if(init) return;
		
		String value = JsonUtil.getString(subDataJson, subName);
		if(BeanUtils.isNotEmpty(value))
			return;
		//生成流水号的别名
		String identity = JsonUtil.getString(subFieldOptions, "identity");
		list.add(identity);
		value = genAutoNumber(identity);
		//数据从新添加到数据JSONObject中
		subDataJson.element(subName, value);
	}
	
	/**
	 * 生成流水号
	 * @return
	 */
	private String genAutoNumber(String identity){
		// An empty alias is rejected before calling the identifier service; an unsuccessful result
		// becomes a BaseException carrying its cause.
		if(BeanUtils.isEmpty(identity))
			throw new BoBaseException("未获取流水号参数！");
		APIResult<String> identityResult = identityService.getNextIdByAlias(identity);
		if(identityResult.isSuccess()){
			return  identityResult.getData();
		}else{
			throw new BaseException(identityResult.getCause());
		}
	}
	
	/**
	 * 回收已获取的但未使用的流水号
	 * @param list
	 */
	private void recoverAutoNumbers(List<String> list){
		// One recover call is made per recorded alias, so an alias used twice is recovered twice;
		// the first failed recovery throws and the rest are not attempted.
		if(BeanUtils.isEmpty(list))
			return;
		APIResult<?> result = null;
		for (String identity : list) {
			result = identityService.recoverByAlias(identity);
			if(!result.isSuccess()){
				throw new BaseException(result.getCause());
			}
		}
	}
	
	/**
	 * 过滤保存业务表实体表中一些多余的字段
	 * @param boTable
	 * @param boDef
	 */
	private void filterTableColumn(BoTablePo boTable, BoDefPo boDef){
		// Either argument being empty ends the recursion; this covers a sub-def whose table is not
		// found by name.
		if(BeanUtils.isEmpty(boTable) || BeanUtils.isEmpty(boDef))
			return;
		List<Column> colList = boTable.getColumnList();
		List<BoAttributePo> attrList = boDef.getAttrList();
		Column col = null;
		// Removes each column whose attribute code matches no attribute code of the def.
		for (Iterator<Column> ite = colList.iterator();ite.hasNext();) {
			col = ite.next();
			if(isExsit(attrList, col))
				continue;
			ite.remove();
		}
		List<BoDefPo> subDefList = boDef.getSubDefList();
		if(BeanUtils.isNotEmpty(subDefList)){
			String profix = "";
			BoTablePo subBoTable = null;
			String subTableName = null;
			for (BoDefPo defPo : subDefList) {
		       // For sub-defs not of type OUT, the prefix comes from the business.table.profix
		       // property, defaulting to "T_"; for example, code "item" resolves to sub-table
		       // "T_item".
		       if(!BoType.OUT.getValue().equals(defPo.getBoType()))
		    	   profix = AppUtil.getProperty("business.table.profix", "T_", true);
		       subTableName = profix + defPo.getCode();
		            // 获取对应表名的子表
		       subBoTable = boTable.getSubTableByName(subTableName);
		            //递归处理
		       filterTableColumn(subBoTable, defPo);
		    }
		}
		
	}
	
	/*
	 * 判断属性是否存在column中
	 */
	private boolean isExsit(List<BoAttributePo> attrList, Column col){
		// Compares attribute codes with the column's attribute code by exact, case-sensitive
		// equality.
		for (BoAttributePo attr : attrList) {
			if(attr.getCode().equals(col.getAttrCode()))
				return true;
		}
		return false;
	}
	
	/**
	 * 删除实体数据，支持以下三种模式：table（删除物理表）、instance（删除实例表）和all
	 * @param saveMode
	 * @param code
	 * @param ids
	 */
	public void removeDataObject(String saveMode, String code, String[] ids) {
		// All mode deletes the table rows first and then the instance records with the same ids;
		// an unrecognized mode does nothing.
		if("table".equalsIgnoreCase(saveMode)){
			removeBoDataFromTable(code, ids);
		}else if("instance".equalsIgnoreCase(saveMode)){
			deleteByIds(ids);
		}else if("all".equalsIgnoreCase(saveMode)){
			removeBoDataFromTable(code, ids);
			deleteByIds(ids);
		}
	}
	
	/**
	 * 自动获取数据对象的最新版本号，并通过该版本号获取boTable，然后再删除
	 * @param code
	 * @param ids
	 */
	private void removeBoDataFromTable(String code, String[] ids){
		// The table is looked up by code alone, and the version passed on is the one recorded on
		// that table.
		BoTablePo boTable = boTableRepository.getByDefCode(code);
		if(BeanUtils.isEmpty(boTable))
			throw new BoBaseException("业务对象未生成物理表");
		removeBoDataFromTable(code, boTable.getDefVersion(), ids, boTable);
	}
	
	/**
	 * 按指定版本删除实体数据，支持table、instance和all三种模式
	 * @param saveMode
	 * @param code
	 * @param version
	 * @param ids
	 */
	public void removeDataObject(String saveMode, String code, Integer version, String[] ids) {
		if("table".equalsIgnoreCase(saveMode)){
			removeBoDataFromTable(code, version, ids);
		}else if("instance".equalsIgnoreCase(saveMode)){
			deleteByIds(ids);
		}else if("all".equalsIgnoreCase(saveMode)){
			removeBoDataFromTable(code, version, ids);
			deleteByIds(ids);
		}
	}
	
	/**
	 * 从实体表上删除业务数据，版本为空时默认为1
	 * @param code
	 * @param version
	 * @param ids
	 */
	private void removeBoDataFromTable(String code, Integer version, String[] ids){
		// A null or empty version is treated as version 1.
		if(BeanUtils.isEmpty(version))
			version = 1;
		BoTablePo boTable = boTableRepository.getByDefCode(code,version);
		if(BeanUtils.isEmpty(boTable))
			throw new BoBaseException("业务对象未生成物理表");
		removeBoDataFromTable(code, version, ids, boTable);
	}
	
	/**
	 * 删除业务数据
	 * @param code
	 * @param version
	 * @param ids
	 * @param boTable
	 */
	private void removeBoDataFromTable(String code, Integer version, String[] ids, BoTablePo boTable){
		// For each id, the stored row is loaded, delete SQL is generated with no extra attributes,
		// any cached main key is evicted, and the batch is run. The first failure stops the loop,
		// and the provider's remove() still runs.
		DataObjectModel dataObject = null;
		Map<String,Object> instDataMap = null;
		try{
			for (String pk : ids) {
				dataObject = boInstanceRepository.getDataObjectModel("table", pk, code, version);
				instDataMap = dataObject.instData2Map();
				List<SqlMapVo> sqlMaps = physicalTableDataHandler.genSqlMap(boTable, instDataMap, "del", null);
				if (!BeanUtils.isEmpty(sqlMaps)) {
		            for (SqlMapVo sqlMap : sqlMaps) {
		                logger.debug("=====> sql={}, params={}", sqlMap.getSql(), Arrays.toString(sqlMap.getParams().get(0)));
		                String sqlpk = sqlMap.getMainKey();
		                if(isCacheOpenning() && StringUtil.isNotBlank(sqlpk)){
		                	getCache().evict(getCacheName(), sqlpk);
		                    getLogger().debug("<==Caching==> Evicting <{}> data from cache...", sqlpk);
		                }
		                jdbcTemplateProvider.batchUpdate(jdbcTemplateProvider.getJdbcTemplate(sqlMap.getDsAlias()), sqlMap.getSql(), sqlMap.getParams());
		            }
		        }
			}
 		}finally{
			jdbcTemplateProvider.remove();
		}
		
	}
	
}
