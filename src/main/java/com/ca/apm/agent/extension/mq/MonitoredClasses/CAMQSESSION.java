/*
 * Resolves host and queue manager names for a session by following its "mqManCon" field, read from
 * the session's own runtime class, to the managed connection. The host comes from the connection's
 * "hostname" property. The queue manager name is the connection's "qmgrName" field, trimmed, with
 * a fallback to the connection detail helper when that field is null or blank. Exceptions leave
 * the "Unknown..." defaults and are logged as warnings.
 */
package com.ca.apm.agent.extension.mq.MonitoredClasses;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueManagerUtils;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;

public class CAMQSESSION extends PlaceHolder{
    
    private static IModuleFeedbackChannel logger = MQPPLog.getLogger();

    public CAMQSESSION() {
        super();
    }
    
    public String getHostName(InvocationData invocationdata){
        Object mqObject = invocationdata.getInvocationObject();
        String hostName = "UnknownHost";
        try{
            Object mqManConObject = null;
            // A null target throws on getClass(); the exception is caught below, so "UnknownHost"
            // is returned.
            mqManConObject = ReflectionUtils.getFieldValueOfObject(mqObject.getClass(),mqObject,"mqManCon");
            hostName =  (String) CAMQUtils.getPropertyMQManagedConnection(mqManConObject,"hostname");
            
        }catch(Exception e){
        	logger.warn(MQPPLog.getModule(),"CAMQSESSION:getHostName:Exception: " + e.getMessage());
            logger.debug(e);
        }
        if(logger.isDebugEnabled(MQPPLog.getModule())){
        	logger.debug(MQPPLog.getModule(),"CAMQSESSION:getHostName:Host Name: "+hostName);
        }
        
        return hostName;
    }

    public String getQueueManagerName(InvocationData invocationdata){
        Object mqObject = invocationdata.getInvocationObject();
        String qmName = "UnknownQueueManager";
        try{
            Object mqManConObject = null;
            mqManConObject = ReflectionUtils.getFieldValueOfObject(mqObject.getClass(), mqObject, "mqManCon");
            // When the connection field is null the name stays at its "UnknownQueueManager"
            // default, which is not blank, so the fallback below is skipped as well.
            if(mqManConObject != null){             
                qmName = (String)ReflectionUtils.getFieldValueOfObject(mqManConObject.getClass(),mqManConObject,"qmgrName");
            }
			// Trimming inside the test means a value like " QM1 " comes back as "QM1", and a null
			// or blank value makes the helper supply the name.
			if ((qmName == null) || ((qmName = qmName.trim()).length() == 0)) {
                qmName = CAQueueManagerUtils.getQueueManagerDetailFromMQManConnJ11(mqManConObject);
            }
            
        }catch(Exception e){
        	logger.warn(MQPPLog.getModule(),"CAMQSESSION:getQueueManagerName:Exception: "+e.getMessage());
            logger.debug(e);
        }
        if(logger.isDebugEnabled(MQPPLog.getModule())){
        	logger.debug(MQPPLog.getModule(),"CAMQSESSION:getQueueManagerName:Queue Manager Name: "+qmName);
        }
        
        return qmName;
    }
}
