package com.lc.ibps.base.bo.persistence.dao;

import com.lc.ibps.base.bo.persistence.entity.BoInstancePo;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

/**
 * 业务数据实例的查询
 */
public interface BoInstanceQueryDao extends IQueryDao<String, BoInstancePo> {
}
