/*
 * Produces increasing numeric string ids that are unique within one JVM run.
 */
package com.lc.ibps.base.framework.id;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 唯一 id：从启动时刻（微秒级）起递增
 */
public class UniqueIdUtil {
	/**
	 * Example: a start at 5 ms seeds 5000, so the first id is "5001".
	 */
	private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() * 1000);

	public static String getId() {
		return String.valueOf(SEQ.incrementAndGet());
	}
}
