/*
 * Does nothing when a traced call starts; when it finishes, reads the call's target object and
 * return value and records queue or topic details for later use. It only acts when the target's
 * class name is exactly com.ibm.mq.MQQueueManager and the return value is not null. A returned
 * MQTopic goes to CAMQUtils.populateConsumerOrProducerDetails with the queue manager. A returned
 * MQQueue goes there with the call's first argument. Any other result is handed to
 * QueueRepository.addQueueVO, but only when a fourth argument exists and is not blank.
 */
package com.ca.apm.agent.extension.mq.tracer;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.QueueRepository;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.stat.IDataAccumulator;
import com.wily.introscope.agent.trace.ASingleMetricTracerFactory;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;
import com.wily.util.properties.AttributeListing;

/**
 * QueueVO tracer: caches details of queues and topics returned by the connecting Queue Manager
 */
public class QueueVOCacheTracer extends ASingleMetricTracerFactory {

	private IModuleFeedbackChannel logger =MQPPLog.getLogger();
	public static final Module kModule = MQPPLog.getModule();

	public QueueVOCacheTracer(IAgent agent, AttributeListing parameters, ProbeIdentification probe, Object sampleTracedObject) 
	{
		super(agent, parameters, probe, sampleTracedObject);
	}

	/**
	 * accessIdentifier is unused in this derived class.
	 */
	@Override
	protected IDataAccumulator createDataAccumulator(String accessIdentifier) {
		// No accumulator is built, so this tracer records no metric of its own; all of its work
		// happens in ITracer_finishTrace.
		return null;
	}

	/**
	 * Left empty because the return value that drives the caching only exists once the call has
	 * completed.
	 */
	@Override
	public void ITracer_startTrace(int tracerIndex, InvocationData invData) {}

	/**
	 * for instrumentation of queuevocaching (queueVO) 
	 */

	@Override
	public void ITracer_finishTrace(int tracerIndex, InvocationData invData) {		
		try {	
			Object invObj = invData.getInvocationObject();			
			String invObjName = invObj.getClass().getName();
			Object foundObj = invData.getInvocationReturnValueAsObject();
			if(logger.isDebugEnabled(MQPPLog.getModule())) {
				logger.debug(kModule,"Invocation object class name: " + invObjName);				
			}
			// With no return value there is nothing to cache, so the method stops after logging.
			if(foundObj == null) {
				if(logger.isDebugEnabled(MQPPLog.getModule())) {
					logger.debug(kModule, "Invocation Return value is null: " + invObjName);
				}
				return;
			}
			// Classes are matched by exact name string, so a subclass of MQQueueManager or of
			// MQTopic/MQQueue does not match any branch.
			if(invObjName.equals("com.ibm.mq.MQQueueManager")) {
				if(foundObj.getClass().getName().equals("com.ibm.mq.MQTopic")) {
					CAMQUtils.populateConsumerOrProducerDetails(foundObj, invData.getInvocationObject());
				}
				else if(foundObj.getClass().getName().equals("com.ibm.mq.MQQueue")) {
					// For a queue, the call's first argument is passed as the second argument in
					// place of the queue manager object.
					CAMQUtils.populateConsumerOrProducerDetails(foundObj, invData.getInvocationParameterAsObject(0));
				}
				else if(invData.getInvocationParameterCount() > 3) {
					//Parameter 3 contains the dynamic queue name
					Object dynamicQueueObj = invData.getInvocationParameterAsObject(3);
					// A null name, or one that is empty after trimming, such as "  ", stores
					// nothing.
					if(dynamicQueueObj == null || dynamicQueueObj.toString().trim().length() == 0)
					{
						return;
					}
					if(logger.isDebugEnabled(MQPPLog.getModule())) {
						logger.debug(kModule, "Storing information for dynamic in QueueVO");
					}
					// The whole invocation data is passed, so QueueRepository reads the arguments
					// itself.
					QueueRepository.addQueueVO(invData, true);				
				}
			}
		}catch(Exception e) {
			// Every exception is logged and swallowed, so a failure here is never thrown back into
			// the traced MQ call.
			logger.error(kModule, e.getMessage(), e);
		}
	}
}
