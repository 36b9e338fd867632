package com.ca.apm.agent.extension.mq.utils;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerUtil;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.util.feedback.IModuleFeedbackChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps one QueueVO per queue, under its queue manager name and queue name, so that a put and a
 * later get through other handles of the same queue share it. A queue that cannot be opened for
 * inquire gets no QueueVO and is tried again on the next lookup.
 */
public final class QueueRepository {

	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();

	/**
	 * Queue manager name to the QueueVOs of its queues by name. Its size is the number of queue
	 * managers seen.
	 */
	public static Map<String, Map<String, QueueVO>> queueVOsMap = new ConcurrentHashMap<String, Map<String, QueueVO>>();

	/**
	 * For an MQQueue, MQDestination or MQTopic object. A null name means the object's own name.
	 */
	public static QueueVO getQueueVO(Object mqQueue, String queueName) {
		if (mqQueue == null) {
			return null;
		}
		if (queueName == null) {
			queueName = MQTransactionTracerUtil.getQueueName(mqQueue);
		}
		return lookup(mqQueue, MQTransactionTracerUtil.getQueueManager(mqQueue), queueName);
	}

	/**
	 * For a JMS object: connects to its queue manager with the connection properties given, and
	 * disconnects after.
	 */
	public static QueueVO getQueueVO(Object jmsObject, String queueName, Map<Object, Object> props) {
		Object mqQueueManager = CAQueueManagerUtils.getQueueManagerObject(jmsObject, props, queueName);
		try {
			return lookup(mqQueueManager, mqQueueManager, queueName);
		} finally {
			CAQueueManagerUtils.disconnectQueueManager(mqQueueManager);
		}
	}

	/**
	 * Caches the queue that the invocation returned, marked dynamic when isDynamic is set.
	 */
	public static void addQueueVO(InvocationData invocationData, boolean isDynamic) {
		QueueVO queueVO = getQueueVO(invocationData.getInvocationReturnValueAsObject(), null);
		if (queueVO != null && isDynamic) {
			queueVO.dynamic = true;
		}
	}

	/**
	 * The handle is the queue object itself, or the queue manager the queue is named on.
	 */
	static QueueVO lookup(Object handle, Object mqQueueManager, String queueName) {
		if (handle == null || mqQueueManager == null || queueName == null || queueName.trim().length() == 0) {
			return null;
		}
		queueName = queueName.trim();
		String qmName = MQTransactionTracerUtil.getQMName(mqQueueManager);
		Map<String, QueueVO> queueVOs = queueVOsMap.get(qmName);
		if (queueVOs == null) {
			queueVOsMap.putIfAbsent(qmName, new ConcurrentHashMap<String, QueueVO>());
			queueVOs = queueVOsMap.get(qmName);
		}
		QueueVO queueVO = queueVOs.get(queueName);
		if (queueVO == null) {
			queueVO = createQueueVO(handle, mqQueueManager, qmName, queueName);
			if (queueVO != null) {
				queueVOs.put(queueName, queueVO);
			}
		}
		return queueVO;
	}

	private static QueueVO createQueueVO(Object handle, Object mqQueueManager, String qmName, String queueName) {
		QueueVO queueVO = new QueueVO(qmName, queueName);
		if (handle.getClass().getName().equals("com.ibm.mq.MQTopic")) {
			queueVO.queueType = QueueVO.TOPIC_DEF_TYPE;
			return queueVO;
		}
		// A queue already open for inquire answers itself; otherwise a handle is opened for it.
		int openOptions = CAQueueUtils.getQueueOpenOptions(handle);
		boolean openForInquire = handle != mqQueueManager && openOptions != -1 && (openOptions & CAQueueUtils.QUEUE_INQUIRE) != 0;
		Object inquireQueue = openForInquire ? handle : MQTransactionTracerUtil.createQueObjWithInquireOption(handle, queueName);
		if (inquireQueue == null) {
			return null;
		}
		try {
			queueVO.queueType = CAQueueUtils.getQueueType(inquireQueue);
			queueVO.queueDefinitionType = CAQueueUtils.getQueueDefinitionType(inquireQueue);
			// 3 = alias queue
			if (queueVO.queueType == 3) {
				queueVO.baseQueueName = CAQueueUtils.getBaseQueueName(inquireQueue);
				Object baseQueue = MQTransactionTracerUtil.createQueObjWithInquireOption(mqQueueManager, queueVO.baseQueueName);
				queueVO.baseQueueType = CAQueueUtils.getQueueType(baseQueue);
				queueVO.baseQueueDefinitionType = CAQueueUtils.getQueueDefinitionType(baseQueue);
				MQTransactionTracerUtil.closeQueue(baseQueue);
			}
		} finally {
			if (!openForInquire) {
				MQTransactionTracerUtil.closeQueue(inquireQueue);
			}
		}
		queueVO.dynamic = queueVO.queueDefinitionType == CAQueueUtils.QUEUE_PERMANENT_DYNAMIC
				|| queueVO.queueDefinitionType == CAQueueUtils.QUEUE_TEMPORARY_DYNAMIC;
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "QueueRepository:createQueueVO: " + queueVO);
		}
		return queueVO;
	}
}
