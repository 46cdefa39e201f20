/*
 * Keeps business-object table records, their column records, attribute mappings and parent/child
 * relations in step with a definition, and can create or alter the matching database table. save
 * converts a BoDefPo and, through handleTable, creates or updates the metadata by id and then runs
 * DDL. sync updates the top record, adds, updates and deletes column records, and fully handles
 * only subtables. saveFromDB writes metadata alone. Stored columns are matched by case-insensitive
 * name, live columns by attribute code and then by upper-case name, and live columns are only ever
 * added or altered. Dropping the physical table and deleting the records are separate steps.
 */
package com.lc.ibps.base.bo.domain;

import com.lc.ibps.base.bo.exception.BoBaseException;
import com.lc.ibps.base.bo.persistence.dao.BoTableDao;
import com.lc.ibps.base.bo.persistence.dao.BoTableQueryDao;
import com.lc.ibps.base.bo.persistence.entity.BoAttrColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoColumnPo;
import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.bo.persistence.entity.BoTablePo;
import com.lc.ibps.base.bo.persistence.entity.BoTableRelPo;
import com.lc.ibps.base.bo.repository.BoAttrColumnRepository;
import com.lc.ibps.base.bo.repository.BoColumnRepository;
import com.lc.ibps.base.bo.repository.BoTableRelRepository;
import com.lc.ibps.base.bo.repository.BoTableRepository;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DataSourceUtil;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.ITableOperator;
import com.lc.ibps.base.framework.table.model.Column;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.transaction.annotation.Transactional;

/**
 * <pre>
 * 描述：业务对象的物理表操作
 * </pre>
 */
@SuppressWarnings("rawtypes")
@Transactional
@Scope("prototype")
public class BoTable extends AbstractDomain<String, BoTablePo> {

	// Dao ---
	@Resource
	private BoTableDao boTableDao;

	@Resource
	private BoTableQueryDao boTableQueryDao;

	@Resource
	@Lazy
	private BoTableRepository boTableRepository;

	/**
	 * Creates BoTableRel instances that store parent/child rows and remove them by parent id or by
	 * path.
	 */
	@Resource
	@Lazy
	private BoTableRelRepository boTableRelRepository;
	
	/**
	 * Loads the stored column records of a table and creates BoColumn instances for batch writes.
	 */
	@Resource
	@Lazy
	private BoColumnRepository boColumnRepository;
	
	/**
	 * Looks up the attribute mapping for a column by definition id and field name; the table id is
	 * then written back onto each mapping found.
	 */
	@Resource
	@Lazy
	private BoAttrColumnRepository boAttrColumnRepository;

	
	/**
	 * Runs the DDL: create and drop table, comment update, and batch add or alter of columns.
	 */
	@Resource
	private ITableOperator tableOperator;
	
	/**
	 * Reads the live database: whether a table exists and what columns it has now.
	 */
	@Resource
	private ITableMeta tableMeta;

	public BoTable() {
		super();
	}

	/**
	 * Nothing to prepare here; all collaborators arrive by injection.
	 */
	@Override
	protected void init() {
	}

	@Override
	protected IDao<String, BoTablePo> getInternalDao() {
		return boTableDao;
	}

	@Override
	protected IQueryDao<String, BoTablePo> getInternalQueryDao() {
		return boTableQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bo";
	}
	/**
	 * Does the full save: metadata first, then the physical table. Any failure comes back as a
	 * BoBaseException that carries the cause message.
	 */
	public void save(BoDefPo boDefPo) {
		BoTablePo boTable = boTableRepository.convertBoTable(boDefPo);
		handleTable(boTable);
	}

	/**
	 * Unlike save, this path never chooses between create and update for the top record:
	 * syncBoTable always calls update. No DDL runs for the top table, only for its subtables.
	 */
	public void sync(BoDefPo boDefPo) {
		BoTablePo boTable = boTableRepository.convertBoTable(boDefPo);
		sync(boTable);
	}

