/*
 * Base for repositories. Subclasses supply the query Dao, the cache name, and factories that
 * create a domain object, either empty or wrapping a given entity. get delegates straight to the
 * Dao.
 */
package com.lc.ibps.base.framework.repository;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;

import java.io.Serializable;

import javax.annotation.Resource;

import net.oschina.j2cache.CacheChannel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 仓库：查询实体，创建领域对象
 */
public abstract class AbstractRepository<PK extends Serializable, P, D> {
	@Resource
	private CacheChannel cacheChannel;

	public abstract D newInstance();

	public abstract D newInstance(P po);

	protected abstract IQueryDao<PK, P> getQueryDao();

	public abstract String getInternalCacheName();

	public P get(PK id) {
		return getQueryDao().get(id);
	}

	/** 配置项 cache.open 打开缓存 */
	public boolean isCacheOpenning() {
		// Same switch as in domain objects: only cache.open set to true, in any letter case,
		// enables caching.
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
