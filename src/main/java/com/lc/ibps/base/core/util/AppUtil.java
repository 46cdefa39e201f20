/*
 * Gives static code access to the Spring context. Spring calls setApplicationContext when it
 * creates this component, and stores the context in a static field that getBean, getContext and
 * getProperty read. Calls made before that see a null context and throw NullPointerException.
 */
package com.lc.ibps.base.core.util;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.PropertySource;
import org.springframework.stereotype.Component;

/**
 * 持有 Spring 上下文，取 bean 与配置项（app.properties）
 */
@Component
@PropertySource("classpath:app.properties")
public class AppUtil implements ApplicationContextAware {
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		context = applicationContext;
	}

	public static ApplicationContext getContext() {
		return context;
	}

	public static <T> T getBean(Class<T> clazz) {
		return context.getBean(clazz);
	}

	/**
	 * @param emptyAsDefault 为 true 时空白值也取默认值
	 */
	public static String getProperty(String key, String defaultValue, boolean emptyAsDefault) {
		String value = context.getEnvironment().getProperty(key);
		// Unset keys yield the default, and so do blank values when emptyAsDefault is true; any
		// other value is trimmed, so " on " returns "on".
		if (value == null || (emptyAsDefault && StringUtils.isBlank(value))) {
			return defaultValue;
		}
		return value.trim();
	}
}