	/**
	 * 同步动作包括：<br>
	 * 1.表信息同步<br>
	 * 2.字段保存同步<br>
	 * 3.字段属性同步<br>
	 * 4.表关系同步<br>
	 * 
	 * @param boTable
	 * @return
	 */
	private BoTablePo sync(BoTablePo boTable) {
		// Wraps any exception, checked or unchecked, in BoBaseException and appends the cause
		// message.
		try {
			syncBoTable(boTable);
			return boTable;
		} catch (Exception e) {
			throw new BoBaseException("业务对象物理表操作出错！！！" + e.getMessage(), e);
		}
	}

	private void syncBoTable(BoTablePo boTable) {
		// 同步表信息
		setData(boTable);
		// update() takes no argument, so it writes the record just given to setData; these two
		// calls must stay in this order.
		update();
		// This list comes from storage and is changed by caculateAttibutes, which removes each
		// entry it matches.
		List<BoColumnPo> oldColumnList = boColumnRepository.findByTableId(boTable.getId());
		List<BoColumnPo> newColumnList = boTable.getBoColumnList();
		/**
		 * 比较同步字段
		 */
		Map<String, List<BoColumnPo>> returnMap = caculateAttibutes(newColumnList, oldColumnList);
		/**
		 * 同步增加字段
		 */
		handleAddAttibute(returnMap.get("add"), boTable);
		/**
		 * 同步修改字段
		 */
		handleUpdateAttribute(returnMap.get("update"), boTable);
		/**
		 * 删除字段
		 */
		handleDeleteAttribute(returnMap.get("delete"), boTable);

		// 同步子表
		List<BoTablePo> subTableList = boTable.getSubTableList();
		// A table with no subtables stops here, and its existing relation rows are left as they
		// are.
		if (BeanUtils.isEmpty(subTableList)) {
			return;
		}
		// Relations under this table's path are removed before they are rebuilt, so the batch
		// below replaces them instead of adding duplicates.
		BoTableRel boTableRel = boTableRelRepository.newInstance();
		// 保存前删除
		boTableRel.deleteByPath(boTable.getPath());
		List<BoTableRelPo> boTableRelPos = new ArrayList<BoTableRelPo>();

		for (BoTablePo subTable : subTableList) {
			// Each subtable gets full handling: create or update of its record, then DDL for its
			// physical table.
			handleTable(subTable);
			// The relation row takes its link data from the subtable: its id, fk and from columns,
			// relation type and its own path.
			BoTableRelPo tableRelPo = new BoTableRelPo();
			tableRelPo.setParentId(boTable.getId());
			tableRelPo.setSubId(subTable.getId());
			tableRelPo.setFkColumn(subTable.getFkColumn());
			tableRelPo.setFromColumn(subTable.getFromColumn());
			tableRelPo.setRelation(subTable.getRelation());
			tableRelPo.setPath(subTable.getPath());
			boTableRelPos.add(tableRelPo);
		}
		boTableRel.setDatas(boTableRelPos);
		boTableRel.createBatch();
	}

	/**
	 * Starting point for full handling. It passes null as the old table, so handlePhysicalColumn
	 * reads the current columns from the database.
	 */
	private BoTablePo handleTable(BoTablePo boTable) {
		try {
			handleBoTable(boTable);
			// 同步物理表
			handlePhysicalTable(boTable, null);
			return boTable;
		} catch (Exception e) {
			throw new BoBaseException("业务对象物理表操作出错！！！" + e.getMessage(), e);
		}
	}

	/**
	 * Chooses create or update by whether get(id) finds a stored record.
	 */
	private void handleBoTable(BoTablePo boTable) {
		BoTablePo po = boTableRepository.get(boTable.getId());
		if (BeanUtils.isEmpty(po)) {
			createBoTable(boTable);
		} else {
			updateBoTable(boTable);
		}
	}

