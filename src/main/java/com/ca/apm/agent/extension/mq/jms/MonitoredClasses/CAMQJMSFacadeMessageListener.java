/*
 * Builds the host, queue manager, destination name and destination type for a message listener
 * call, working from the message passed as the first invocation argument rather than from the
 * target object. Host and queue manager are JMS properties of the session that CAMQUtils finds
 * behind that message. The name and type both come from the destination string that
 * MQTransactionTracerUtil reports for the message. Where no message or session is found, the
 * "Unknown" defaults are returned.
 */
package com.ca.apm.agent.extension.mq.jms.MonitoredClasses;

import com.ca.apm.agent.extension.mq.MonitoredClasses.PlaceHolder;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerUtil;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.util.feedback.IModuleFeedbackChannel;

public class CAMQJMSFacadeMessageListener extends PlaceHolder {

	// logger instance variable
	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();
	
	@Override
	public String getHostName(InvocationData invocationdata) {
		Object sessionObject = null;
		String hostName = "UnknownHost";
		try {
			// A null message leaves the session null, so the default host is returned.
			Object messageObject = invocationdata.getInvocationParameterAsObject(0);
			if(messageObject != null){
				sessionObject = CAMQUtils.getMessageSessionObject(messageObject);
			}			
			if(sessionObject != null){
				hostName = CAMQUtils.getJMSObjectProperty(sessionObject, "XMSC_WMQ_HOST_NAME");
			}
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQJMSFacadeMessageListener:getHostName:Exception: "+CAMQUtils.getExceptionMessage(e));
			logger.debug(e);
		}
		if(logger.isDebugEnabled(MQPPLog.getModule())){
			logger.debug(MQPPLog.getModule(), "CAMQJMSFacadeMessageListener:getHostName:Host Name: "+hostName);
		}
		return hostName;
	}

	@Override
	public String getQueueManagerName(InvocationData invocationdata) {
		Object sessionObject = null;
		String qmName = "UnknownQueueManager";
		try {
			Object messageObject = invocationdata.getInvocationParameterAsObject(0);
			if(messageObject != null){
				sessionObject = CAMQUtils.getMessageSessionObject(messageObject);
			}	
			if(sessionObject != null){
				// This follows the same message-to-session path as getHostName, but reads the
				// queue manager property instead.
				qmName = CAMQUtils.getJMSObjectProperty(sessionObject, "XMSC_WMQ_QUEUE_MANAGER");
			}			
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQJMSFacadeMessageListener:getQueueManagerName:Exception: "+CAMQUtils.getExceptionMessage(e));
			logger.debug(e);
		}
		if(logger.isDebugEnabled(MQPPLog.getModule())){
			logger.debug(MQPPLog.getModule(), "CAMQJMSFacadeMessageListener:getQueueManagerName:Queue Manager Name: "+qmName);
		}
		return qmName;
	}

	@Override
	public String getQueueName(InvocationData invocationdata) {
		String queueName = "UnknownQueue";
		
		try {
			Object messageObject = invocationdata.getInvocationParameterAsObject(0);			
			Object sessionObject = CAMQUtils.getMessageSessionObject(messageObject);
			// The session lookup only gates the name read: without a session the name stays
			// "UnknownQueue".
			if(sessionObject != null){
				queueName = MQTransactionTracerUtil.getDestinationQueueName(messageObject);
				// If no destination string is found, null is returned as the name.
				if(queueName != null)
				{	
					// Every "queue_//" prefix is stripped, so "queue_//ORDERS" becomes "ORDERS",
					// and "queue_//A,queue_//B" becomes "A,B", which the comma test then turns
					// into "DistributionList".
					queueName=queueName.replace("queue_//", "");
					// several destinations mean a distribution list
					if(queueName.contains(","))
						queueName="DistributionList";
				}					
			}				
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQJMSFacadeMessageListener:getQueueName:Exception: "+CAMQUtils.getExceptionMessage(e));
			logger.debug(e);
		}
		if(logger.isDebugEnabled(MQPPLog.getModule())){
			logger.debug(MQPPLog.getModule(), "CAMQJMSFacadeMessageListener:getQueueName:Queue Name: "+queueName);
		}
		return queueName;
	}

	
	@Override
	public String getDestinationType(InvocationData invocationdata){
		Object messageObject = invocationdata.getInvocationParameterAsObject(0);
		
		// This method has no try block of its own, so anything thrown by these calls reaches the
		// caller.
		String destinationName = MQTransactionTracerUtil.getDestinationQueueName(messageObject);
		String destinationType = "UnknownDestination";
		// This is a substring test on the raw destination string, and "queue" is checked first:
		// "queue_//ORDERS" gives "Queues", and a string with neither word gives
		// "UnknownDestination".
		if(destinationName !=null && destinationName.contains("queue")){
			destinationType="Queues";
		}else if(destinationName !=null && destinationName.contains("topic")){
			destinationType="Topics";
		}
		if(logger.isDebugEnabled(MQPPLog.getModule())){
			logger.debug(MQPPLog.getModule(), "CAMQJMSFacadeMessageListener:getDestinationType:Destination Type: "+destinationType);
		}
		return destinationType;
	
	}
	
}
