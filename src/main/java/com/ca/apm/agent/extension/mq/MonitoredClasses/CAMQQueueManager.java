/*
 * Resolves naming values when the queue manager itself is the invocation target, so host and queue
 * manager name are read directly from it. Queue name and destination type come instead from the
 * intercepted call's arguments. They are chosen by argument count and by the type of the first
 * argument, so a name is found whether or not a leading integer precedes it. Dynamic queue names
 * are collapsed into "Dynamic Queues". Each getter falls back to an "Unknown..." default when
 * anything throws.
 */
package com.ca.apm.agent.extension.mq.MonitoredClasses;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueManagerUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueUtils;
import com.ca.apm.agent.extension.mq.utils.QueueVO;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.util.feedback.IModuleFeedbackChannel;

public class CAMQQueueManager extends PlaceHolder {

	private static IModuleFeedbackChannel	logger	= MQPPLog.getLogger();

	public CAMQQueueManager() {
		super();
	}

	public String getHostName(InvocationData invocationdata) {
		Object mqObject = invocationdata.getInvocationObject();
		String hostName = "UnknownHost";
		try {
			// no need to get QueueManager Object ,since object itself is Queue Manager
			hostName = (String) CAMQUtils.getPropertyMQQueueManager(mqObject, "hostname");
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), "CAMQQueueManager:getHostName:Exception: " + e.getMessage());
			logger.debug(e);
		}

		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "CAMQQueueManager:getHostName:Host Name: " + hostName);
		}

		return hostName;
	}

	public String getQueueManagerName(InvocationData invocationdata) {
		Object mqObject = invocationdata.getInvocationObject();
		String qmName = "UnknownQueueManager";
		try {
			qmName = CAQueueManagerUtils.getQMName(mqObject);
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), "CAMQQueueManager:getQueueManagerName:Exception: " + e.getMessage());
			logger.debug(e);
		}
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "CAMQQueueManager:getQueueManagerName:Queue Manager Name: " + qmName);
		}

		return qmName;
	}

	public String getQueueName(InvocationData invocationdata) {
		Object mqObject = invocationdata.getInvocationObject();
		String queueName = "UnknownQueue";
		try {
			// With five or fewer arguments, a String first argument is the name, while an Integer
			// first argument moves the name to index 1. With more than five arguments, index 1 is
			// used. For example, a three-argument call (Integer, "APP.Q", options) yields "APP.Q".
			if (invocationdata.getInvocationParameterCount() <= 5) {
				// A null first argument throws NullPointerException on getClass(), which is caught
				// and leaves "UnknownQueue". A first argument of any other type also leaves the
				// default.
				if (invocationdata.getInvocationParameterAsObject(0).getClass().getName().equals("java.lang.String")) {
					queueName = (String) invocationdata.getInvocationParameterAsObject(0);
				} else if (invocationdata.getInvocationParameterAsObject(0).getClass().getName().equals("java.lang.Integer")) {
					queueName = (String) invocationdata.getInvocationParameterAsObject(1);
				}
			} else if (invocationdata.getInvocationParameterCount() > 5) {
				queueName = (String) invocationdata.getInvocationParameterAsObject(1);
			}
			// Null or blank names skip the dynamic check and are returned as they are.
			if (queueName != null && queueName.trim().length() != 0) {
				if (CAQueueUtils.isDynamicQueue(mqObject, queueName)) {
					queueName = "Dynamic Queues";
				}
			}
		} catch (Exception e) {
				logger.warn(MQPPLog.getModule(), "CAMQQueueManager:getQueueManagerName:Exception: " + e.getMessage());
				logger.debug(e);
		}
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "CAMQQueueManager:getQueueName:Queue Name: " + queueName);
		}
		return queueName;
	}

	public String getDestinationType(InvocationData invocationdata) {
		Integer destType = 0;
		String destinationType = "UnknownDestination";
		try {
			// Two arguments always mean a queue. With zero or one argument the result stays
			// "UnknownDestination".
			if (invocationdata.getInvocationParameterCount() == 2) {
				destinationType = "Queues";
			} else if (invocationdata.getInvocationParameterCount() >= 3) {
				// With three or more arguments, an Integer first argument is read as a destination
				// type code, and a non-Integer first argument is treated as a queue. An Integer
				// matching neither constant leaves "UnknownDestination".
				if (invocationdata.getInvocationParameterAsObject(0).getClass().getName().equals("java.lang.Integer")) {
					destType = (Integer) invocationdata.getInvocationParameterAsObject(0);
					if (destType == QueueVO.QUEUETYPE_PREDEFINED) {
						destinationType = "Queues";
					} else if (destType == QueueVO.TOPIC_DEF_TYPE) {
						destinationType = "Topics";
					}
				} else {
					destinationType = "Queues";
				}
			}
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), "CAMQQueueManager:getQueueManagerName:Exception: " + e.getMessage());
			logger.debug(e);
		}
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.info(MQPPLog.getModule(), "CAMQQueueManager:getDestinationType:Destination Type: " + destinationType);
		}

		return destinationType;
	}

}
