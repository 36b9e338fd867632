/*
 * Hooks an MQ put call made through a queue, distribution list, topic, destination or queue
 * manager object. Before the put, ITracer_startTrace finds the message among the call's
 * parameters, may mark its feedback field and resolves the target queue or queues. For each queue
 * that is not excluded, and when cross-process tracing is on, it sets the report bit and reply-to
 * queue if the resolved queue type is not 1. After the put, ITracer_finishTrace clears the mark
 * and records the message and correlation IDs for each included queue. When the put returned
 * reason code 0, it also puts a dummy message on type-1 queues.
 */
package com.ca.apm.agent.extension.mq.tracer.hc2;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerConstants;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerUtil;
import com.ca.apm.agent.extension.mq.tracer.TraceProperties;
import com.ca.apm.agent.extension.mq.utils.CAQueueUtils;
import com.ca.apm.agent.extension.mq.utils.QueueVO;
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

public class MQPutTransactionTracer extends ASingleMetricTracerFactory implements MQTransactionTracerConstants {

    private IModuleFeedbackChannel logger = MQPPLog.getLogger();

    /**
     * Shares the logger class's module, so this tracer's output is filtered together with the rest
     * of that logger.
     */
    public static final Module kModule = MQPPLog.getModule();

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
    public MQPutTransactionTracer(IAgent agent, AttributeListing parameters, ProbeIdentification probe,

    Object sampleTracedObject) {
        super(agent, parameters, probe, sampleTracedObject);
    }

    @Override
    protected IDataAccumulator createDataAccumulator(String arg1) {
        // Returns null because metrics are not gathered through an accumulator here.
        return null;
    }

    @Override
    protected void doOnEndTrace(int arg0, IStackElement arg1, ISingleMetricHolder arg2) {

    }

    @Override
    protected void doOnStartTrace(int arg0, IStackElement arg1, ISingleMetricHolder arg2) {

    }

