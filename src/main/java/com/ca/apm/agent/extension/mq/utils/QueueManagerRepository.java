package com.ca.apm.agent.extension.mq.utils;

/**
 * QueueVOs of queues named on a queue manager call, such as MQQueueManager.put. They are the
 * same QueueVOs that QueueRepository keeps for the queue objects.
 */
public final class QueueManagerRepository {

	public static QueueVO getQueueVO(Object mqQueueManager, String queueName) {
		return QueueRepository.lookup(mqQueueManager, mqQueueManager, queueName);
	}
}
