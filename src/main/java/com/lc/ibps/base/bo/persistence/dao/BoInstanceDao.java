/*
 * Maps BoInstancePo records to IBPS_BO_INSTANCE, persisting defId, data and createTime, and serves
 * as the BoInstanceQueryDao query DAO.
 */
package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.framework.persistence.dao.BaseJdbcDao;

import org.springframework.stereotype.Repository;

/**
 * 业务数据实例表 IBPS_BO_INSTANCE 的读写
 */
@Repository
public class BoInstanceDao extends BaseJdbcDao<BoInstancePo> implements BoInstanceQueryDao {
	public BoInstanceDao() {
		super("IBPS_BO_INSTANCE", BoInstancePo.class, "defId", "data", "createTime");
	}
}