    @Override
    public void ITracer_startTrace(int tracerParameter, InvocationData invocationData) {
        // The cross-process flag is read once per call, so the whole start trace sees one
        // consistent setting.
        boolean mqCrossProcessFlag = TraceProperties.shouldTraceMQCPT();

        try {
            // Gets MQ Queue Object.
            Object mqQueueObject = invocationData.getInvocationObject();
            QueueVO queueVO = null;
            Object mqMessage = null;

            // Gets MQ Queue Object Class Name.
            String mqQueueObjectClassName = mqQueueObject.getClass().getName();
            if (logger.isDebugEnabled(kModule)) {
                logger.debug(kModule, "Invocation object class name: " + mqQueueObjectClassName);
            }

            // Gets MQMessage.
            mqMessage = getMQMessageObject(invocationData);

            // The marker is written only when the message type is not 4 and the feedback is still
            // 0, so a feedback value the application set is never overwritten.
            if (TraceProperties.shouldTraceMQSYSVIEW()) {
                // Set activity bit to message object so that psuedo replies are
                // generated for every request
                int feedback = MQTransactionTracerUtil.getMQMessageFeedback(mqMessage);
                int messageType = MQTransactionTracerUtil.getMQMessageType(mqMessage);
                if (messageType != 4 && feedback == 0) {
                    MQTransactionTracerUtil.setMQMessageFeedback(mqMessage, 99990001);
                }
            }

            // queueName starts empty rather than null so the length check further down works when
            // no branch sets it.
            String queueName = "";
            String queueManagerName = null;
            // Dispatch is on the exact runtime class name, so subclasses of these classes match no
            // branch and only get the correlation parameter below.
            if (mqQueueObjectClassName.equals("com.ibm.mq.MQDistributionList")) {
                setReportBitForDistributionList(invocationData, mqMessage, mqCrossProcessFlag);
            }

            // if MQQueue and MQDestination
            else if (mqQueueObjectClassName.equals("com.ibm.mq.MQQueue")
                    || mqQueueObjectClassName.equals("com.ibm.mq.MQDestination")) {
                // Only the queue object is given, so getQueueVO works out the queue and queue
                // manager names from it; if it returns null, the exclusion check sees an empty
                // queue name and a null manager name.
                queueVO = MQTransactionTracerUtil.getQueueVO(mqQueueObject, null, null, null);
                if (queueVO != null) {
                    queueName = queueVO.getQueueName();
                    queueManagerName = queueVO.getQmName();
                }

                if (!MQTransactionTracerUtil.shouldExcludeQueue(queueManagerName, queueName)) {
                    if (mqCrossProcessFlag) {
                        queueStartTrace(queueVO, mqMessage);
                    }
                }
            }

            else if (mqQueueObjectClassName.equals("com.ibm.mq.MQQueueManager")) {
                queueManagerName = MQTransactionTracerUtil.getQMName(mqQueueObject);
                // With five or fewer parameters the queue name is parameter 0 when that is a
                // String, or parameter 1 when parameter 0 is an Integer of open options; any other
                // type leaves queueName empty.
                if (invocationData.getInvocationParameterCount() <= 5) {
                    // For this case MQqueueName is 1st input parameter
                    if ((invocationData.getInvocationParameterAsObject(0))
                            .getClass().getName().equals("java.lang.String")) {
                        queueName = (String) invocationData
                                .getInvocationParameterAsObject(0);
                    }
                    // Here, 1st input parameter is OPEN OPTION and
                    // 2nd Input parameter is MQ Queue name
                    else if ((invocationData.getInvocationParameterAsObject(0))
                            .getClass().getName().equals("java.lang.Integer")) {
                        queueName = (String) invocationData
                                .getInvocationParameterAsObject(1);
                    }

                }
                // For this case, MQQueueName is 2nd input parameter
                else if (invocationData.getInvocationParameterCount() > 5) {
                    queueName = (String) invocationData
                            .getInvocationParameterAsObject(1);
                }
                if (!MQTransactionTracerUtil.shouldExcludeQueue(queueManagerName, queueName)) {
                    // The value object is built from the queue manager and the parsed name, so it
                    // is created only for queues that are not excluded.
                    queueVO = MQTransactionTracerUtil.getQueueVO(null, mqQueueObject, queueName,
                            null);
                    if (mqCrossProcessFlag) {
                        queueStartTrace(queueVO, mqMessage);
                    }
                }

            }

            // Distribution lists are skipped here because setReportBitForDistributionList already
            // added their correlation parameter with the joined queue names.
            if (mqMessage != null && !mqQueueObjectClassName.equals("com.ibm.mq.MQDistributionList")) {
                String destQueueName = "";
                // Types 1 and 6 get the queue_// prefix and TOPIC_DEF_TYPE gets topic_//. For
                // example, queue ORDERS of type 1 gives queue_//ORDERS. Any other type, or a
                // missing value object or name, leaves the destination empty.
                if (queueVO != null && queueName != null && queueName.length() != 0) {
                    int destType = queueVO.getQueueType();
                    if (destType == 1 || destType == 6) {
                        destQueueName = "queue_//" + queueName;
                    } else if (destType == QueueVO.TOPIC_DEF_TYPE) {
                        destQueueName = "topic_//" + queueName;
                    }
                }
                MQTransactionTracerUtil.addCustomMQCorrelationParameter(mqMessage,
                        invocationData,
                        destQueueName);
            }
        }

        catch (Exception e) {

            // The exception is not passed to the logger, so only this fixed text shows that the
            // start trace was abandoned.
            logger.warn(kModule, "Failed to run MQputTransaction Tracer");

        }
    }

