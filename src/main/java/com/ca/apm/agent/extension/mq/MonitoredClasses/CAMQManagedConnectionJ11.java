/*
 * Resolves host and queue manager names from a managed connection object that is itself the
 * invocation target. The host comes from a helper that reads the connection's "hostname" property.
 * The queue manager name comes from the "qmgrName" field, with a fallback to the connection
 * details when that field is null or blank. On any exception the method returns "UnknownHost" or
 * "UnknownQueueManager" after logging a warning.
 */
package com.ca.apm.agent.extension.mq.MonitoredClasses;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueManagerUtils;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;

public class CAMQManagedConnectionJ11 extends PlaceHolder {

	private static IModuleFeedbackChannel	logger	= MQPPLog.getLogger();

	public CAMQManagedConnectionJ11() {
		super();
	}

	public String getHostName(InvocationData invocationdata) {
		Object mqObject = invocationdata.getInvocationObject();
		String hostName = "UnknownHost";
		try {
			// Unlike the session getters, no field hop is needed here because the invocation
			// target is the connection.
			hostName = CAMQUtils.getPropertyMQManagedConnection(mqObject, "hostname");
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), "CAMQManagedConnectionJ11:getHostName:Exception: " + e.getMessage());
			logger.debug(e);
		}
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "CAMQManagedConnectionJ11:getHostName:Host Name: " + hostName);
		}
		return hostName;
	}

	public String getQueueManagerName(InvocationData invocationdata) {
		Object mqObject = invocationdata.getInvocationObject();
		String qmName = "UnknownQueueManager";
		try {
			qmName = (String) ReflectionUtils.getFieldValueOfObject(mqObject.getClass(), mqObject, "qmgrName");
			// fall back to the connection details when the field holds no name
			if ((qmName == null) || ((qmName = qmName.trim()).length() == 0)) {
				qmName = CAQueueManagerUtils.getQueueManagerDetailFromMQManConnJ11(mqObject);
			}
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), "CAMQManagedConnectionJ11:getQueueManagerName:Exception: " + e.getMessage());
			logger.debug(e);
		}
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "CAMQManagedConnectionJ11:getQueueManagerName:Queue Manager Name: "
					+ qmName);
		}
		return qmName;
	}
}
