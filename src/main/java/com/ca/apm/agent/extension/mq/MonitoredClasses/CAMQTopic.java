/*
 * Supplies the queue-manager host, queue-manager name, destination type and queue name for an
 * instrumented MQ topic call, overriding each default in PlaceHolder. It gets them by reading the
 * invoked object through reflection. Host and queue-manager name both start from
 * CAMQUtils.getDestinationInfoFromSession on the invocation object. Destination type and queue
 * name read fields declared on the object's superclasses. Each method starts from an "Unknown..."
 * value and keeps it when a step inside its try block throws, logging the message at warn and the
 * details at debug.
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

public class CAMQTopic extends PlaceHolder{

	/**
	 * One static logger is shared by all instances, and every message is tagged with
	 * MQPPLog.getModule().
	 */
	private static IModuleFeedbackChannel logger   = MQPPLog.getLogger();
	
	@Override
	public String getHostName(InvocationData invocationdata)
	{
		Object mqObject = invocationdata.getInvocationObject();
		String hostName = "UnknownHost";

		try
		{
			Object mqQueueManagerObject = null;

			// The host comes from the queue-manager object reached through the session, not from
			// PlaceHolder's MQEnvironment lookup, which this override does not call.
			mqQueueManagerObject = CAMQUtils.getDestinationInfoFromSession(mqObject);

			// A null result from the session lookup gives "UnknownHost" instead of a
			// NullPointerException.
			hostName = mqQueueManagerObject != null ? CAMQUtils.getPropertyMQQueueManager(mqQueueManagerObject, "hostname") : "UnknownHost";

		}catch(Exception e){
			logger.warn(MQPPLog.getModule(), "CAMQQueue:getHostName:Exception: " + e.getMessage());
			logger.debug(e);
		}

		if(logger.isDebugEnabled(MQPPLog.getModule()))
            logger.debug(MQPPLog.getModule(), "CAMQQueue:getHostName:Host Name: " + hostName);
		
		return hostName;
	}

	@Override
	public String getDestinationType(InvocationData invocationdata)
	{
		Object mqObject = invocationdata.getInvocationObject();
		String destinationType = "UnknownDestination";
		
		try
		{
			// destinationType is declared on the direct superclass, so the field is looked up
			// there; the cast unboxes to int, so a null value throws, is caught, and leaves
			// "UnknownDestination".
			int type = (Integer) ReflectionUtils.getFieldValueOfObject(mqObject.getClass().getSuperclass(), mqObject, "destinationType");
			
			// Only the two QueueVO codes are recognised: the predefined-queue code maps to
			// "Queues" and the topic-definition code to "Topics"; any other code keeps
			// "UnknownDestination".
			if(type == QueueVO.QUEUETYPE_PREDEFINED){
				
				destinationType = "Queues";
			}else if(type == QueueVO.TOPIC_DEF_TYPE){
				
				destinationType = "Topics";
			}
			
		}catch(Exception e){
			logger.warn(MQPPLog.getModule(), "CAMQTopic:getDestinationType:Exception: " + e.getMessage());
			logger.debug(e);
		}

		if(logger.isDebugEnabled(MQPPLog.getModule()))
            logger.info(MQPPLog.getModule(), "CAMQTopic:getDestinationType:Destination Type: " + destinationType);
		
		return destinationType;
	}

	@Override
	public String getQueueManagerName(InvocationData invocationdata)
	{
		Object mqObject = invocationdata.getInvocationObject();
		String qmName = "UnknownQueueManager";

		try
		{
			Object mqQueueManagerObject = null;

			mqQueueManagerObject = CAMQUtils.getDestinationInfoFromSession(mqObject);
			// A null session result gives "UnknownQueueManager"; otherwise CAQueueManagerUtils
			// extracts the name.
			qmName = mqQueueManagerObject != null ? CAQueueManagerUtils.getQMName(mqQueueManagerObject) : "UnknownQueueManager";
			//From QueueManager hierarchy we can retrieve queue manager name. 
		}catch(Exception e){
			logger.warn(MQPPLog.getModule(), "CAMQTopic:getQueueManagerName:Exception: " + e.getMessage());
			logger.debug(MQPPLog.getModule(), "CAMQTopic:getQueueManagerName:Exception: " , e);
		}

		if(logger.isDebugEnabled(MQPPLog.getModule())) 
			logger.debug(MQPPLog.getModule(), "CAMQTopic:getQueueManagerName:Queue Manager name: " + qmName);
		
		return qmName;
	}

	@Override
	public String getQueueName(InvocationData invocationdata)
	{
		Object mqObject = invocationdata.getInvocationObject();
		String queueName = "UnknownQueue";

		try
		{
			//For objects extending MQDestination, the name field is read from MQDestination's superclass.
			if(mqObject.getClass().getSuperclass().getCanonicalName().equals("com.ibm.mq.MQDestination")){
				// The name field sits two levels up, above MQDestination, hence the two
				// getSuperclass calls; when the direct superclass is anything else, the name stays
				// "UnknownQueue".
				queueName = (String) ReflectionUtils.getFieldValueOfObject(mqObject.getClass().getSuperclass().getSuperclass(), mqObject,  "name");
			}

			// The name, including the "UnknownQueue" default, is checked for a dynamic queue,
			// which is reported as "Dynamic Queues"; a null field value skips the check and is
			// returned as null.
			if(queueName != null && CAQueueUtils.isDynamicQueue(mqObject, queueName)){
				queueName = "Dynamic Queues";
			}
			
		}catch(Exception e){
			logger.warn(MQPPLog.getModule(), "CAMQTopic:getQueueName:Exception: " + e.getMessage());
			logger.debug(e);
		}

		if(logger.isDebugEnabled(MQPPLog.getModule()))
			logger.debug(MQPPLog.getModule(), "CAMQTopic:getQueueName:Queue Name: " + queueName);

		return queueName;
		
	}
}