	private void createBoTable(BoTablePo boTable) {
		boTable.setCreateTime(new Date());
		setData(boTable);
		create();
		// 创建字段表及相关table
		List<BoColumnPo> boColumnList = boTable.getBoColumnList();
		// Every column on this path gets a fresh id inside createBoColumn.
		createBoColumn(boColumnList, boTable);

		// 子表
		List<BoTablePo> subTableList = boTable.getSubTableList();
		if (BeanUtils.isEmpty(subTableList)) {
			return;
		}
		List<BoTableRelPo> boTableRelPos = new ArrayList<BoTableRelPo>();
		// On this path, relations are inserted without first deleting by path.
		BoTableRel boTableRel = boTableRelRepository.newInstance();
		for (BoTablePo subTable : subTableList) {
			// This recursion covers metadata only. On the save path, the physical side follows
			// later, when handlePhysicalTable walks the same subtables.
			handleBoTable(subTable);
			BoTableRelPo tableRelPo = new BoTableRelPo();
			tableRelPo.setParentId(boTable.getId());
			tableRelPo.setSubId(subTable.getId());
			tableRelPo.setFkColumn(subTable.getFkColumn());
			tableRelPo.setFromColumn(subTable.getFromColumn());
			tableRelPo.setRelation(subTable.getRelation());
			tableRelPo.setPath(subTable.getPath());
			boTableRelPos.add(tableRelPo);
		}
		boTableRel.setDatas(boTableRelPos);
		boTableRel.createBatch();
	}

	/**
	 * Inserts column records with new ids and points each matching attribute mapping at this
	 * table. A missing mapping for any column throws BaseException before either batch is written.
	 */
	private void createBoColumn(List<BoColumnPo> boColumnList, BoTablePo boTable) {

		if (BeanUtils.isEmpty(boColumnList)) {
			return;
		}
		// 创建字段表及相关table
		List<BoAttrColumnPo> boAttrColumnList = new ArrayList<BoAttrColumnPo>();
		for (BoColumnPo column : boColumnList) {
			// Any id the caller set is overwritten here, which is why matched columns go through
			// the update path instead.
			String columnId = UniqueIdUtil.getId();
			column.setId(columnId);
			column.setTableId(boTable.getId());
			BoAttrColumnPo boAttrColumnPo = boAttrColumnRepository.getByDefIdFieldName(column.getDefId(), column.getName());
			if (BeanUtils.isEmpty(boAttrColumnPo)) {
				throw new BaseException("业务对象属性映射数据不存在，请检查配置或数据！");
			}

			boAttrColumnPo.setTableId(boTable.getId());
			boAttrColumnList.add(boAttrColumnPo);
		}
		// Columns are inserted before the mappings are updated.
		BoColumn boColumn = boColumnRepository.newInstance();
		boColumn.setDatas(boColumnList);
		boColumn.createBatch();

		BoAttrColumn boAttrColumn = boAttrColumnRepository.newInstance();
		boAttrColumn.setDatas(boAttrColumnList);
		boAttrColumn.updateBatch();
	}

	/**
	 * Works like syncBoTable, except that stored columns missing from the new definition are kept
	 * rather than deleted.
	 */
	private void updateBoTable(BoTablePo boTable) {
		// 同步表信息
		setData(boTable);
		update();

		List<BoColumnPo> oldColumnList = boColumnRepository.findByTableId(boTable.getId());
		List<BoColumnPo> newColumnList = boTable.getBoColumnList();

		/**
		 * 比较同步字段
		 */
		Map<String, List<BoColumnPo>> returnMap = caculateAttibutes(newColumnList, oldColumnList);
		/**
		 * 同步增加字段
		 */
		handleAddAttibute(returnMap.get("add"), boTable);
		/**
		 * 同步修改字段
		 */
		handleUpdateAttribute(returnMap.get("update"), boTable);

		// 同步子表
		List<BoTablePo> subTableList = boTable.getSubTableList();
		if (BeanUtils.isEmpty(subTableList)) {
			return;
		}
		BoTableRel boTableRel = boTableRelRepository.newInstance();
		// 保存前删除
		boTableRel.deleteByPath(boTable.getPath());
		List<BoTableRelPo> boTableRelPos = new ArrayList<BoTableRelPo>();

		for (BoTablePo subTable : subTableList) {
			// Subtables get full handling here, including DDL.
			handleTable(subTable);
			BoTableRelPo tableRelPo = new BoTableRelPo();
			tableRelPo.setParentId(boTable.getId());
			tableRelPo.setSubId(subTable.getId());
			tableRelPo.setFkColumn(subTable.getFkColumn());
			tableRelPo.setFromColumn(subTable.getFromColumn());
			tableRelPo.setRelation(subTable.getRelation());
			tableRelPo.setPath(subTable.getPath());
			boTableRelPos.add(tableRelPo);
		}
		boTableRel.setDatas(boTableRelPos);
		boTableRel.createBatch();
	}

