/*
 * Resolves naming values for a distribution-list invocation. Host name and queue manager name come
 * from the queue manager object held in the target's "mgr" field. Destination type and queue name
 * are fixed strings, so every list reports under "Queues" and "DistributionList". Each getter
 * starts from an "Unknown..." default and keeps it if reflection or a helper throws, logging the
 * exception as a warning with its stack at debug level. When debug logging is on, each getter also
 * logs the value it chose.
 */
package com.ca.apm.agent.extension.mq.MonitoredClasses;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueManagerUtils;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;

public class CAMQDistributionList extends PlaceHolder{

	/**
	 * Shared by all instances and set once by the static initializer when the class loads.
	 */
	private static IModuleFeedbackChannel	logger	= MQPPLog.getLogger();

	public CAMQDistributionList() {
		super();
	}

	public String getHostName(InvocationData invocationdata) {
		Object mqObject = invocationdata.getInvocationObject();
		String hostName = "UnknownHost";
		try {
			Object mqQueueManagerObject = null;
			// The field is looked up on the runtime class of the invocation target, so a null
			// target throws here and the default host is kept.
			mqQueueManagerObject = ReflectionUtils.getFieldValueOfObject(mqObject.getClass(), mqObject, "mgr");
			hostName = (String) CAMQUtils.getPropertyMQQueueManager(mqQueueManagerObject, "hostname");
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), "CAMQDistributionList:getHostName:Exception: " + e.getMessage());
			logger.debug(e);
		}
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "CAMQDistributionList:getHostName:Host Name: " + hostName);
		}

		return hostName;
	}

	public String getQueueManagerName(InvocationData invocationdata) {
		Object mqObject = invocationdata.getInvocationObject();
		String qmName = "UnknownQueueManager";
		try {
			Object mqQueueManagerObject = null;
			mqQueueManagerObject = ReflectionUtils.getFieldValueOfObject(mqObject.getClass(), mqObject, "mgr");
			qmName = CAQueueManagerUtils.getQMName(mqQueueManagerObject);
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), "CAMQDistributionList:getQueueManagerName:Exception: " + e.getMessage());
			logger.debug(e);
		}
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "CAMQDistributionList:getQueueManagerName:Queue Manager Name: " + qmName);
		}
		return qmName;
	}

	public String getDestinationType(InvocationData invocationdata) {
		// A distribution list is always reported as a queue destination, whatever the invocation
		// carries.
		String destinationType = "Queues";
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger
					.debug(MQPPLog.getModule(), "CAMQDistributionList:getDestinationType:Destination Type: "
							+ destinationType);
		}
		return destinationType;
	}

	public String getQueueName(InvocationData invocationdata) {
		// Every distribution-list invocation yields this same queue name, so individual lists are
		// not told apart.
		String queueName = "DistributionList";
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "CAMQDistributionList:getQueueName:Queue Name: " + queueName);
		}
		return queueName;
	}
}
