/*
 * Builds the host, queue manager and destination for the WMQ consumer shadow objects that are the
 * invocation target, by reading their non-public fields through reflection. Only four exact class
 * names are recognised. For those, the jmsProps field supplies the host and queue manager through
 * getWMQObjectProperty, and the destination field supplies the destination. These fields are read
 * from the superclass, or two levels up for the anonymous class WMQSession$1. A WMQDestination is
 * then classified by its destType and isTemporary fields into a queue, topic or dynamic queue, and
 * given the matching prefix.
 */
package com.ca.apm.agent.extension.mq.jms.MonitoredClasses;

import com.ca.apm.agent.extension.mq.MonitoredClasses.PlaceHolder;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueUtils;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.util.ReflectionUtils;

import java.lang.reflect.Field;

public class CAMQJMSWMQConsumerShadow extends PlaceHolder {
	/**
	 * Both of these fields start null, and the superclass climb below runs only while the matching
	 * one is still null.
	 */
	private static Field fWMQConsumerShadow_destination = null;
	private static Field fWMQConsumerShadow_jmsProps = null;
	
	@Override
	public String getHostName(InvocationData invocationdata) {
		Object wmqConsumerShadowObject = invocationdata.getInvocationObject();
		Class<?> wmqConsumerShadowClass = wmqConsumerShadowObject.getClass();
		String wmqConsumerShadowClassName = wmqConsumerShadowClass.getName();
		String hostName = "UnknownHost";
		try {
			Object jmsPropsObject = null;
			// For any other target class the properties object stays null, and that null is what
			// the property read below receives.
			if(wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQConsumerShadow") || wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQSyncConsumerShadow") || wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQAsyncConsumerShadow") || wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQSession$1")){
				// the field is declared in the superclass; the anonymous session listener is one level deeper
				if(fWMQConsumerShadow_jmsProps == null){
					wmqConsumerShadowClass = wmqConsumerShadowClass.getSuperclass();
					if(wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQSession$1"))
					{
						wmqConsumerShadowClass = wmqConsumerShadowClass.getSuperclass();
					}
				}
				jmsPropsObject = ReflectionUtils.getFieldValueOfObject(wmqConsumerShadowClass, wmqConsumerShadowObject, "jmsProps");				
			}
			// If anything throws, the host is logged and returned as "UnknownHost".
			hostName = CAMQUtils.getWMQObjectProperty(jmsPropsObject, "XMSC_WMQ_HOST_NAME");	
		} catch (Exception e) {
			MQPPLog.getLogger().warn(MQPPLog.getModule(),"CAMQJMSWMQConsumerShadow:getHostName:Exception: "+CAMQUtils.getExceptionMessage(e));
			MQPPLog.getLogger().debug(e);
		}
		if(MQPPLog.getLogger().isDebugEnabled(MQPPLog.getModule())){
			MQPPLog.getLogger().debug(MQPPLog.getModule(), "CAMQJMSWMQConsumerShadow:getHostName:Host Name: "+hostName);
		}
		return hostName;
	}

	@Override
	public String getQueueManagerName(InvocationData invocationdata) {
		Object wmqConsumerShadowObject = invocationdata.getInvocationObject();
		Class<?> wmqConsumerShadowClass = wmqConsumerShadowObject.getClass();
		String wmqConsumerShadowClassName = wmqConsumerShadowClass.getName();
		String qmName = "UnknownQueueManager";
		try {
			Object wmqDestinationObject = null;
			if(wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQConsumerShadow") || wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQSyncConsumerShadow") || wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQAsyncConsumerShadow") || wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQSession$1")){
				// This is the same class check and superclass climb as in getHostName, gated on
				// the same field.
				if(fWMQConsumerShadow_jmsProps == null){
					wmqConsumerShadowClass = wmqConsumerShadowClass.getSuperclass();
					if(wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQSession$1"))
					{
						wmqConsumerShadowClass = wmqConsumerShadowClass.getSuperclass();
					}
				}
				// The jmsProps value is held in wmqDestinationObject and used for the queue
				// manager read below.
				wmqDestinationObject = ReflectionUtils.getFieldValueOfObject(wmqConsumerShadowClass, wmqConsumerShadowObject, "jmsProps");
				
			}
			qmName = CAMQUtils.getWMQObjectProperty(wmqDestinationObject, "XMSC_WMQ_QUEUE_MANAGER");		
		} catch (Exception e) {
			MQPPLog.getLogger().warn(MQPPLog.getModule(),"CAMQJMSWMQConsumerShadow:getQueueManagerName:Exception: "+CAMQUtils.getExceptionMessage(e));
			MQPPLog.getLogger().debug(e);
		}
		if(MQPPLog.getLogger().isDebugEnabled(MQPPLog.getModule())){
			MQPPLog.getLogger().debug(MQPPLog.getModule(), "CAMQJMSWMQConsumerShadow:getQueueManagerName:Queue Manager Name: "+qmName);
		}
		return qmName;
	}

	@Override
	public String getQueueName(InvocationData invocationdata) {
		boolean isQueue = true;
		boolean isTempQueue = false;
		Object wmqConsumerShadowObject= invocationdata.getInvocationObject();
		String queueName = "UnknownQueue";
		// A null target skips all of the lookups, so plain "UnknownQueue" is returned without a
		// prefix.
		if(wmqConsumerShadowObject != null){
			Class<?> wmqConsumerShadowClass = wmqConsumerShadowObject.getClass();
			String wmqConsumerShadowClassName=wmqConsumerShadowClass.getName();
			// The class name is passed to debug without the isDebugEnabled guard used elsewhere.
			MQPPLog.getLogger().debug(MQPPLog.getModule(),"CAMQJMSWMQConsumerShadow:getQueueName:"+"mqFacadeListnerClass "+wmqConsumerShadowClassName);
			try {
				Object wmqDestination = null;
				if(wmqConsumerShadowClassName != null && (wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQConsumerShadow") || wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQSyncConsumerShadow") || wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQAsyncConsumerShadow") || wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQSession$1"))){
					// This climb is gated on the destination field rather than on the jmsProps
					// field that the other two methods check.
					if(fWMQConsumerShadow_destination == null){
						wmqConsumerShadowClass = wmqConsumerShadowClass.getSuperclass();
						if(wmqConsumerShadowClassName.equals("com.ibm.msg.client.wmq.internal.WMQSession$1"))
						{
							wmqConsumerShadowClass = wmqConsumerShadowClass.getSuperclass();
						}
					}
					wmqDestination = ReflectionUtils.getFieldValueOfObject(wmqConsumerShadowClass, wmqConsumerShadowObject, "destination");					
					
				}
				if(wmqDestination !=null){
					Class<?> wmqDestinationClass = wmqDestination.getClass();
					String wmqDestinationClassName = wmqDestinationClass.getName();
					// Only this exact class is inspected; any other destination keeps the defaults
					// and gives "Queues|UnknownQueue".
					if(wmqDestinationClassName.equals("com.ibm.msg.client.wmq.common.internal.WMQDestination")){
						queueName = CAQueueUtils.getWMQDestinationName(wmqDestination);
						// The Integer is unboxed, so a null field value throws; that exception is
						// caught below and skips the prefixing.
						int destType = (Integer)ReflectionUtils.getFieldValueOfObject(wmqDestinationClass, wmqDestination, "destType");
						// destType 1 is a queue, anything else a topic
						isQueue = destType == 1;
						isTempQueue = (Boolean)ReflectionUtils.getFieldValueOfObject(wmqDestinationClass, wmqDestination, "isTemporary");
					}				
				}
				
				// Worked cases: destType 1 with isTemporary true gives "Queues|Dynamic Queues";
				// destType 1 with a name of ORDERS gives "Queues|ORDERS"; destType 2 with a name
				// of prices gives "Topics|prices".
				if (isQueue && isTempQueue) {
					queueName = "Queues|Dynamic Queues";
				} else if (isQueue) {
					queueName = "Queues|" + queueName;
				}else{
					queueName = "Topics|" + queueName;
				}
			} catch (Exception e) {
				// Any exception leaves queueName as it was before prefixing, so the value returned
				// has no "Queues|" or "Topics|" part.
				MQPPLog.getLogger().warn(MQPPLog.getModule(),"CAMQJMSWMQConsumerShadow:getQueueName:Exception: "+CAMQUtils.getExceptionMessage(e));
				MQPPLog.getLogger().debug(e);
			} 
		}
		if(MQPPLog.getLogger().isDebugEnabled(MQPPLog.getModule())){
			MQPPLog.getLogger().debug(MQPPLog.getModule(), "CAMQJMSWMQConsumerShadow:getQueueName:Queue Name: "+queueName);
		}
		return queueName;
	}

}
