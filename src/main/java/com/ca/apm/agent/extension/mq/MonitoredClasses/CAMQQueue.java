/*
 * Resolves naming values for a queue invocation. Host and queue manager names come from the queue
 * manager object in the target's "mgr" field. The queue name comes from the "name" field two class
 * levels up, and the destination type from a "destinationType" field one level up. Names of
 * dynamic queues are collapsed into the single label "Dynamic Queues" by the queue helper. Each
 * getter returns an "Unknown..." default when a lookup throws and logs the exception as a warning.
 */
package com.ca.apm.agent.extension.mq.MonitoredClasses;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueManagerUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueUtils;
import com.ca.apm.agent.extension.mq.utils.QueueVO;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;

public class CAMQQueue extends PlaceHolder {

	private static IModuleFeedbackChannel	logger	= MQPPLog.getLogger();

	public CAMQQueue() {
		super();
	}

	public String getHostName(InvocationData invocationdata) {
		Object mqObject = invocationdata.getInvocationObject();
		String hostName = "UnknownHost";
		try {
			Object mqQueueManagerObject = null;
			mqQueueManagerObject = ReflectionUtils.getFieldValueOfObject(mqObject.getClass(), mqObject, "mgr");

			hostName = (String) CAMQUtils.getPropertyMQQueueManager(mqQueueManagerObject, "hostname");
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), "CAMQQueue:getHostName:Exception: " + e.getMessage());
			logger.debug(e);
		}

		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "CAMQQueue:getHostName:Host Name: " + hostName);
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
			logger.warn(MQPPLog.getModule(), "CAMQQueue:getQueueManagerName:Exception: " + e.getMessage());
		}

		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "CAMQQueue:getQueueManagerName:Queue Manager name: " + qmName);
		}
		return qmName;
	}

	public String getQueueName(InvocationData invocationdata) {
		Object mqObject = invocationdata.getInvocationObject();
		String queueName = "UnknownQueue";
		try {
			Class<?> mqClass = null;

			// The null guard means a missing target leaves both class variables null, so the
			// method returns "UnknownQueue" without any reflection.
			if (mqObject != null) {
				mqClass = mqObject.getClass().getSuperclass();
			}

			if (mqClass != null) {
				// Two levels above the runtime class must exist. When the class has only one
				// parent, the default name is returned unchanged.
				Class<?> mqSuperClass = mqClass.getSuperclass();
				if (mqSuperClass != null) {
					// the queue name lives in the MQManagedObject base class
					if (mqSuperClass.getCanonicalName().equals("com.ibm.mq.MQManagedObject")) {
						queueName = (String) ReflectionUtils.getFieldValueOfObject(mqObject.getClass().getSuperclass().getSuperclass(), mqObject,
								"name");
					}
					// The dynamic check runs on whatever name is held, including the
					// "UnknownQueue" default when the base class did not match. A null field value
					// skips the check, and null is returned.
					if ((queueName != null) && (CAQueueUtils.isDynamicQueue(mqObject, queueName))) {
						queueName = "Dynamic Queues";
					}
				}
			}

		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), "CAMQQueue:getQueueName:Exception: " + e.getMessage());
			logger.debug(e);
		}
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "CAMQQueue:getQueueName:Queue Name: " + queueName);
		}
		return queueName;
	}

	public String getDestinationType(InvocationData invocationdata) {
		Object mqObject = invocationdata.getInvocationObject();
		String destinationType = "UnknownDestination";
		try {
			// The field value is unboxed to int, so a null value throws NullPointerException,
			// which is caught and yields "UnknownDestination".
			int type = (Integer) ReflectionUtils.getFieldValueOfObject(mqObject.getClass().getSuperclass(), mqObject, "destinationType");
			// Only the predefined-queue and topic constants are mapped; any other number leaves
			// "UnknownDestination".
			if (type == QueueVO.QUEUETYPE_PREDEFINED) {
				destinationType = "Queues";
			} else if (type == QueueVO.TOPIC_DEF_TYPE) {
				destinationType = "Topics";
			}
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), "CAMQQueue:getDestinationType:Exception: " + e.getMessage());
			logger.debug(e);
		}

		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "CAMQQueue:getDestinationType:Destination Type: " + destinationType);
		}
		return destinationType;
	}
}