    /**
     * Before the put, for a distribution list: updates the put options taken from parameter 1,
     * then walks the list items. For each included item it adds the queue name to a comma list and
     * starts the per-queue trace. Finally it adds one correlation parameter naming all those
     * queues.
     */
    private void setReportBitForDistributionList(InvocationData invocationData, Object mqMessage,
            Boolean mqCrossProcessFlag) {
        QueueVO queueVO;
        Object mqPutMessageOptions = null;
        Object object = invocationData.getInvocationObject();
        String queueName = "";
        queueVO = null;
        mqPutMessageOptions = invocationData.getInvocationParameterAsObject(1);
        MQTransactionTracerUtil.updatePutMessageOptions(mqPutMessageOptions);

        String distListQueueNames = "";

        // Getting information like Distribution List
        // Queue manager etc,
        Object distributionListQM = MQTransactionTracerUtil.getDistributionListQueueManager(object);
        String distributionListQMName = MQTransactionTracerUtil
                .getDistributionListQueueManagerName(object);

        Object distributionListItems[] = MQTransactionTracerUtil.getDistributionListItems(object);

        // A null item array makes length throw; the exception reaches the caller's catch, so no
        // correlation parameter is added.
        for (int i = 0; i < distributionListItems.length; i++) {

            queueName = MQTransactionTracerUtil.getDistributionItemQueueName(object,
                    distributionListItems[i]);

            String queueManagerName = MQTransactionTracerUtil.getDistributionItemQueueManagerName(
                    object,
                    distributionListItems[i]);

            if (!MQTransactionTracerUtil.shouldExcludeQueue(queueManagerName, queueName)) {
                queueVO = MQTransactionTracerUtil.getDistributionListItemQueueVO(object,
                        distributionListItems[i], distributionListQM, distributionListQMName);
                if (queueVO != null) {
                    // Adding the queue names to distributionList
                    queueName = queueVO.getQueueName();
                    if (queueName != null && queueName.length() != 0) {
                        // Names are trimmed and each gets a trailing comma, so items named A and B
                        // build A,B, here.
                        distListQueueNames = distListQueueNames + queueName.trim().concat(",");
                    }
                    if (mqCrossProcessFlag) {
                        queueStartTrace(queueVO, mqMessage);
                    }
                }
                else {
                    // When an included item yields no value object, the report bit is set on the
                    // shared message once and the loop stops, since one message serves every item
                    // and a second call would change nothing more.
                    if (mqCrossProcessFlag) {
                        MQTransactionTracerUtil.setReportbitAndReplyToQueue(mqMessage);
                        break;
                    }
                }
            }
        }
        // Removing last "," from distribution list
        distListQueueNames = (distListQueueNames != null) && (distListQueueNames.length() != 0)
                ? distListQueueNames.substring(0, distListQueueNames.length() - 1)

                : distListQueueNames;

        // The string is never null here, so the result is always prefixed, for example
        // queue_//A,B, or just queue_// when no item added a name.
        String destQueueName = distListQueueNames != null ? ("queue_//" + distListQueueNames)

                : distListQueueNames;
        MQTransactionTracerUtil.addCustomMQCorrelationParameter(mqMessage, invocationData,
                destQueueName);
    }

