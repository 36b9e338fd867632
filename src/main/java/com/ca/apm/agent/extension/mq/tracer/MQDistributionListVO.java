package com.ca.apm.agent.extension.mq.tracer;

/**
 * The queue manager of a distribution list and its name, cached per list.
 */
public class MQDistributionListVO {

	private Object queueManager;
	private String queueManagerName;

	public Object getQueueManager() {
		return queueManager;
	}

	public void setQueueManager(Object queueManager) {
		this.queueManager = queueManager;
	}

	public String getQueueManagerName() {
		return queueManagerName;
	}

	public void setQueueManagerName(String queueManagerName) {
		this.queueManagerName = queueManagerName;
	}
}
