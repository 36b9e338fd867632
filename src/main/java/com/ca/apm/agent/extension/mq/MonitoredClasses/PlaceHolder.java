/*
 * Gives default answers for the four MQ lookups, which subclasses such as CAMQTopic override with
 * reads of their own. Only getHostName does any work here: it reads the static hostname of
 * com.ibm.mq.MQEnvironment through handles held by MQClassLoaderUtil, normalises it and stores it
 * in defaultHostName. Because the result is written into that instance field, a later call that
 * skips or fails the read returns whatever an earlier call stored.
 */
package com.ca.apm.agent.extension.mq.MonitoredClasses;

import com.ca.apm.agent.extension.mq.constants.MQClassConstants;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.MQClassLoaderUtil;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.util.feedback.IModuleFeedbackChannel;

import java.net.InetAddress;

public abstract class PlaceHolder implements MQClassConstants {
	
	/**
	 * These are public, non-final instance fields, so subclasses and callers can change them, and
	 * getHostName overwrites defaultHostName on each read that reaches its branches.
	 */
	public String defaultQMName = "UnknownQueueManager";
	public String defaultQueueName = "UnknownQueue";
	public String defaultHostName = "UnknownHost";
	public String defaultDestinationObjectType="UnknownDestination";
	
   private static IModuleFeedbackChannel logger = MQPPLog.getLogger();

   public String getHostName(InvocationData invocationdata) {
   		try{
   			if(MQClassLoaderUtil.CLS_MQEnvironment != null)
   			{
   				// The field is static, so get is passed null in place of an instance.
   				defaultHostName = (String) MQClassLoaderUtil.fMQEnvironment_hostname.get(null);

   				if(logger.isDebugEnabled(MQPPLog.getModule()))
   		            logger.debug(MQPPLog.getModule(), "PlaceHolder:gethostname:MQEnvironment hostname: " + defaultHostName);

   				// The trimmed value is assigned inside the condition, so the later branches see it
   				// trimmed; a null or blank value becomes "UnknownHost".
   				if(defaultHostName == null || (defaultHostName = defaultHostName.trim()).length() == 0) {
   					if(logger.isDebugEnabled(MQPPLog.getModule()))
   			            logger.debug(MQPPLog.getModule(), "Object: " + invocationdata.getInvocationObject().getClass().getName() + " missing host information");
   					defaultHostName = "UnknownHost";
   				} else if(defaultHostName.equals("localhost") || defaultHostName.equals("127.0.0.1")){
   					if(logger.isDebugEnabled(MQPPLog.getModule()))
   			            logger.debug(MQPPLog.getModule(), "PlaceHolder:getHostName:hostname LOCALHOST getting localhost name");
   					InetAddress addr = InetAddress.getLocalHost();
   					defaultHostName = addr.getHostName().trim().toLowerCase();
   				} else
   					defaultHostName = defaultHostName.trim().toLowerCase();
   			}else{
   				// When MQEnvironment could not be loaded, defaultHostName is left unchanged, which
   				// is "UnknownHost" on a fresh instance.
   				if(logger.isDebugEnabled(MQPPLog.getModule()))
   		            logger.debug(MQPPLog.getModule(), "PlaceHolder:getHostName:Failed to load com.ibm.mq.MQEnvironment");
   			}

   		}catch(Exception e){
   			// If getLocalHost throws, defaultHostName still holds the trimmed loopback value, and
   			// that value is what gets returned.
   			logger.error(MQPPLog.getModule(), "PlaceHolder:getHostName:Exception: " + e.getMessage());
   			logger.debug(e);
   		}

   		return defaultHostName;
    }
	
	public String getQueueManagerName(InvocationData invocationdata) {
		return defaultQMName;
	}
	
	public String getQueueName(InvocationData invocationdata) {
		return defaultQueueName;
	}
	
	public String getDestinationType(InvocationData invocationdata)
	{
		return defaultDestinationObjectType;
	}
	
}