	/**
	 * Splits columns into add, update and delete lists by case-insensitive name; matched new
	 * columns take the stored id and table id. Both input lists are changed: each matched old
	 * entry is removed, and the second pass removes from the new list any entry named like a
	 * leftover old column. Example: new [Name, age] against old [NAME, city] gives update [Name
	 * with NAME's id], add [age], delete [city].
	 */
	private Map<String, List<BoColumnPo>> caculateAttibutes(List<BoColumnPo> newColumnList, List<BoColumnPo> oldColumnList) {
		List<BoColumnPo> addColumnList = new ArrayList<BoColumnPo>();
		List<BoColumnPo> updColumnList = new ArrayList<BoColumnPo>();
		List<BoColumnPo> delColumnList = new ArrayList<BoColumnPo>();
		Map<String, List<BoColumnPo>> resultMap = new HashMap<String, List<BoColumnPo>>();
		// 匹配可以更新
		boolean mark;
		for (BoColumnPo newColumn : newColumnList) {
			mark = true;
			// An index loop lets the matched entry be removed by position; removing is fine
			// because the loop breaks right after.
			for (int i = 0; i < oldColumnList.size(); i++) {
				BoColumnPo oldColumn = oldColumnList.get(i);
				// 表头不区分大小写，所以比较的时候不区分大小写
				if (!newColumn.getName().equalsIgnoreCase(oldColumn.getName())) {
					continue;
				}
				newColumn.setId(oldColumn.getId());
				newColumn.setTableId(oldColumn.getTableId());

				updColumnList.add(newColumn);
				oldColumnList.remove(i);
				mark = false;
				break;
			}
			if (mark) {
				// 新增
				addColumnList.add(newColumn);
			}
		}

		resultMap.put("add", addColumnList);
		resultMap.put("update", updColumnList);
		// 匹配可以删除
		for (BoColumnPo oldColumn : oldColumnList) {
			mark = true;
			for (int i = 0; i < newColumnList.size(); i++) {
				BoColumnPo newColumn = newColumnList.get(i);
				// 表头不区分大小写，所以比较的时候不区分大小写
				if (!newColumn.getName().equalsIgnoreCase(oldColumn.getName())) {
					continue;
				}
				newColumnList.remove(i);
				mark = false;
				break;
			}
			if (mark) {
				delColumnList.add(oldColumn);
			}
		}
		resultMap.put("delete", delColumnList);
		return resultMap;
	}

	/**
	 * An empty or null list is a no-op inside createBoColumn.
	 */
	private void handleAddAttibute(List<BoColumnPo> list, BoTablePo boTable) {
		createBoColumn(list, boTable);
	}

	/**
	 * Rewrites the matched column records, which keep the ids they took over, and links each
	 * attribute mapping to this table again.
	 */
	private void handleUpdateAttribute(List<BoColumnPo> list, BoTablePo boTable) {
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		// 创建字段表及相关table
		List<BoAttrColumnPo> boAttrColumnPos = new ArrayList<BoAttrColumnPo>();
		for (BoColumnPo column : list) {
			BoAttrColumnPo boAttrColumnPo = boAttrColumnRepository.getByDefIdFieldName(column.getDefId(), column.getName());
			boAttrColumnPo.setTableId(boTable.getId());
			boAttrColumnPos.add(boAttrColumnPo);
		}
		BoColumn boColumn = boColumnRepository.newInstance();
		boColumn.setDatas(list);
		boColumn.updateBatch();

		BoAttrColumn boAttrColumn = boAttrColumnRepository.newInstance();
		boAttrColumn.setDatas(boAttrColumnPos);
		boAttrColumn.updateBatch();
	}

