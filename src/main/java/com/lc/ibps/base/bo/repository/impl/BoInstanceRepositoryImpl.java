/*
 * Builds DataObjectModel instances for business-object definitions, either from physical tables
 * (save mode "table") or from stored instance records (save mode "instance"). In table mode it
 * resolves the definition and its table, reads the master row by business id (cached when the
 * cache is open), walks the sub-table tree to attach one-to-one rows as maps and one-to-many rows
 * as lists under each sub table's def code, then serializes the result to JSON and reads its
 * "version" field. Data is pushed into a model by an adapter chosen from the model's data type.
 * Sub-model helpers wrap nested data in JSON keyed by the sub definition's code and build a fresh
 * model for that definition.
 */
package com.lc.ibps.base.bo.repository.impl;

import com.lc.ibps.api.bo.constants.BoRelation;
import com.lc.ibps.base.bo.adapter.BoModelAdapter;
import com.lc.ibps.base.bo.adapter.BoModelAdapterFactory;
import com.lc.ibps.base.bo.data.DataObjectModelFactory;
import com.lc.ibps.base.bo.domain.BoInstance;
import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.handler.PhysicalTableDataHandler;
import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.bo.model.SqlMapVo;
import com.lc.ibps.base.bo.persistence.builder.DataObjectModelBuilder;
import com.lc.ibps.base.bo.persistence.dao.BoInstanceQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.repository.BoDefRepository;
import com.lc.ibps.base.bo.repository.BoInstanceRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.bo.util.ColumnUtil;
import com.lc.ibps.base.bo.util.FormAndDataTemplateOptimizeUtil;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.json.JsonUtil;
import com.lc.ibps.base.core.util.string.StringConverter;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import net.oschina.j2cache.CacheObject;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;
import org.springframework.context.annotation.Lazy;
import org.springframework.jdbc.support.rowset.ResultSetWrappingSqlRowSet;
import org.springframework.jdbc.support.rowset.SqlRowSet;
import org.springframework.stereotype.Repository;
import org.springframework.util.Assert;

@Repository
public class BoInstanceRepositoryImpl extends AbstractRepository<String, BoInstancePo, BoInstance> implements BoInstanceRepository {

	/**
	 * Query DAO handed to the base repository through getQueryDao, so inherited lookups such as
	 * get(id) read BoInstancePo records through it.
	 */
	@Resource
	private BoInstanceQueryDao boInstanceQueryDao;
	/**
	 * Injected as a lazy proxy, so the target bean is resolved on first use rather than when this
	 * repository is created.
	 */
	@Resource
	@Lazy
	private BoDefRepository boDefRepository;
	@Resource
	@Lazy
	private BoTableRepository boTableRepository;
	@Resource
	private PhysicalTableDataHandler physicalTableDataHandler;
	@Resource
	private JdbcTemplateProvider jdbcTemplateProvider;
		
	@Override
	public BoInstance newInstance() {
		// Wraps a new empty persistence object in a BoInstance taken from the application context,
		// so each call gets whatever instance that bean's scope provides.
		BoInstancePo po = new BoInstancePo();
		BoInstance boInstance = AppUtil.getBean(BoInstance.class);
		boInstance.setData(po);
		return boInstance;
	}
	
	@Override
	public BoInstance newInstance(BoInstancePo po) {
		BoInstance boInstance = AppUtil.getBean(BoInstance.class);
		boInstance.setData(po);
		return boInstance;
	}
	
	@Override
	protected IQueryDao<String, BoInstancePo> getQueryDao() {
		return boInstanceQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Cache name this repository reports to its base class; the master-row cache reads and
		// writes in getData go through getCacheName.
		return "ibps.bo";
	}


	/**
	 * Returns 0 when the JSON has no "version" value or it is empty; for example {"version":"3"}
	 * gives 3, and the "{}" produced for a missing row gives 0.
	 */
	private int getDataVersion(String data) {
		JSONObject jsonObject = JSONObject.fromObject(data);
		String v = JsonUtil.getString(jsonObject, "version");
		if (StringUtil.isEmpty(v)){
			return 0;
		}
		return StringConverter.toInteger(v);
	}

