/*
 * Hooks an MQ get call. Before the call it may rewrite the get-message options. After the call it
 * clears a marked feedback value on the received message and, unless the queue reports reason code
 * 2033, records the message and correlation IDs so this trace can be linked to the sending side.
 * The accumulator, repository and start/end metric hooks of the base factory do nothing or return
 * null, so only the two ITracer callbacks do any work. Parameter 0 of the traced call is read as
 * the message and parameter 1 as the get options.
 */
package com.ca.apm.agent.extension.mq.tracer.hc2;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerConstants;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerUtil;
import com.ca.apm.agent.extension.mq.tracer.TraceProperties;
import com.ca.apm.agent.extension.mq.utils.CAQueueUtils;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.stat.IDataAccumulator;
import com.wily.introscope.agent.trace.IStackElement;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.cas.IRepository;
import com.wily.introscope.agent.trace.cas.ISharedMetricHolder;
import com.wily.introscope.agent.trace.hc2.ASingleMetricTracerFactory;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;
import com.wily.util.properties.AttributeListing;

public class MQGetTransactionTracer extends ASingleMetricTracerFactory implements MQTransactionTracerConstants {

    private IModuleFeedbackChannel logger = MQPPLog.getLogger();

    /**
     * Module tag used to filter this tracer's debug and warning output; it is created here, while
     * the put tracer takes its module from the logger class.
     */
    public static final Module kModule = new Module("MQGetTransactionTracer");

    /***
     * 
     * @param agent
     *            the agent.
     * @param parameters
     *            the parameter to this tracer.
     * @param probe
     *            the probe identification.
     * @param sampleTracedObject
     *            the sample object being traced.
     */
    public MQGetTransactionTracer(IAgent agent, AttributeListing parameters, ProbeIdentification probe,

    Object sampleTracedObject) {
        super(agent, parameters, probe, sampleTracedObject);
    }

    @Override
    protected IDataAccumulator createDataAccumulator(String arg1) {
        // Returns null because this tracer keeps no metric accumulator of its own.
        return null;
    }

    @Override
    protected void doOnEndTrace(int arg0, IStackElement arg1, ISingleMetricHolder arg2) {

    }

    @Override
    protected void doOnStartTrace(int arg0, IStackElement arg1, ISingleMetricHolder arg2) {

    }

    @Override
    public void ITracer_startTrace(int tracerParameter, InvocationData invData) {
        if (logger.isDebugEnabled(kModule)) {
            logger.debug(kModule, "Inside ITracer_startTrace");
        }

        Object queueObject = invData.getInvocationObject();
        Object mqGetMessageOptions = invData.getInvocationParameterAsObject(1);

        // Options are rewritten only when the reset-code-page property is exactly TRUE;
        // Boolean.TRUE.equals also treats a null flag as off.
        if (Boolean.TRUE.equals(TraceProperties.isMqResetCodePageFlag())) {
            CAQueueUtils.updateMQGetOptions(queueObject, mqGetMessageOptions);
        }
    }

    @Override
    public void ITracer_finishTrace(int tracerParameter, InvocationData invData) {
        if (logger.isDebugEnabled(kModule)) {
            logger.debug(kModule, "Inside ITracer_finishTrace");
        }
        try {
            Object mqMessage = invData.getInvocationParameterAsObject(0);

            // Remove the activity bit coz this is get call
            if (TraceProperties.shouldTraceMQSYSVIEW()) {
                int feedback = MQTransactionTracerUtil.getMQMessageFeedback(mqMessage);
                // Either marker value, such as the 99990001 the put tracer writes, is reset to 0
                // so the application never sees it; any other feedback value is left unchanged.
                if (feedback == 99990001 || feedback == 99990000) {
                    MQTransactionTracerUtil.setMQMessageFeedback(mqMessage, 0);
                }
            }

            Object object = invData.getInvocationObject();
            String queueName = MQTransactionTracerUtil.getQueueName(object);
            // With reason code 2033 there are no IDs of a received message to link, so correlation
            // is skipped and only the queue name lookup above has run.
            if (MQTransactionTracerUtil.getMQReasonCode(object) != 2033) {// 2033
                                                                          // NO
                                                                          // MSG
                                                                          // AVAIL
                String messageID = MQTransactionTracerUtil.getMQMessageID(mqMessage);
                String correlationID = MQTransactionTracerUtil.getMQCorrelationID(mqMessage);
                // The queue name becomes the destination of the custom correlation parameter, and
                // addToCorrelation then ties this trace to the IDs read just above.
                MQTransactionTracerUtil.addCustomMQCorrelationParameter(mqMessage, invData, queueName);
                MQTransactionTracerUtil.addToCorrelation(getAgent(), messageID, correlationID, invData);
            }
        }
        catch (Exception e) {
            // Any failure while reading or changing the message is logged as a warning and
            // swallowed, so the traced get call still completes.
            logger.warn(kModule, e.getMessage(), e);
        }
    }

    @Override
    protected IRepository getRepository(InvocationData arg0, ISharedMetricHolder arg1) {
        return null;
    }
}
