/*
 * Base for domain objects that wrap a single entity (data) or a list (datas) and write them
 * through the subclass's Dao. create and update use data and the batch methods use datas, so the
 * matching setter must be called first. Cache access and configuration lookups go through injected
 * and static helpers.
 */
package com.lc.ibps.base.framework.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import java.io.Serializable;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import net.oschina.j2cache.CacheChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 领域对象：持有一个或一批实体，经内部 Dao 写入
 */
public abstract class AbstractDomain<PK extends Serializable, P> {
	private P data;
	private List<P> datas;

	@Resource
	private CacheChannel cacheChannel;

	protected abstract void init();

	protected abstract IDao<PK, P> getInternalDao();

	protected abstract IQueryDao<PK, P> getInternalQueryDao();

	public abstract String getInternalCacheName();

	@PostConstruct
	public void initDomain() {
		// Runs the subclass's init after Spring has injected dependencies.
		init();
	}

	public P getData() {
		return data;
	}

	public void setData(P data) {
		this.data = data;
	}

	public void setDatas(List<P> datas) {
		this.datas = datas;
	}

	public void create() {
		getInternalDao().create(data);
	}

	public void update() {
		getInternalDao().update(data);
	}

	public void createBatch() {
		getInternalDao().createBatch(datas);
	}

	public void updateBatch() {
		getInternalDao().updateBatch(datas);
	}

	public void delete(PK id) {
		deleteInternal(id);
	}

	protected void deleteInternal(PK id) {
		getInternalDao().delete(id);
	}

	@SuppressWarnings("unchecked")
	public void deleteByIds(PK... ids) {
		// Each id goes through delete, so a subclass override of delete or deleteInternal applies
		// to every id; passing no ids deletes nothing.
		for (PK id : ids) {
			delete(id);
		}
	}

	/** 配置项 cache.open 打开缓存 */
	public boolean isCacheOpenning() {
		// Only a value equal to true, ignoring case, enables the cache; an unset or blank value
		// means false.
		return Boolean.parseBoolean(AppUtil.getProperty("cache.open", "false", true));
	}

	public CacheChannel getCache() {
		return cacheChannel;
	}

	public String getCacheName() {
		return getInternalCacheName();
	}

	public Logger getLogger() {
		return LoggerFactory.getLogger(getClass());
	}
}