	/**
	 * An absent master row yields the JSON of an empty map, and sub tables are then not queried;
	 * otherwise sub-table data is added into the same map before serialization.
	 */
	private String getData(BoTablePo boTable, String bizId) {
		Map<String,Object> data =getData(boTable, bizId, true);
		if (BeanUtils.isEmpty(data)) {
			return JsonUtil.getJSONString(MapUtils.EMPTY_MAP);
		}
		
		getSubData(data, bizId,boTable.getSubTableList());
		
		return JsonUtil.getJSONString(data);
	}
	@SuppressWarnings("unchecked")
	private Map<String,Object> getData(BoTablePo boTable, String bizId,boolean isMaster) {
		Map<String,Object> map = null;
		// 从缓存中读取。
		// Only master rows are cached, keyed by the business id that saves and deletes evict; a
		// one-to-one sub row is looked up by its parent's id and would otherwise share that entry.
		if (isCacheOpenning() && isMaster){
			CacheObject cacheObject= getCache().get(getCacheName(), bizId, true);
			map = (Map<String,Object>)cacheObject.getValue();
			if (null != map){
				getLogger().debug("<==Caching==> Return <{}> data from cache level <{}>.", bizId, cacheObject.getLevel());
				return map;
			}

		}
		
		// The handler builds the SQL, parameters and data-source alias from the table definition;
		// isMaster decides how the id is matched.
		SqlMapVo sqlMap=physicalTableDataHandler.genSqlMap(boTable, bizId,isMaster);
		SqlRowSet  sqlRowSet=jdbcTemplateProvider.queryForRowSet(jdbcTemplateProvider.getJdbcTemplate(sqlMap.getDsAlias()), sqlMap.getSql(), sqlMap.getParam());
		
		// The cast exposes the underlying JDBC ResultSet that ColumnUtil reads; a row set of
		// another type would fail here with a ClassCastException.
		ResultSetWrappingSqlRowSet rswsrs=(ResultSetWrappingSqlRowSet)sqlRowSet;
		List<BoColumnPo> boColumnList=boTable.getBoColumnList();
		
		
		try {
			while (rswsrs.next()) {
				map = new HashMap<String, Object>();
				ResultSet rs=rswsrs.getResultSet();
				// Each column's value is stored under its attribute code, not its column name, so
				// map keys match the business-object attributes.
				for(BoColumnPo bc:boColumnList){
					map.put(bc.getAttrCode(), ColumnUtil.getValue(bc,rs));
				}
			}
		} catch (SQLException e) {
			throw new BoBaseException("获取业务数据失败,"+e.getMessage(), e);
		}		

		// A null result is written to the cache as well, under the bare bizId.
		if (isCacheOpenning() && isMaster){
			getCache().set(getCacheName(), bizId,map);
		}
		
		return map;
	
	}

	

	/**
	 * Returns one map per matching row in query order, or an empty list when none match, never
	 * null.
	 */
	private List<Map<String,Object>> getSubData(BoTablePo boTable, String bizId) {

		SqlMapVo sqlMap=physicalTableDataHandler.genSqlMap(boTable, bizId,false);
		SqlRowSet  sqlRowSet=jdbcTemplateProvider.queryForRowSet(jdbcTemplateProvider.getJdbcTemplate(sqlMap.getDsAlias()), sqlMap.getSql(), sqlMap.getParam());
		
		ResultSetWrappingSqlRowSet rswsrs=(ResultSetWrappingSqlRowSet)sqlRowSet;
		List<BoColumnPo> boColumnList=boTable.getBoColumnList();

		List<Map<String,Object>> datas = new ArrayList<Map<String,Object>>();
		while (rswsrs.next()) {
			Map<String,Object> map = new HashMap<String,Object>();
			try {
				ResultSet rs=rswsrs.getResultSet();
				for(BoColumnPo bc:boColumnList){
					map.put(bc.getAttrCode(), ColumnUtil.getValue(bc,rs));
				}
			} catch (SQLException e) {				
				throw new BoBaseException("获取业务数据失败,"+e.getMessage(), e);
			}
			
			datas.add(map);
		}
		return datas;
	}