    /**
     * Decides at put start whether the message needs the report bit. A type-3 queue is judged by
     * its base queue. Then SYSTEM.ADMIN.ACTIVITY.QUEUE and definition types 2 and 3 are skipped,
     * type 1 is left for queueFinishTrace to send a dummy message, and every other type gets the
     * report bit and reply-to queue set.
     */
    private void queueStartTrace(QueueVO queueVO, Object mqMessage) {
        try {
            if (queueVO != null) {
                int qType = queueVO.getQueueType();
                // The -1 default keeps the definition check below from matching unless the queue
                // is type 1 or the base-queue lookup supplies a value.
                int qDefinitionType = -1;
                if (qType == 1) {
                    qDefinitionType = queueVO.getQueueDefinitionType();
                }
                String qName = queueVO.getQueueName();
                // For type 3 the base queue's type, definition type and name replace the queue's
                // own, so all later checks apply to the base queue.
                if (qType == 3) {
                    // Getting Base Queue Definition
                    qType = queueVO.getBaseQueueType();
                    qDefinitionType = queueVO.getBaseQueueDefinitionType(); // - //
                                                                            // Get
                                                                            // Base
                                                                            // Queue
                                                                            // Definition
                    qName = queueVO.getBaseQueueName();
                }

                // If system admin queue that is now enforced for tracing. Enabling
                // this queue to trace will cause impact to MQ stability.
                if ("SYSTEM.ADMIN.ACTIVITY.QUEUE".equalsIgnoreCase(qName)) {
                    if (logger.isDebugEnabled(kModule)) {
                        logger.debug(kModule,
                                "Q is SYSTEM ADMIN ACTIVITY QUEUE, no MQ transaction trace");
                    }
                }

                else if (qDefinitionType == 2
                        || qDefinitionType == 3) {
                    // Do nothing
                    if (logger.isDebugEnabled(kModule)) {
                        logger.debug(kModule,
                                "Q Type is PERMANENT or TEMPORARY DYNAMIC, no MQ transaction trace");
                    }
                }

                else if (qType == 1) {
                    // do nothing
                    if (logger.isDebugEnabled(kModule)) {
                        logger.debug(kModule,
                                "Q Type is LOCAL or ALIAS BASE LOCAL, will send dummy message...");
                    }

                }

                else {
                    // set the report option
                    if (logger.isDebugEnabled(kModule)) {
                        logger.debug(kModule,
                                "Q Type is REMOTE or Other, will set the activity bit");
                    }
                    // This is the only place in the single-queue path that changes the message
                    // before the put.
                    MQTransactionTracerUtil.setReportbitAndReplyToQueue(mqMessage);
                }
            }
        }

        catch (Exception e) {
            // Failures are logged with their stack trace and swallowed, so one queue's problem
            // never stops the put.
            logger.warn(kModule, e.getMessage(), e);
        }
    }

