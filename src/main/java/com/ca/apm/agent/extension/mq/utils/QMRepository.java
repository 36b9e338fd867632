package com.ca.apm.agent.extension.mq.utils;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the name of each queue manager object, looked up once through CAQueueManagerUtils.
 */
public final class QMRepository {

	private static final Map<Object, QMVO> qmVOs = new WeakHashMap<Object, QMVO>();

	/**
	 * Never null. A name that could not be read is not kept, so the next call asks again.
	 */
	public static synchronized QMVO getQMVO(Object mqQueueManager) {
		QMVO qmVO = qmVOs.get(mqQueueManager);
		if (qmVO == null) {
			qmVO = new QMVO(CAQueueManagerUtils.getQMName(mqQueueManager));
			if (qmVO.getQMName() != null && qmVO.getQMName().length() != 0) {
				qmVOs.put(mqQueueManager, qmVO);
			}
		}
		return qmVO;
	}
}