	/**
	 * Recursively fills pdata in place; each sub table's result goes under its def code, and a sub
	 * table with no matching rows leaves no entry at all.
	 */
	private void getSubData(Map<String, Object> pdata, String bizId, List<BoTablePo> subTableList) {
		if (BeanUtils.isEmpty(subTableList)) {
			return;
		}
		String key=null;
		String val=null;
		for (BoTablePo subTable : subTableList) {
			// By default a sub table is matched on its own first primary-key attribute, using the
			// parent's id. When a foreign-key relation column is set, the match value is read from
			// the parent row under that column's attribute code; a parent row with no value for it
			// has no sub rows to match.
			key = subTable.getPrimayKey().get(0).getAttrCode();
			val=bizId;
			if (BeanUtils.isNotEmpty(subTable.getFkRelColumn())) {
				key = subTable.getFkRelColumn().getAttrCode();
				if (BeanUtils.isEmpty(pdata.get(key))) {
					continue;
				}
				val=pdata.get(key).toString();
			}

			List<BoTablePo> subs = subTable.getSubTableList();
			// Example for a one-to-one sub table without a foreign-key column and primary-key
			// attribute "id": its row is looked up with the parent's id, and that row's own "id"
			// value becomes the id for matching the next level down.
			if (BoRelation.ONE2ONE.getValue().equals(subTable.getRelation())) {
				Map<String,Object> data = getData(subTable, val,false);
				if (BeanUtils.isEmpty(data)) {
					continue;
				}
				// A child row lacking the key value passes an empty string as the id for its own
				// sub tables.
				val=(BeanUtils.isNotEmpty(data.get(key))?data.get(key).toString():"");				
				getSubData(data,val,subs);
				pdata.put(subTable.getDefCode(), data);
				continue;
			}
			if (BoRelation.ONE2MANY.getValue().equals(subTable.getRelation())) {
				List<Map<String,Object>> datas = getSubData(subTable, val);
				if (BeanUtils.isEmpty(datas)) {
					continue;
				}
				// Each many-side row supplies its own key value as the id for its sub tables; when
				// there are no deeper sub tables this step is skipped.
				for (Map<String,Object> data : datas) {
					if (BeanUtils.isNotEmpty(subs)) {
						val=data.get(key).toString();
						getSubData(data,val,subs);
					}
				}
				pdata.put(subTable.getDefCode(), datas);
				continue;
			}

			// Only one-to-one and one-to-many relations are handled; any other relation value
			// stops the whole read with an exception.
			throw new BoBaseException("暂不支持【" + subTable.getRelation() + "】关系类型！");
		}
	}

	/**
	 * Returns null when no definition exists for the code; the model is built with no data loaded.
	 */
	@Override
	public DataObjectModel getDataObjectModelByCode(String code) {
		BoDefPo boDef = boDefRepository.getByCode(code);

		if (BeanUtils.isEmpty(boDef)) {
			return null;
		}

		return getDataObjectModelByBoDef(boDef);
	}

	@Override
	public DataObjectModel getDataObjectModelByCode(String code, Integer version) {
		BoDefPo boDef = boDefRepository.getByCode(code, version);

		if (BeanUtils.isEmpty(boDef)) {
			return null;
		}

		return getDataObjectModelByBoDef(boDef);
	}

	@Override
	public DataObjectModel getDataObjectModelByCode(String code, Object data) {
		BoDefPo boDef = boDefRepository.getByCode(code);

		if (BeanUtils.isEmpty(boDef)) {
			return null;
		}

		return getDataObjectModelByBoDef(boDef, data);
	}

	/**
	 * Unlike the other code lookups, this variant throws instead of returning null when the
	 * definition for the code and version is missing.
	 */
	@Override
	public DataObjectModel getDataObjectModelByCode(String code, Integer version, Object data) {
		BoDefPo boDef = boDefRepository.getByCode(code, version);

		if (BeanUtils.isEmpty(boDef)) {
			throw new BoBaseException("业务对象找不到，code=" + code + ",version=" + version);
		}

		return getDataObjectModelByBoDef(boDef, data);
	}

	@Override
	public DataObjectModel getDataObjectModelFromDefData(BoDefPo boDef, Object data, String attrName){
		// The model is loaded once with null data while it is built, then, after the attribute
		// name is set, loaded again with the given data.
		DataObjectModel dataObject = getDataObjectModelByBoDef(boDef);
		dataObject.setAttrName(attrName);
		// 加载数据
		BoModelAdapter adapter = BoModelAdapterFactory.get(dataObject.getDataType());
		adapter.loadData(data, dataObject);
		
		return dataObject;
	}
	