    @Override
    public void ITracer_finishTrace(int tracerParameter, InvocationData invocationData) {
        // Read again at finish, so the property can change between the start and finish of one
        // call.
        boolean mqCrossProcessFlag = TraceProperties.shouldTraceMQCPT();

        try {
            Object object = invocationData.getInvocationObject();
            Object mqQueueManager = null;
            QueueVO queueVO;
            queueVO = null;
            Object mqMessage = null;

            String objectClassName = object.getClass().getName();

            // Get the MQ Message object
            mqMessage = getMQMessageObject(invocationData);

            if (TraceProperties.shouldTraceMQSYSVIEW()) {
                // Remove the activity bit so that the same message cannot be used for again
                // generating pseudo replies
                int feedback = MQTransactionTracerUtil.getMQMessageFeedback(mqMessage);
                if (feedback == 99990001 || feedback == 99990000) {
                    MQTransactionTracerUtil.setMQMessageFeedback(mqMessage, 0);
                }
            }

            // A non-zero reason code is only logged here; IDs are still recorded below, but every
            // dummy-message step checks for rc 0 first.
            int rc = MQTransactionTracerUtil.getMQReasonCode(object);
            if (rc != 0) {
                if (logger.isDebugEnabled(kModule)) {
                    logger.debug(kModule,
                            "MQPUT is not successful, no MQ correlated traces. Reason code: " + rc);
                }
            }

            // if MQQueue and MQDestination
            if (objectClassName.equals("com.ibm.mq.MQQueue")
                    || objectClassName.equals("com.ibm.mq.MQDestination")) {

                queueVO = MQTransactionTracerUtil.getQueueVO(object, null, null, null);
                String queueName = "";
                String queueManagerName = "";

                if (queueVO != null) {
                    // set msg ccsid value in queueVO
                    queueVO.setMqMessgeCcsidValue(CAQueueUtils
                            .getCcsidValueOnMessageHeader(mqMessage));
                    queueName = queueVO.getQueueName();
                    queueManagerName = queueVO.getQmName();
                }

                if (!MQTransactionTracerUtil.shouldExcludeQueue(queueManagerName, queueName)) {

                    // The IDs are read after the put, so they are the ones the queue manager
                    // assigned to the message that was sent.
                    String messageID = MQTransactionTracerUtil.getMQMessageID(mqMessage);
                    String correlationID = MQTransactionTracerUtil.getMQCorrelationID(mqMessage);
                    MQTransactionTracerUtil.addToCorrelation(getAgent(), messageID, correlationID,
                            invocationData);

                    if (rc == 0) {
                        if (mqCrossProcessFlag) {
                            // The queue manager is fetched only when a dummy message may be sent,
                            // because queueFinishTrace needs it to do the put.
                            mqQueueManager = MQTransactionTracerUtil.getQueueManager(object);
                            queueFinishTrace(queueVO, mqQueueManager, mqMessage, null);
                        }
                    }

                }

            }

            else if (objectClassName.equals("com.ibm.mq.MQDistributionList")) {
                mqQueueManager = MQTransactionTracerUtil.getDistributionListQueueManager(object);
                String qmName = MQTransactionTracerUtil.getDistributionListQueueManagerName(object);
                Object distributionItems[] = MQTransactionTracerUtil.getDistributionListItems(object);
                Object objMessageID = null;
                Object objCorrelationID = null;

                for (int i = 0; i < distributionItems.length; i++) {
                    // Null items are skipped here, while the start-side loop has no such check.
                    if (distributionItems[i] != null) {
                        String queueName = "";
                        String queueManagerName = "";
                        queueName = MQTransactionTracerUtil.getDistributionItemQueueName(object,
                                distributionItems[i]);
                        queueManagerName = MQTransactionTracerUtil.getDistributionItemQueueManagerName(
                                object,
                                distributionItems[i]);

                        if (!MQTransactionTracerUtil.shouldExcludeQueue(queueManagerName, queueName)) {
                            objMessageID = MQTransactionTracerUtil.getDistributionItemMessageID(distributionItems[i]);
                            // The item's message ID bytes are turned into a hex string and only
                            // its last 48 characters are kept. For example, a 50-character string
                            // gives length 2, and substring(2, 50) keeps 48 characters. A string
                            // shorter than 48 gives a negative start, which throws into the outer
                            // catch and ends processing of the remaining items.
                            String messageID = MQTransactionTracerUtil
                                    .getHexId(MQTransactionTracerUtil.getBytes(objMessageID));
                            // Default messageID would have only right most
                            // 48 characters. Extract those only
                            int length = messageID.length() - 48;
                            messageID = messageID.substring(length, messageID.length());
                            if (logger.isDebugEnabled(kModule)) {
                                logger.debug(kModule, "MQDistributionList messageID: " + messageID);
                            }
                            objCorrelationID = MQTransactionTracerUtil.getDistributionItemCorrelationID(distributionItems[i]);
                            String correlationID = MQTransactionTracerUtil
                                    .getHexId(MQTransactionTracerUtil.getBytes(objCorrelationID));
                            // Default correlationID would have only
                            // right most 48 characters. Extract
                            // those only
                            length = correlationID.length() - 48;
                            // The correlation ID is trimmed to its last 48 characters in the same
                            // way as the message ID.
                            correlationID = correlationID.substring(length,
                                    correlationID.length());
                            if (logger.isDebugEnabled(kModule)) {
                                logger.debug(kModule, "MQDistributionList correlationID: "
                                        + correlationID);
                            }
                            MQTransactionTracerUtil.addToCorrelation(getAgent(), messageID,
                                    correlationID, invocationData);

                            if (rc == 0) {
                                if (mqCrossProcessFlag) {
                                    // here MQ QueueVO is different , we
                                    // are getting from
                                    // MQDistributionList
                                    // Object
                                    queueVO = MQTransactionTracerUtil.getDistributionListItemQueueVO(
                                            object,
                                            distributionItems[i],
                                            mqQueueManager,
                                            qmName);
                                    if (queueVO != null) {
                                        queueFinishTrace(queueVO, mqQueueManager, mqMessage,
                                                objMessageID);
                                    }
                                }

                            }
                        }
                        else {
                            if (logger.isDebugEnabled(kModule)) {
                                logger.debug(kModule,
                                        queueName + " is in exclude list to avoid mq tracing");
                            }
                        }

                    }

                }
            }

            else if (objectClassName.equals("com.ibm.mq.MQQueueManager")) {
                // Parses the queue name the same way as at start, but through toString and trim,
                // so surrounding spaces cannot cause an exclusion-list mismatch.
                String queueName = "";
                // Generating Dummy Message for MQ PUT Problems
                String queueManagerName = MQTransactionTracerUtil.getQMName(object);

                // Here first one is used for openOptions, it maybe string also
                // It has to check for the 1st parameter is Queue name or MQQD. 2nd parameter queue
                // name
                if (invocationData.getInvocationParameterCount() <= 5) {
                    // For this case MQqueueName is 1st input parameter
                    if ((invocationData.getInvocationParameterAsObject(0))
                            .getClass().getName().equals("java.lang.String")) {
                        queueName = (invocationData.getInvocationParameterAsObject(0))
                                .toString().trim();
                    }
                    // Here, 1st input parameter is OPEN OPTION and
                    // 2nd Input parameter is MQ Queue name
                    else if ((invocationData.getInvocationParameterAsObject(0))
                            .getClass().getName().equals("java.lang.Integer")) {
                        queueName = (invocationData
                                .getInvocationParameterAsObject(1)).toString()
                                .trim();
                    }

                }
                // For this case, MQQueueName is 2nd input parameter
                else {
                    queueName = (invocationData
                            .getInvocationParameterAsObject(1)).toString()
                            .trim();
                }
                if (!MQTransactionTracerUtil.shouldExcludeQueue(queueManagerName, queueName)) {

                    String messageID = MQTransactionTracerUtil.getMQMessageID(mqMessage);
                    String correlationID = MQTransactionTracerUtil.getMQCorrelationID(mqMessage);
                    MQTransactionTracerUtil.addToCorrelation(getAgent(), messageID, correlationID,
                            invocationData);
                    if (rc == 0) {
                        if (mqCrossProcessFlag) {
                            // send dummy message
                            queueVO = MQTransactionTracerUtil.getQueueVO(null, object, queueName,
                                    null);
                            // The invocation object is itself the queue manager, so it is passed
                            // as the manager the dummy message is put through.
                            queueFinishTrace(queueVO, object, mqMessage, null);
                        }
                    }
                }
                else {
                    if (logger.isDebugEnabled(kModule)) {
                        logger.debug(kModule,
                                queueName + " is in exclude list to avoid mq tracing");
                    }
                }
            }
        }

        catch (Exception e) {

            logger.warn(kModule, e.getMessage(), e);
        }
    }