	/**
	 * Removes column records one at a time by id. The physical column stays in place, since
	 * handlePhysicalColumn has no drop step.
	 */
	private void handleDeleteAttribute(List<BoColumnPo> list, BoTablePo boTable) {
		BoColumn boColumn = boColumnRepository.newInstance();
		for (BoColumnPo column : list) {
			boColumn.delete(column.getId());
		}
	}

	// 同步物理表
	private BoTablePo handlePhysicalTable(BoTablePo boTable, BoTablePo oldBoTable) throws SQLException {

		// External tables are never created or altered. Only their subtables are visited, each
		// with no old definition, and the method returns null instead of the table.
		if ("Y".equals(boTable.getIsExternal())) {
			for (BoTablePo subBoTable : boTable.getSubTableList()) {
				handlePhysicalTable(subBoTable, null);
			}
			return null;
		}

		String tableName = boTable.getName();
		// If the table exists, its comment is refreshed when one is given and its columns are
		// added or altered. Otherwise the whole table is created from the definition.
		if (tableMeta.isTableExist(tableName)) {
			String comment = boTable.getComment();
			if (StringUtil.isNotEmpty(comment)) {
				// 更新表注释
				tableOperator.updateTableComment(tableName, comment);
			}
			handlePhysicalColumn(boTable, oldBoTable);
		} else {
			tableOperator.createTable(boTable);
		}

		// This list is iterated with no empty check, so it must be non-null here.
		List<BoTablePo> subTableList = boTable.getSubTableList();
		for (BoTablePo subTable : subTableList) {
			BoTablePo oldSubTable = null;
			// Every call in this class passes no old definition, so oldSubTable stays null and
			// each level reads its columns from the database.
			if (BeanUtils.isNotEmpty(oldBoTable)) {
				oldSubTable = oldBoTable.getSubTableByName(subTable.getName());
			}
			handlePhysicalTable(subTable, oldSubTable);
		}

		return boTable;
	}

	/**
	 * Resolves the table's data source, using the default alias when dsAlias is empty, to get the
	 * database type that compare needs to normalise column types.
	 */
	private void handlePhysicalColumn(BoTablePo boTable, BoTablePo oldBoTable) throws SQLException {
		String tableName = boTable.getName();
		DataSource ds = DataSourceUtil.getDataSourceByAlias(StringUtils.isNotEmpty(boTable.getDsAlias()) ? boTable.getDsAlias() : DataSourceUtil.getDefaultDsAlias());
		String dbtype = DbUtil.getDbTypeByDataSource(ds);
		List<Column> newColumnList = boTable.getColumnList();
		List<Column> oldColumnList = null;
		if (oldBoTable == null) {
			oldColumnList = tableMeta.getColumnsByTableName(tableName);
		} else {
			oldColumnList = oldBoTable.getColumnList();
		}
		Map<String, List<Column>> returnMap = caculatePhysicalColumns(newColumnList, oldColumnList, dbtype);
		/**
		 * 同步增加字段
		 */
		handleAddPhysicalColumn(returnMap.get("add"), tableName);
		/**
		 * 同步修改字段
		 */
		handleUpdatePhysicalColumn(returnMap.get("update"), tableName);
	}

	/**
	 * names holds only non-primary-key columns, while the whole list, keys included, goes to
	 * updateColumnBatch.
	 */
	private void handleUpdatePhysicalColumn(List<Column> list, String tableName) throws SQLException {
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		List<String> names = new ArrayList<String>();
		for (Column column : list) {
			// getIsPk must not be null here, because equals is called on it.
			if (column.getIsPk().equals("N")) {
				names.add(column.getName());
			}
		}

		tableOperator.updateColumnBatch(tableName, names, list);
	}

	private void handleAddPhysicalColumn(List<Column> list, String tableName) throws SQLException {
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		tableOperator.addColumnBatch(tableName, list);
	}