	@Override
	public void mergeDataObjectModel(DataObjectModel dataObject,Object data){
		BoModelAdapter adapter = BoModelAdapterFactory.get(dataObject.getDataType());
		adapter.loadData(data, dataObject);
	}
	
	/**
	 * Any save mode other than "table" or "instance" yields null, as does an empty mode or
	 * business id.
	 */
	@Override
	public DataObjectModel getDataObjectModel(String saveMode, String bizId, String code){
		if(StringUtil.isEmpty(saveMode) || StringUtil.isEmpty(bizId)){
			return null;
		}
		
		DataObjectModel dataObject = null;
		if("table".equals(saveMode)){
			dataObject = getDBDataObjectModel(code, bizId);
		}else if("instance".equals(saveMode)){
			dataObject = getInstanceDataObjectModel(code, bizId);
		}		
		
		return dataObject;
	}

	@Override
	public DataObjectModel getDataObjectModel(String saveMode, String bizId, String code, Integer version){
		if(StringUtil.isEmpty(saveMode) || StringUtil.isEmpty(bizId)){
			return null;
		}
		
		DataObjectModel dataObject = null;		
		if("table".equals(saveMode)){
			dataObject = getDBDataObjectModel(code, version, bizId);
		}else if("instance".equals(saveMode)){
			dataObject = getInstanceDataObjectModel(code, version, bizId);
		}
		
		// This variant also stamps the business id onto the returned model as its id; the
		// version-less variant does not.
		if(BeanUtils.isNotEmpty(dataObject)){
			dataObject.setId(bizId);
		}
		
		return dataObject;
	}

