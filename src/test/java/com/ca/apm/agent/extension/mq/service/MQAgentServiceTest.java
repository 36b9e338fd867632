/*
 * Checks how the agent service reacts to transaction trace filters being added to and removed from
 * the server connection. The activity queue that a traced put leaves in
 * MQTransactionTracerUtil.qmActivityQueues stays open while any filter remains. Removing the last
 * filter closes it and empties the map, and a repeat removal after a new put does not touch the
 * new queue.
 */
package com.ca.apm.agent.extension.mq.service;

import com.ca.apm.agent.extension.mq.MQExtensionTestBase;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerUtil;
import com.ca.apm.agent.extension.mq.tracer.TraceProperties;
import com.ca.apm.agent.extension.mq.tracer.hc2.MQPutTransactionTracer;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.wily.introscope.agent.connection.IsengardServerConnectionManager;
import com.wily.introscope.spec.server.transactiontrace.ITransactionTraceFilter;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MQAgentServiceTest extends MQExtensionTestBase {

    /**
     * Puts one message through MQPutTransactionTracer so that an activity queue for qm is in the
     * shared map, then returns that entry.
     */
    private static MQQueue putAndGetActivityQueue() throws Exception {
        MQQueue queue = qm.accessQueue("SVC.ORDERS", 16);
        MQMessage message = message("order");
        probe(new MQPutTransactionTracer(agent, null, null, null), queue, "put", () -> { queue.put(message); return null; }, message);
        return (MQQueue) MQTransactionTracerUtil.qmActivityQueues.get(qm);
    }

    @Test
    void lastTTFilterRemovedClosesAndClearsTheActivityQueuesOnce() throws Exception {
        // the service registered the profile's settings when the agent started it
        assertTrue(TraceProperties.shouldTraceMQCPT());
        defineLocalQueues("SVC.ORDERS");
        MQQueue activityQueue = putAndGetActivityQueue();
        IsengardServerConnectionManager connection = agent.IAgent_getIsengardServerConnection();
        ITransactionTraceFilter first = new ITransactionTraceFilter() {};
        ITransactionTraceFilter second = new ITransactionTraceFilter() {};

        connection.addTTFilter(first);
        connection.addTTFilter(second);
        // One of the two filters is still there, so the queue must stay open and remain the same
        // map entry.
        connection.removeTTFilter(first);
        assertTrue(activityQueue.isOpen());
        assertSame(activityQueue, MQTransactionTracerUtil.qmActivityQueues.get(qm));

        connection.removeTTFilter(second);
        assertFalse(activityQueue.isOpen());
        assertTrue(MQTransactionTracerUtil.qmActivityQueues.isEmpty());

        MQQueue reopened = putAndGetActivityQueue();
        // second is already gone; removing it again must not count as removing the last filter, so
        // the queue opened by the new put stays open and mapped.
        connection.removeTTFilter(second);
        assertTrue(reopened.isOpen());
        assertSame(reopened, MQTransactionTracerUtil.qmActivityQueues.get(qm));
    }
}