    /**
     * Finish-side counterpart of queueStartTrace that uses the same base-queue resolution and skip
     * rules. Only a type-1 queue with a definition type other than 2 or 3 gets a dummy message;
     * other types were handled at put start. A null value object throws on the first line and is
     * logged by the catch.
     */
    private void queueFinishTrace(QueueVO queueVO, Object mqQueueManager, Object mqMessage,
            Object objMessageID) {
        try {
            int qType = queueVO.getQueueType();
            int qDefinitionType = -1;

            if (qType == 1) {
                qDefinitionType = queueVO.getQueueDefinitionType();
            }
            String qName = queueVO.getQueueName();

            if (qType == 3) {
                // Getting Base Queue Definition
                qType = queueVO.getBaseQueueType();
                qDefinitionType = queueVO.getBaseQueueDefinitionType();// -
                                                                       // Get
                                                                       // Base
                                                                       // Queue
                                                                       // Definition
                qName = queueVO.getBaseQueueName();
            }

            // If system admin queue that is now enforced for tracing. Enabling
            // this queue to trace will cause impact to MQ stability.
            if ("SYSTEM.ADMIN.ACTIVITY.QUEUE".equalsIgnoreCase(qName)) {
                if (logger.isDebugEnabled(kModule)) {
                    logger.debug(kModule, "Q is SYSTEM ADMIN ACTIVITY QUEUE, no MQ transaction trace");
                }
            }

            else if (qDefinitionType == 2
                    || qDefinitionType == 3) {
                // Do nothing
                if (logger.isDebugEnabled(kModule)) {
                    logger.debug(kModule,
                            "Q Type is PERMANENT or TEMPORARY DYNAMIC, no MQ transaction trace");
                }
            }

            else if (qType == 1) {

                // objMessageID is null for single-queue puts and holds an item's ID for
                // distribution lists, so createDummyMessage receives the ID that matches the queue
                // being handled.
                Object dummyMessage = MQTransactionTracerUtil.createDummyMessage(queueVO,
                        mqMessage,
                        objMessageID);
                // The dummy message is put through the given queue manager, so a failure here is
                // logged by the catch and does not affect the application's put.
                MQTransactionTracerUtil.putDummyMessage(mqQueueManager, dummyMessage);

                if (logger.isDebugEnabled(kModule)) {
                    logger.debug(kModule, "Q Type is LOCAL or ALIAS BASE LOCAL, sent dummy message");
                }

            }
        }

        catch (Exception e) {
            logger.warn(kModule, e.getMessage(), e);
        }
    }