	@Override
	public DataObjectModel getDataObjectModel(DataObjectModel model, String key) {
		// Returns null when the path names no sub definition or the model holds no data under that
		// key.
		BoDefPo subBoDef = model.getSubBoDefByPath(key);
		
		if(BeanUtils.isEmpty(subBoDef)){
			return null;
		}
		
		Object data = model.get(key);
		if(BeanUtils.isEmpty(data)){
			return null;
		}
		
		return createSubDataObjectModel(subBoDef, data);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<DataObjectModel> getDataObjectModels(DataObjectModel model, String key) {
		BoDefPo subBoDef = model.getSubBoDefByPath(key);
		
		List<DataObjectModel> returnList = new ArrayList<DataObjectModel>();
		
		// get the data stored under the key
		Object returnObj = model.get(key);
		if(BeanUtils.isEmpty(returnObj)){
			return returnList;
		}
		
		DataObjectModel subObject = null;
		if(returnObj instanceof List){
			List<Object> list = (List<Object>) returnObj;
			if(BeanUtils.isEmpty(list)){
				return returnList;
			}
			for(Object obj : list){
				if(BeanUtils.isEmpty(obj)){
					continue;
				}
				subObject = createSubDataObjectModel(subBoDef, obj);
				if(BeanUtils.isNotEmpty(subObject)){
					returnList.add(subObject);
				}
			}
		}else if(returnObj instanceof String){
			try{
				// A string is first parsed as a JSON array; if parsing throws, the whole string is
				// treated as a single item.
				JSONArray jsonArray = JSONArray.fromObject(returnObj);
				for(Object obj : jsonArray){
					if(BeanUtils.isEmpty(obj)){
						continue;
					}
					subObject = createSubDataObjectModel(subBoDef, obj);
					if(BeanUtils.isNotEmpty(subObject)){
						returnList.add(subObject);
					}
				}
			}catch(Exception e){
				subObject = createSubDataObjectModel(subBoDef, returnObj);
				if(BeanUtils.isNotEmpty(subObject)){
					returnList.add(subObject);
				}
			}
		}else{
			subObject = createSubDataObjectModel(subBoDef, returnObj);
			if(BeanUtils.isNotEmpty(subObject)){
				returnList.add(subObject);
			}
		}
		
		return returnList;
	}

	@Override
	public DataObjectModel createSubDataObjectModel(BoDefPo subBoDef, Object data) {
		if(BeanUtils.isEmpty(subBoDef)){
			return null;
		}

		// The data is wrapped as JSON text keyed by the sub definition's code; for code "order"
		// and data {"a":1} the text is {order:{"a":1}}.
		data = "{" + subBoDef.getCode() + ":" + data + "}";
		// A new model is built for the sub definition's exact code and version, and the wrapped
		// text becomes its data.
		DataObjectModel subDataObject = getDataObjectModelByCode(subBoDef.getCode(), subBoDef.getVersion());
		subDataObject.setData(data.toString());
		return subDataObject;
	}

	@Override
	public void putDataObjectModel(DataObjectModel model, String key, DataObjectModel item) {
		// The list is rebuilt from the data currently stored under the key, the item appended, and
		// the whole list written back.
		List<DataObjectModel> list = getDataObjectModels(model, key);
		list.add(item);
		model.setDataObjects(key, list);
	}

	private DataObjectModel getDataObjectModelByBoDef(BoDefPo boDef) {
		return getDataObjectModelByBoDef(boDef, null);
	}

	private DataObjectModel getDataObjectModelByBoDef(BoDefPo boDef, Object data) {
		// The definition and save type are set on the model before the adapter lookup reads the
		// model's data type.
		DataObjectModel model = new DataObjectModel();
		model.setDefId(boDef.getId());
		model.setBoDef(boDef);
		model.setSaveType(boDef.getSaveType());
		
		// 加载数据
		BoModelAdapter adapter = BoModelAdapterFactory.get(model.getDataType());
		adapter.loadData(data, model);

		return model;
	}

	private DataObjectModel getDBDataObjectModel(String code, Integer version, String bizId) {
		// This versioned path also requires a non-empty version; the version-less path asks for
		// the table with a null version instead.
		if (StringUtil.isEmpty(code) || BeanUtils.isEmpty(version) || StringUtil.isEmpty(bizId)) {
			return null;
		}

		BoDefPo boDef = boDefRepository.getByCode(code, version);
		if (boDef == null) {
			return null;
		}
		BoTablePo boTable = boTableRepository.getByDefCode(code, version);
		if (boTable == null) {
			return null;
		}

		return getDataObjectModel(boDef, boTable,bizId);
	}
	
	private DataObjectModel getInstanceDataObjectModel(String code, String bizId){
		// The instance record is read by business id before the definition is checked; the model's
		// concrete type comes from the definition's data format and the builder fills it from the
		// record.
		BoInstancePo po =  this.get(bizId);
		
		BoDefPo boDef = boDefRepository.getByCode(code);
		if (boDef == null) {
			return null;
		}
		
		DataObjectModel dataObject = DataObjectModelFactory.get(boDef.getDataFormat());
		
		return DataObjectModelBuilder.build(dataObject, po, boDef);
	}

	private DataObjectModel getDBDataObjectModel(String code, String bizId) {
		if (StringUtil.isEmpty(code) || StringUtil.isEmpty(bizId)) {
			return null;
		}

		BoDefPo boDef = boDefRepository.getByCode(code);
		if (boDef == null) {
			return null;
		}

		BoTablePo boTable = boTableRepository.getByDefCode(code, null);
		if (boTable == null) {
			return null;
		}

		return getDataObjectModel(boDef, boTable,bizId);
	}

	private DataObjectModel getDataObjectModel(BoDefPo boDef, BoTablePo boTable, String bizId) {
		if (BeanUtils.isEmpty(boDef) || BeanUtils.isEmpty(boTable)) {
			return null;
		}
		
		DataObjectModel dataObject = getDataObjectModelByBoDef(boDef);

		// 加载数据
		try {
			String data = getData(boTable, bizId);
			dataObject.setData(data);
			dataObject.setVersion(getDataVersion(data));
		} finally{
			jdbcTemplateProvider.remove();
		}

		return dataObject;
	}
	
	private DataObjectModel getInstanceDataObjectModel(String code, Integer version, String bizId){
		BoInstancePo po =  this.get(bizId);
		
		BoDefPo boDef = boDefRepository.getByCode(code, version);
		if (boDef == null) {
			return null;
		}
		
		DataObjectModel dataObject = DataObjectModelFactory.get(boDef.getDataFormat());
		
		return DataObjectModelBuilder.build(dataObject, po, boDef);
	}
	
	@Override
	public void executeControlTransfer(DataObjectModel model) {
		Assert.notNull(model, "The DataObjectModel must not be null");
		// Does nothing when the model has control transfer turned off; a null model fails the
		// assertion before this check.
		if (!model.isControlTransferEnabled()) {
			return;
		}
		FormAndDataTemplateOptimizeUtil.formControlTransfer(model);
	}
	
}
