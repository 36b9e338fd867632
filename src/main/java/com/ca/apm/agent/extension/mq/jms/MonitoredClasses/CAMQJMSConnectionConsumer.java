/*
 * Builds the host, queue manager and destination names for a monitored JMS connection consumer,
 * which is the invocation's target object. Host and queue manager are read as JMS properties
 * straight from that target. The destination is reached by reflection: first the target's
 * delegateConConsumer field, then that delegate's destination field. It is then sorted by its
 * concrete class name into a queue, topic or temporary queue, and given a "Queues|" or "Topics|"
 * prefix. Each method catches and logs its own exceptions and returns whatever value it last
 * assigned.
 */
package com.ca.apm.agent.extension.mq.jms.MonitoredClasses;

import com.ca.apm.agent.extension.mq.MonitoredClasses.PlaceHolder;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.tracer.TraceProperties;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueUtils;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;

public class CAMQJMSConnectionConsumer extends PlaceHolder {
 // logger instance variable
	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();
	
	@Override
	public String getHostName(InvocationData invocationdata) {
		Object mqObject = invocationdata.getInvocationObject();
		// This default survives only if the first property read throws; a null or empty result
		// from that read replaces it.
		String hostName = "UnknownHost";
		try {
			hostName = CAMQUtils.getJMSObjectProperty(mqObject, "XMSC_WMQ_HOST_NAME");
			// A null or empty host starts the bindings check; for any other connection mode the
			// null or empty value is returned as it is.
			if((hostName==null || hostName.equals(""))){
				// connection mode 0 means a bindings (local) connection
				if(CAMQUtils.getJMSObjectProperty(mqObject, "XMSC_WMQ_CONNECTION_MODE").equals("0")){
					hostName="localhost";
				}
			}
			
		} catch (Exception e) {
			// The exception text is logged at warn level and the full exception at debug level.
			logger.warn(MQPPLog.getModule(),"CAMQJMSConnectionConsumer:getHostName:Exception: "+CAMQUtils.getExceptionMessage(e));
			logger.debug(e);
		}
		if(logger.isDebugEnabled(MQPPLog.getModule())){
			logger.debug(MQPPLog.getModule(), "CAMQJMSConnectionConsumer:getHostName:Host Name: "+hostName);
		}
		return hostName;
	}

	@Override
	public String getQueueManagerName(InvocationData invocationdata) {
		Object mqObject = invocationdata.getInvocationObject();
		String qmName = "UnknownQueueManager";
		try {
			// If the read throws, "UnknownQueueManager" is returned.
			qmName = CAMQUtils.getJMSObjectProperty(mqObject, "XMSC_WMQ_QUEUE_MANAGER");
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQJMSConnectionConsumer:getQueueManagerName:Exception: "+CAMQUtils.getExceptionMessage(e));
			logger.debug(e);
		}
		if(logger.isDebugEnabled(MQPPLog.getModule())){
			logger.debug(MQPPLog.getModule(), "CAMQJMSConnectionConsumer:getQueueManagerName:Queue Manager Name: "+qmName);
		}
		return qmName;
	}

	@Override
	public String getQueueName(InvocationData invocationdata) {
		// The defaults stand for a non-temporary queue, so a missing destination, or one of an
		// unrecognised class, gives "Queues|UnknownQueue".
		boolean isQueue = true;
		boolean isTempQueue = false;
		Object mqObject = invocationdata.getInvocationObject();
		String queueName = "UnknownQueue";
		try {
			// Only a delegate of class JmsConnectionConsumerImpl is searched for its destination
			// field; any other delegate leaves the destination null.
			Object jmsConnectionConsumerObject = ReflectionUtils.getFieldValueOfObject(mqObject.getClass(), mqObject, "delegateConConsumer");
			Object jmsDestinationObject = null;
			if(jmsConnectionConsumerObject!=null && jmsConnectionConsumerObject.getClass().getName().equals("com.ibm.msg.client.jms.internal.JmsConnectionConsumerImpl")){
				jmsDestinationObject = ReflectionUtils.getFieldValueOfObject(jmsConnectionConsumerObject.getClass(), jmsConnectionConsumerObject, "destination");
			}
			if(jmsDestinationObject!=null){
				Class<?> jmsDestinationClass = jmsDestinationObject.getClass();
				String jmsDestinationClassName = jmsDestinationClass.getName();
				// For a generic destination the queue name is tried first, and a name that is
				// blank after trimming marks it as a topic, whose name is read instead.
				if(jmsDestinationClassName.equals("com.ibm.msg.client.jms.admin.JmsDestinationImpl") || jmsDestinationClassName.equals("com.ibm.mq.jms.MQDestination")){
					queueName = CAQueueUtils.getDestinationQueueName(jmsDestinationObject);
					if(queueName==null || queueName.trim().length() == 0){
						isQueue = false;
						queueName = CAQueueUtils.getDestinationTopicName(jmsDestinationObject);
					}  else {
						isQueue = true;
					}				
				} else if(jmsDestinationClassName.equals("com.ibm.mq.jms.MQQueue")){
					queueName = CAQueueUtils.getJMSBaseQueueName(jmsDestinationObject);
				} else if(jmsDestinationClassName.equals("com.ibm.mq.jms.MQTopic")){
					isQueue = false;
					queueName = CAQueueUtils.getJMSBaseTopicName(jmsDestinationObject);
				} else if(jmsDestinationClassName.equals("com.ibm.mq.jms.MQTemporaryQueue") || jmsDestinationClassName.equals("com.ibm.msg.client.jms.internal.JmsTemporaryQueueImpl")){
					// A temporary queue's own name is never read, because every temporary queue is
					// reported under the same "Dynamic Queues" entry.
					isTempQueue = true;
				} else if(jmsDestinationClassName.equals("com.ibm.mq.jms.MQTemporaryTopic") || jmsDestinationClassName.equals("com.ibm.msg.client.jms.internal.JmsTemporaryTopicImpl")){
					// A temporary topic keeps the default name, so it is reported as
					// "Topics|UnknownQueue".
					isQueue = false;
				}
			}		
			
			// For example, an MQQueue with base name ORDERS gives "Queues|ORDERS", and an MQTopic
			// with base name prices gives "Topics|prices".
			if (isQueue && isTempQueue) {
				queueName = "Queues|Dynamic Queues";
			} else if (isQueue) {
				queueName = "Queues|" + queueName;
			}else{
				queueName = "Topics|" + queueName;
			}
			
		} catch(NullPointerException npe){
			// A NullPointerException is logged, without its stack, only when this trace flag is
			// set; like any exception, it skips the prefixing, so the name is returned without
			// "Queues|" or "Topics|".
			if(TraceProperties.mqQueueManagerConnection){
				logger.warn(MQPPLog.getModule(),"CAMQJMSConnectionConsumer:getQueueName:Exception: "+CAMQUtils.getExceptionMessage(npe));
			}
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(),"CAMQJMSConnectionConsumer:getQueueName:Exception: "+CAMQUtils.getExceptionMessage(e));
			logger.debug(e);
		}
		if(logger.isDebugEnabled(MQPPLog.getModule())){
			logger.debug(MQPPLog.getModule(), "CAMQJMSConnectionConsumer:getQueueName:Queue Name: "+queueName);
		}
		return queueName;
	}


}