	/**
	 * Matches each new column to a live one, first by attribute code and then by upper-cased name.
	 * A hit goes through compare; a miss becomes an add. With no live columns, every column is an
	 * add. Example: live F_AGE with attrCode age and new F_YEARS with attrCode age: the code
	 * lookup hits, compare sees the changed name, and the column is queued as a rename.
	 */
	private Map<String, List<Column>> caculatePhysicalColumns(List<Column> newColumnList, List<Column> oldColumnList, String dbtype) {
		List<Column> addColumnList = new ArrayList<Column>();
		List<Column> updColumnList = new ArrayList<Column>();
		Map<String, List<Column>> resultMap = new HashMap<String, List<Column>>();
		if (BeanUtils.isEmpty(oldColumnList)) {
			addColumnList.addAll(newColumnList);
		} else {
			Map<String, Column> columnMap = new HashMap<String, Column>();
			for (Column column : oldColumnList) {
				// Each old column is indexed twice in the same map: under its upper-cased name,
				// and under its attribute code as written when it has one.
				columnMap.put(column.getName().toUpperCase(), column);
				if (StringUtil.isNotBlank(column.getAttrCode()))
					columnMap.put(column.getAttrCode(), column);
			}
			// 匹配可以更新
			boolean markAdd;
			Column oldColumn;
			for (Column newColumn : newColumnList) {
				markAdd = true;
				oldColumn = BeanUtils.isEmpty(columnMap.get(newColumn.getAttrCode())) ? columnMap.get(newColumn.getName().toUpperCase()) : columnMap.get(newColumn.getAttrCode());
				if (BeanUtils.isNotEmpty(oldColumn)) {
					markAdd = false;
					compare(dbtype, updColumnList, newColumn, oldColumn);
				}
				// 新增
				if (markAdd) {
					addColumnList.add(newColumn);
					LoggerFactory.getLogger(this.getClass()).debug("add column {} default value is {}.", newColumn.getName(),
							newColumn.getDefaultValue());
				}
			}
		}
		resultMap.put("add", addColumnList);
		resultMap.put("update", updColumnList);
		return resultMap;
	}

	/**
	 * Normalises the live type so it can match the definition's type, then queues the new column
	 * when its name, nullability, lengths or default differ. A type that still differs after
	 * normalisation throws BoBaseException, which stops the whole save. Example: on postgres, live
	 * numeric becomes number and matches a definition type of NUMBER, since case is ignored.
	 */
	private void compare(String dbtype, List<Column> updColumnList, Column newColumn, Column oldColumn) {
		boolean markUpdate = false;
		String oldColType = oldColumn.getColumnType();
		
		// Only the exact lower-case values timestamp and datetime are mapped to date.
		if(oldColType.equals("timestamp")||oldColType.equals("datetime")){
			oldColType="date";
		}
		// Uses the current database type when none was resolved from the data source.
		dbtype = StringUtil.isNotEmpty(dbtype) ? dbtype : DbUtil.getCurDBtype();
		if(dbtype.equals("postgres")){
			if(oldColType.equals("numeric")){
				oldColType="number";
			}
			if(oldColType.equals("blob")){
				oldColType="clob";
			}
		}
		if (newColumn.getColumnType().equalsIgnoreCase(oldColType)) {
			// 改字段名字，需要直接修改
			if (isUpdateColumnName(newColumn, oldColumn)) {
				markUpdate = true;
				LoggerFactory.getLogger(this.getClass()).debug("column {} rename.", newColumn.getName());
				LoggerFactory.getLogger(this.getClass()).debug("old column {} .", oldColumn.getName());
				LoggerFactory.getLogger(this.getClass()).debug("new column {} .", newColumn.getName());
			}
			if (isUpdateNullOrNotNullForOracle(newColumn, oldColumn)) {
				// Only this check sets updateNull on the column; the other checks just queue it.
				newColumn.setUpdateNull(true);
				markUpdate = true;
				LoggerFactory.getLogger(this.getClass()).debug("column {} update to null or not null.", newColumn.getName());
				LoggerFactory.getLogger(this.getClass()).debug("old column {} isNull={}.", oldColumn.getName(),
						oldColumn.getIsNull());
				LoggerFactory.getLogger(this.getClass()).debug("new column {} isNull={}.", newColumn.getName(),
						newColumn.getIsNull());
			}
			if (isUpdateDecimal(newColumn, oldColumn)) {
				markUpdate = true;
				LoggerFactory.getLogger(this.getClass()).debug("column {} ==> update charlen or intlen or decimaillen.",
						newColumn.getName());
				LoggerFactory.getLogger(this.getClass()).debug(
						"old column {} ==> charlen {}, intlen {}, decimaillen {}.", oldColumn.getName(),
						oldColumn.getCharLen(), oldColumn.getIntLen(), oldColumn.getDecimalLen());
				LoggerFactory.getLogger(this.getClass()).debug(
						"new column {} ==> charlen {}, intlen {}, decimaillen {}.", newColumn.getName(),
						newColumn.getCharLen(), newColumn.getIntLen(), newColumn.getDecimalLen());
			}
			if (isUpdateDefaultValue(newColumn, oldColumn)) {
				markUpdate = true;
				LoggerFactory.getLogger(this.getClass()).debug("column {} update default value.", newColumn.getName());
				LoggerFactory.getLogger(this.getClass()).debug("old column {} default value is {}.",
						oldColumn.getName(), oldColumn.getDefaultValue());
				LoggerFactory.getLogger(this.getClass()).debug("new column {} default value is {}.",
						newColumn.getName(), newColumn.getDefaultValue());
			}
			if (markUpdate) {
				updColumnList.add(newColumn);
			}
		} else {
			throw new BoBaseException("暂不支持修改字段类型！"
					+ newColumn.getAttrCode() + ":" + newColumn.getName() + ":" + oldColType + "-->" + newColumn.getColumnType());
		}

	}

