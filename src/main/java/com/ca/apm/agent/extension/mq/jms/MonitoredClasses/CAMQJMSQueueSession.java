/*
 * Builds the host, queue manager and queue name for a monitored JMS queue session, which is the
 * invocation's target object. Host and queue manager are JMS properties read straight from the
 * target. The queue name comes from the session's listener destination when there is one, and
 * otherwise from the target's activation spec. Unlike the consumer resolvers, no "Queues|" prefix
 * is added here.
 */
package com.ca.apm.agent.extension.mq.jms.MonitoredClasses;

import com.ca.apm.agent.extension.mq.MonitoredClasses.PlaceHolder;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueUtils;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.util.feedback.IModuleFeedbackChannel;

public class CAMQJMSQueueSession extends PlaceHolder {
    // logger instance variable
	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();
	
	@Override
	public String getHostName(InvocationData invocationdata) {
		Object mqObject = invocationdata.getInvocationObject();
		// This default survives only if the first property read throws; a null or empty result
		// replaces it.
		String hostName = "UnknownHost";
		try {
			hostName = CAMQUtils.getJMSObjectProperty(mqObject, "XMSC_WMQ_HOST_NAME");
			if((hostName==null || hostName.equals(""))){
				// connection mode 0 means a bindings (local) connection
				if(CAMQUtils.getJMSObjectProperty(mqObject, "XMSC_WMQ_CONNECTION_MODE").equals("0")){
					hostName="localhost";
				}
			}
		} catch (Exception e) {
			// The exception text is logged at warn level and the full exception at debug level,
			// and the last assigned host is returned.
			logger.warn(MQPPLog.getModule(),"CAMQJMSQueueSession:getHostName:Exception:"+CAMQUtils.getExceptionMessage(e));
			logger.debug(e);
		}
		if(logger.isDebugEnabled(MQPPLog.getModule())){
			logger.debug(MQPPLog.getModule(), "CAMQJMSQueueSession:getHostName:Host Name: "+hostName);
		}
		return hostName;
	}

	@Override
	public String getQueueManagerName(InvocationData invocationdata) {
		Object mqObject = invocationdata.getInvocationObject();
		String qmName = "UnknownQueueManager";
		try {
			qmName = CAMQUtils.getJMSObjectProperty(mqObject, "XMSC_WMQ_QUEUE_MANAGER");
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQJMSQueueSession:getQueueManagerName:Exception: "+CAMQUtils.getExceptionMessage(e));
			logger.debug(e);
		}
		if(logger.isDebugEnabled(MQPPLog.getModule())){
			logger.debug(MQPPLog.getModule(), "CAMQJMSQueueSession:getQueueManagerName:Queue Manager Name: "+qmName);
		}
		return qmName;
	}

	@Override
	public String getQueueName(InvocationData invocationdata) {
		Object mqObject = invocationdata.getInvocationObject();
		String queueName = "UnknownQueue";		
		try {
			// A null result means no listener destination was found, and the activation spec is
			// then used instead.
			Object listenerDestination = CAMQUtils.getMQJMSListenerDestination(mqObject);
			if(listenerDestination !=null){
				Class<?> listenerDestinationClass = listenerDestination.getClass();
				String listenerDestinationClassName = listenerDestinationClass.getName();
				// Only the queue name is read here; a blank result is returned as it is, with no
				// fallback to a topic name.
				if(listenerDestinationClassName.equals("com.ibm.msg.client.jms.admin.JmsDestinationImpl") || listenerDestinationClassName.equals("com.ibm.mq.jms.MQDestination")){
					queueName = CAQueueUtils.getDestinationQueueName(listenerDestination);				
				} else if(listenerDestinationClassName.equals("com.ibm.mq.jms.MQQueue")){
					// Destinations of any other class leave the name at "UnknownQueue".
					queueName = CAQueueUtils.getJMSBaseQueueName(listenerDestination);
				} 
			} else { 
				queueName = CAQueueUtils.getActivationSpecDestinationQueueName(mqObject);
			}
			
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQJMSQueueSession:getQueueName:Exception: "+CAMQUtils.getExceptionMessage(e));
			logger.debug(e);
		}
		if(logger.isDebugEnabled(MQPPLog.getModule())){
			logger.debug(MQPPLog.getModule(), "CAMQJMSQueueSession:getQueueName:Queue Name: "+queueName);
		}
		return queueName;
	}

}
