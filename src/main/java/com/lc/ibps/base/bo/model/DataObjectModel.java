/*
 * Holds one business record as a JSONObject that wraps the bare data under the definition code,
 * together with fields such as ids, version and tenant. setBoDef and setData keep the code and the
 * wrapper in step, and getData returns only the bare part. get and set walk dot-separated paths
 * from the wrapper, so every path starts with the code. instData2Map has the {defCode: row} shape
 * that PhysicalTableDataHandler.genSqlMap reads.
 */
package com.lc.ibps.base.bo.model;

import com.lc.ibps.base.bo.persistence.entity.BoDefPo;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;
import net.sf.json.JSONSerializer;

/**
 * 业务数据模型：数据以 JSON 存放为 {defCode: 数据}，路径形如 defCode.attr 或 defCode.sub.attr
 */
public class DataObjectModel {
	private String id;
	private String defId;
	private BoDefPo boDef;
	private String saveType;
	private String formOptions;
	/**
	 * When this is set, JsonBoModelAdapter first unwraps incoming data found under this key.
	 */
	private String attrName;
	private int version;
	private Date createTime;
	private String tenantId;
	private String curUserId;
	private String optIp;
	private String dataStatus;
	private boolean controlTransferEnabled;
	/** 数据所在的业务对象编码 */
	private String code;
	/** {code: 数据}；json-lib 存值时会复制，故数据总是经由此对象取出 */
	private JSONObject data = new JSONObject();

	public String getDataType() {
		return "json";
	}

	/** 设置业务对象，数据改挂到其编码下（新模型为 {}） */
	public void setBoDef(BoDefPo boDef) {
		this.boDef = boDef;
		// The definition's code must not be null. With a different code, the bare data moves under
		// the new code; for example, {item:{qty:1}} with code item becomes {order:{qty:1}}.
		if (boDef == null || boDef.getCode().equals(code))
			return;
		Object bare = code == null ? null : data.opt(code);
		code = boDef.getCode();
		data = new JSONObject();
		data.element(code, bare == null ? new JSONObject() : bare);
	}

	/** 设置数据：裸数据，或已包成 {defCode: 数据} 的数据（无业务对象时取包装的编码） */
	public void setData(String json) {
		Object bare = StringUtil.isNotBlank(json) ? JSONSerializer.toJSON(json) : new JSONObject();
		// A single key holding an object or array is taken as the wrapper when it equals code or
		// code is unset. For example, {order:{customer:'ACME'}} gives code order and bare data
		// {customer:'ACME'}, while with code item the same text is stored whole.
		if (bare instanceof JSONObject && ((JSONObject) bare).size() == 1) {
			String key = (String) ((JSONObject) bare).keys().next();
			Object value = ((JSONObject) bare).get(key);
			if ((value instanceof JSONObject || value instanceof JSONArray) && (code == null || code.equals(key))) {
				code = key;
				bare = value;
			}
		}
		data = new JSONObject();
		data.element(code, bare);
	}

	/** 裸数据的 JSON 文本 */
	public String getData() {
		// Returns null when no code is set yet or nothing is stored under it.
		Object bare = code == null ? null : data.opt(code);
		return bare == null ? null : bare.toString();
	}

	/** 取路径上的值，没有时为 null */
	public Object get(String path) {
		Object cur = data;
		// Each segment descends one object level. Reaching a non-object yields null, so
		// get("order.item.qty") over an item array returns null.
		for (String key : path.split("\\.")) {
			if (!(cur instanceof JSONObject))
				return null;
			cur = ((JSONObject) cur).opt(key);
		}
		return cur instanceof JSONNull ? null : cur;
	}

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	/** 设置路径上的值，缺少的对象一并建立 */
	public void set(String path, Object value) {
		String[] keys = path.split("\\.");
		JSONObject cur = data;
		for (int i = 0; i < keys.length - 1; i++) {
			// A missing step, or one that is not an object, is replaced by {}. For example,
			// set("order.item.x", 1) over an item array overwrites the array.
			if (!(cur.opt(keys[i]) instanceof JSONObject))
				cur.element(keys[i], new JSONObject());
			// The child is read back after storing because later steps must modify the stored
			// object, not the instance that was passed in.
			cur = cur.getJSONObject(keys[i]);
		}
		cur.element(keys[keys.length - 1], value);
	}

	/** {defCode: 裸数据}，即模型自身的数据（非副本） */
	@SuppressWarnings("unchecked")
	public Map<String, Object> instData2Map() {
		// Writes through this map change the model, including ids that genSqlMap adds to the rows.
		return data;
	}

	/** 按路径（如 order.item.detail）取子业务对象定义 */
	public BoDefPo getSubBoDefByPath(String path) {
		String[] keys = path.split("\\.");
		// The first segment must equal the root definition's code. Each later segment is matched
		// against the current subDefList, where the last match wins, and any miss returns null;
		// for example, order.item gives the item definition.
		BoDefPo def = boDef != null && boDef.getCode().equals(keys[0]) ? boDef : null;
		for (int i = 1; i < keys.length && def != null; i++) {
			BoDefPo parent = def;
			def = null;
			for (BoDefPo sub : parent.getSubDefList()) {
				if (keys[i].equals(sub.getCode()))
					def = sub;
			}
		}
		return def;
	}

	/** 将各模型的裸数据作为数组设置到路径上 */
	public void setDataObjects(String path, List<DataObjectModel> models) {
		JSONArray array = new JSONArray();
		for (DataObjectModel model : models) {
			// Elements keep list order, and the array replaces whatever was stored at path.
			array.add(model.getData());
		}
		set(path, array);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public BoDefPo getBoDef() {
		return boDef;
	}

	public String getSaveType() {
		return saveType;
	}

	public void setSaveType(String saveType) {
		this.saveType = saveType;
	}

	public String getFormOptions() {
		return formOptions;
	}

	public void setFormOptions(String formOptions) {
		this.formOptions = formOptions;
	}

	public String getAttrName() {
		return attrName;
	}

	public void setAttrName(String attrName) {
		this.attrName = attrName;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getCurUserId() {
		return curUserId;
	}

	public void setCurUserId(String curUserId) {
		this.curUserId = curUserId;
	}

	public String getOptIp() {
		return optIp;
	}

	public void setOptIp(String optIp) {
		this.optIp = optIp;
	}

	public String getDataStatus() {
		return dataStatus;
	}

	public void setDataStatus(String dataStatus) {
		this.dataStatus = dataStatus;
	}

	public boolean isControlTransferEnabled() {
		return controlTransferEnabled;
	}

	public void setControlTransferEnabled(boolean controlTransferEnabled) {
		this.controlTransferEnabled = controlTransferEnabled;
	}
}
