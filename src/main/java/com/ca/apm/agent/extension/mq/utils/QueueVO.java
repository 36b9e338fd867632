package com.ca.apm.agent.extension.mq.utils;

/**
 * What is known of one queue or topic: its queue manager and name, its type and definition type,
 * for an alias the base queue's name, type and definition type, whether it is dynamic, and the
 * CCSID of the last message put to it. Types that could not be read are -1.
 */
public class QueueVO {

	/**
	 * MQ object type MQOT_Q, as MQDestination's destinationType and the type argument of
	 * MQQueueManager.put give it.
	 */
	public static final int QUEUETYPE_PREDEFINED = 1;
	/**
	 * MQ object type MQOT_TOPIC; also the queue type given to a topic.
	 */
	public static final int TOPIC_DEF_TYPE = 8;

	private final String qmName;
	private final String queueName;
	int queueType = -1;
	int queueDefinitionType = -1;
	String baseQueueName;
	int baseQueueType = -1;
	int baseQueueDefinitionType = -1;
	boolean dynamic = false;
	private int mqMessgeCcsidValue = 0;

	QueueVO(String qmName, String queueName) {
		this.qmName = qmName;
		this.queueName = queueName;
	}

	public String getQmName() {
		return qmName;
	}

	public String getQueueName() {
		return queueName;
	}

	public int getQueueType() {
		return queueType;
	}

	public int getQueueDefinitionType() {
		return queueDefinitionType;
	}

	public String getBaseQueueName() {
		return baseQueueName;
	}

	public int getBaseQueueType() {
		return baseQueueType;
	}

	public int getBaseQueueDefinitionType() {
		return baseQueueDefinitionType;
	}

	public boolean isDynamic() {
		return dynamic;
	}

	public int getMqMessgeCcsidValue() {
		return mqMessgeCcsidValue;
	}

	public void setMqMessgeCcsidValue(int mqMessgeCcsidValue) {
		this.mqMessgeCcsidValue = mqMessgeCcsidValue;
	}

	public String toString() {
		return qmName + "|" + queueName + " type " + queueType + " definition type " + queueDefinitionType;
	}
}