    /**
     * Finds the message among the call's parameters. For queue, topic, destination and
     * distribution list objects it is parameter 0. For a queue manager with two parameters it is
     * parameter 1. With three or four, parameter 2 is checked and then parameter 1, so parameter 1
     * wins if both are messages. With five or more, parameter 2 is used, else parameter 4.
     */
    private Object getMQMessageObject(InvocationData invocationData) {
        Object mqMessage = null;
        String objectClassName = invocationData.getInvocationObject().getClass().getName();

        if (objectClassName.equals("com.ibm.mq.MQDistributionList")
                || objectClassName.equals("com.ibm.mq.MQQueue")
                || objectClassName.equals("com.ibm.mq.MQTopic")
                || objectClassName.equals("com.ibm.mq.MQDestination")) {
            mqMessage = invocationData.getInvocationParameterAsObject(0);

        }

        else {
            if (objectClassName.equals("com.ibm.mq.MQQueueManager")) {
                // Locate the MQMessage among the parameters of the queue manager put call
                try {

                    // The checks are ordered by parameter count, so a shorter put signature never
                    // reads a position that only a longer one has.
                    if (invocationData.getInvocationParameterCount() == 2) {
                        mqMessage = invocationData.getInvocationParameterAsObject(1);
                    }

                    else if (invocationData.getInvocationParameterCount() < 5) {

                        if ((invocationData.getInvocationParameterAsObject(2))
                                .getClass().getName()
                                .equals("com.ibm.mq.MQMessage")) {
                            mqMessage = invocationData.getInvocationParameterAsObject(2);
                        }

                        if ((invocationData.getInvocationParameterAsObject(1)).getClass()
                                .getName().equals("com.ibm.mq.MQMessage")) {
                            mqMessage = invocationData
                                    .getInvocationParameterAsObject(1);
                        }
                    }

                    else if (invocationData.getInvocationParameterCount() >= 5) {
                        if ((invocationData.getInvocationParameterAsObject(2)).getClass()
                                .getName()
                                .equals("com.ibm.mq.MQMessage")) {
                            mqMessage = invocationData
                                    .getInvocationParameterAsObject(2);
                        }

                        else if ((invocationData.getInvocationParameterAsObject(4))
                                .getClass().getName().equals("com.ibm.mq.MQMessage")) {
                            mqMessage = invocationData.getInvocationParameterAsObject(4);
                        }
                    }
                }
                catch (Exception ex) {
                    // A parameter that cannot be read or is null ends the search with a warning,
                    // and whatever message was found before that point is returned.
                    logger.warn(kModule, "Failed to get MQ Message Object for MQ Queue Manager");

                }
            }
        }

        // Null is returned for any other class, and callers must handle a null message.
        return mqMessage;
    }

    @Override
    protected IRepository getRepository(InvocationData arg0, ISharedMetricHolder arg1) {
        // Returns null because this tracer keeps no repository of shared metrics.
        return null;
    }
}