	/**
	 * Renames apply only to columns flagged N for both primary and foreign key, and a difference
	 * in case alone is not a rename.
	 */
	private boolean isUpdateColumnName(Column newColumn, Column oldColumn) {
		return "N".equals(newColumn.getIsPk()) && "N".equals(newColumn.getIsFk())
				&& !newColumn.getName().equalsIgnoreCase(oldColumn.getName());
	}

	/**
	 * Returns true, meaning a change, unless the column is a key or the new isNull is non-blank
	 * and equals the old one ignoring case. A blank new value, or key flags that are neither Y nor
	 * N, also count as a change. Example: old Y, new n gives true; old N, new n gives false.
	 */
	private boolean isUpdateNullOrNotNullForOracle(Column newColumn, Column oldColumn) {
		String oldColumnNull = oldColumn.getIsNull();
		String newColumnNull = newColumn.getIsNull();
		String isFk = newColumn.getIsFk();
		String isPk = newColumn.getIsPk();
		// 主键或外键不参与判断
		if ("Y".equalsIgnoreCase(isPk) || "Y".equalsIgnoreCase(isFk)) {
			return false;
		}
		if (StringUtils.isNotBlank(newColumnNull) && newColumnNull.equalsIgnoreCase(oldColumnNull)
				&& "N".equalsIgnoreCase(isPk) && "N".equalsIgnoreCase(isFk)) {
			return false;
		}
		return true;
	}

	/**
	 * Reports no change only when all three new lengths are non-empty and each equals the old one;
	 * any null new length means a change. Example: charLen 50/50, intLen 10/10 and decimalLen 2
	 * against 0 gives true.
	 */
	private boolean isUpdateDecimal(Column newColumn, Column oldColumn) {
		Integer newColumnCharLen = newColumn.getCharLen();
		Integer oldColumnCharLen = oldColumn.getCharLen();
		Integer newColumnLen = newColumn.getIntLen();
		Integer oldColumnLen = oldColumn.getIntLen();
		Integer newColumnDecimal = newColumn.getDecimalLen();
		Integer oldColumnDecimal = oldColumn.getDecimalLen();
		if (BeanUtils.isNotEmpty(newColumnCharLen) && BeanUtils.isNotEmpty(newColumnLen)
				&& BeanUtils.isNotEmpty(newColumnDecimal) && newColumnCharLen.equals(oldColumnCharLen)
				&& newColumnCharLen.intValue() == oldColumnCharLen.intValue() && newColumnLen.equals(oldColumnLen)
				&& newColumnLen.intValue() == oldColumnLen.intValue() && newColumnDecimal.equals(oldColumnDecimal)
				&& newColumnDecimal.intValue() == oldColumnDecimal.intValue()) {
			return false;
		}
		return true;
	}

