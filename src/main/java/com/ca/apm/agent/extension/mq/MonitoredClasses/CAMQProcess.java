/*
 * Resolves host and queue manager names for a process-definition invocation. Both go through the
 * queue manager object stored in the "parentQmgr" field, which is read from the target's
 * superclass rather than its own class. The host name comes from the queue manager's "hostname"
 * property and the queue manager name from the shared name helper. Failures leave the "Unknown..."
 * defaults in place and are logged as warnings.
 */
package com.ca.apm.agent.extension.mq.MonitoredClasses;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueManagerUtils;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;

public class CAMQProcess extends PlaceHolder{
	
	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();

	public CAMQProcess() {
		super();
	}

	public String getHostName(InvocationData invocationdata) {
		Object mqObject = invocationdata.getInvocationObject();
		String hostName = "UnknownHost";
		try {
			// The field is sought on the direct superclass of the runtime class, not on the
			// runtime class itself.
			Object mqQueueManagerObject = ReflectionUtils.getFieldValueOfObject(mqObject.getClass().getSuperclass(), mqObject, "parentQmgr");
			hostName = (String) CAMQUtils.getPropertyMQQueueManager(mqQueueManagerObject, "hostname");
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), "CAMQProcess:getHostName:Exception: " + e.getMessage());
			logger.debug(e);
		}
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "CAMQProcess:getHostName:Host Name: " + hostName);
		}
		return hostName;
	}

	public String getQueueManagerName(InvocationData invocationdata) {
		Object mqObject = invocationdata.getInvocationObject();
		String qmName = "UnknownQueueManager";
		try {
			// Repeats the "parentQmgr" lookup from getHostName rather than caching it, so each
			// call reads the current field value.
			Object mqQueueManagerObject = ReflectionUtils.getFieldValueOfObject(mqObject.getClass().getSuperclass(), mqObject, "parentQmgr");
			qmName = CAQueueManagerUtils.getQMName(mqQueueManagerObject);
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), "CAMQProcess:getQueueManagerName:Exception: " + e.getMessage());
			logger.debug(e);
		}
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "CAMQProcess:getQueueManagerName:Queue Manager Name: " + qmName);
		}
		return qmName;
	}
}
