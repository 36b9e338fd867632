/*
 * Resolves host and queue manager names for a session whose "mqManCon" field is sought on the
 * superclass of the invocation target's runtime class. The host comes from the managed
 * connection's "hostname" property. The queue manager name comes from the connection's trimmed
 * "qmgrName" field, with a fallback to the connection detail helper when that is null or blank.
 * Failures keep "UnknownHost" or "UnknownQueueManager" and are logged as warnings.
 */
package com.ca.apm.agent.extension.mq.MonitoredClasses;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueManagerUtils;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;

public class CAMQSESSIONClient extends PlaceHolder{
    
    private static IModuleFeedbackChannel logger = MQPPLog.getLogger();

    public CAMQSESSIONClient() {
        super();
    }
    
    public String getHostName(InvocationData invocationdata){
        Object mqObject = invocationdata.getInvocationObject();
        String hostName = "UnknownHost";
        try{
            // The field is looked up one level above the runtime class, so this getter suits
            // targets whose direct superclass holds mqManCon.
            Object mqManConObject = ReflectionUtils.getFieldValueOfObject(mqObject.getClass().getSuperclass(),mqObject,"mqManCon");
            hostName =  (String) CAMQUtils.getPropertyMQManagedConnection(mqManConObject,"hostname");
            
        }catch(Exception e){
        	logger.warn(MQPPLog.getModule(),"CAMQSESSIONClient:getHostName:Exception: " + e.getMessage());
            logger.debug(e);
        }
        if(logger.isDebugEnabled(MQPPLog.getModule())){
        	logger.debug(MQPPLog.getModule(),"CAMQSESSIONClient:getHostName:Host Name: "+hostName);
        }
        
        return hostName;
    }

    public String getQueueManagerName(InvocationData invocationdata){
        Object mqObject = invocationdata.getInvocationObject();
        String qmName = "UnknownQueueManager";
		try {
            Object mqManConObject = ReflectionUtils.getFieldValueOfObject(mqObject.getClass().getSuperclass(), mqObject, "mqManCon");
            // A null connection leaves the non-blank "UnknownQueueManager" default in place, so
            // the helper fallback is not called.
            if(mqManConObject != null){             
                qmName = (String)ReflectionUtils.getFieldValueOfObject(mqManConObject.getClass(),mqManConObject,"qmgrName");
            }
			// Trimming in the condition returns names without padding, and a null or empty field
			// value makes the helper supply the name.
			if ((qmName == null) || ((qmName = qmName.trim()).length() == 0)) {
                qmName = CAQueueManagerUtils.getQueueManagerDetailFromMQManConnJ11(mqManConObject);
            }
            
        }catch(Exception e){
        	logger.warn(MQPPLog.getModule(),"CAMQSESSIONClient:getQueueManagerName:Exception: "+e.getMessage());
            logger.debug(e);
        }
        if(logger.isDebugEnabled(MQPPLog.getModule())){
        	logger.debug(MQPPLog.getModule(),"CAMQSESSIONClient:getQueueManagerName:Queue Manager Name: "+qmName);
        }
        
        return qmName;
    }
}