	private boolean isUpdateDefaultValue(Column newColumn, Column oldColumn) {
		String newColumnValue = newColumn.getDefaultValue();
		String oldColumnValue = oldColumn.getDefaultValue();
		// A blank default counts as none, so adding a default where none existed, or removing one,
		// is a change. For example, "" vs "0" gives true.
		if (StringUtils.isBlank(oldColumnValue)) {
			oldColumnValue = null;
		}
		if (StringUtils.isBlank(newColumnValue)) {
			newColumnValue = null;
		}

		// Comparing references is enough here: it is true when both values are none. Two equal
		// non-null strings fall through to equals().
		if (newColumnValue == oldColumnValue) {
			return false;
		} else if (newColumnValue != null && oldColumnValue == null) {
			return true;
		} else if (newColumnValue == null && oldColumnValue != null) {
			return true;
		} else if (newColumnValue != null && oldColumnValue != null && !newColumnValue.equals(oldColumnValue)) {
			return true;
		}
		return false;
	}

	/**
	 * 保存从数据库生成的业务对象表数据，不同步物理表
	 */
	public void saveFromDB(BoTablePo boTable) {
		handleTableFromDB(boTable);
	}

	/**
	 * Does the same create-or-update as handleTable but skips handlePhysicalTable. Errors are
	 * wrapped the same way.
	 */
	private BoTablePo handleTableFromDB(BoTablePo boTable) {
		try {
			handleBoTable(boTable);
			return boTable;
		} catch (Exception e) {
			throw new BoBaseException("业务对象物理表操作出错！！！" + e.getMessage(), e);
		}
	}

	/**
	 * 删除BO数据
	 */
	@Override
	public void deleteInternal(String id) {
		// A missing record is a no-op. Column records and relations where this table is the parent
		// are removed first, then the table row itself through the inherited delete.
		BoTablePo po = boTableRepository.get(id);
		if (BeanUtils.isEmpty(po)) {
			return;
		}
		// 删除字段相关
		BoColumn boColumn = boColumnRepository.newInstance();
		boColumn.deleteByTableId(po.getId());
		// 删除对应关系表
		BoTableRel boTableRel = boTableRelRepository.newInstance();
		// Only relations where this table is the parent are removed here.
		boTableRel.deleteByParentId(po.getId());
		super.deleteInternal(po.getId());
	}

	/**
	 * 删除物理表
	 * 
	 * @param id
	 */
	public void deletePhysicalTable(String id) {
		BoTablePo po = boTableRepository.get(id);
		if (BeanUtils.isEmpty(po)) {
			return;
		}
		String dsAlias = po.getDsAlias();
		// 外部数据源不支持操作
		if("Y".equalsIgnoreCase(po.getIsExternal())){
			throw new BoBaseException("外部数据源【"+dsAlias+"】不支持删除物理表！");
		}
		String tableName = po.getName();
		if (isSysTable(tableName)) {
			throw new BoBaseException("系统表【" + tableName + "】不支持删除！");
		}
		// 删除主表
		try {
			// Only this table is dropped; its subtables are not dropped here.
			tableOperator.dropTable(tableName);
		} catch (SQLException e) {
			throw new BoBaseException("删除物理表【" + tableName + "】失败", e);
		}
	}

	/**
	 * 是否为系统表，以ibps、im、act、qrtz前缀的表为系统表
	 * 
	 * @param tableName
	 * @return
	 */
	private boolean isSysTable(String tableName) {
		// The prefix test ignores case: act_ru_task and ACT_RU_TASK both match, and so does any
		// name that merely starts with IM, such as IMAGES.
		tableName = tableName.toUpperCase();
		if (tableName.startsWith("IBPS") || tableName.startsWith("IM") || tableName.startsWith("ACT")
				|| tableName.startsWith("QRTZ")) {
			return true;
		}
		return false;
	}

	/**
	 * 删除物理表和列表数据
	 * 
	 * @param id
	 */
	public void deleteWithPhysicalTable(String id) {
		// 先删除物理表，在删除列表数据
		deletePhysicalTable(id);
		// Runs after the drop because deletePhysicalTable looks the record up by id. A failed drop
		// throws before the metadata is removed.
		this.delete(id);
	}

}
