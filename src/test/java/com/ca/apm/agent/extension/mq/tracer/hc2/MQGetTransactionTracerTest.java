/*
 * Checks MQGetTransactionTracer on a queue get. After a traced put, getting that message records
 * the put's outgoing id as the only incoming id and a Cor entry for the message id, and it clears
 * the feedback mark the put left. A get on an empty queue fails and records neither.
 */
package com.ca.apm.agent.extension.mq.tracer.hc2;

import com.ca.apm.agent.extension.mq.MQExtensionTestBase;
import com.ibm.mq.MQException;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueue;
import com.wily.util.properties.AttributeListing;
import org.junit.jupiter.api.Test;

import java.util.Collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MQGetTransactionTracerTest extends MQExtensionTestBase {

    private static final MQGetTransactionTracer getTracer = new MQGetTransactionTracer(agent, new AttributeListing(), null, null);

    /**
     * Wraps queue.get with fresh get options, so the tracer sees the message and the options as
     * the call's arguments.
     */
    private static Traced get(MQQueue queue, MQMessage message) {
        MQGetMessageOptions options = new MQGetMessageOptions();
        return probe(getTracer, queue, "get", () -> { queue.get(message, options); return null; }, message, options);
    }

    @Test
    void getTakesThePutsCorrelationIdAsIncoming() throws Exception {
        defineLocalQueues("GET.ORDERS");
        MQQueue out = qm.accessQueue("GET.ORDERS", 16);
        MQMessage sent = message("order");
        MQPutTransactionTracer putTracer = new MQPutTransactionTracer(agent, new AttributeListing(), null, null);
        Traced put = probe(putTracer, out, "put", () -> { out.put(sent); return null; }, sent);

        MQMessage received = new MQMessage();
        // The get runs on a queue handle from another connection than the put's.
        Traced got = get(connect().accessQueue("GET.ORDERS", 1), received);

        assertEquals(Collections.singletonList(put.transaction.getOutgoingId()), got.transaction.getIncomingIds());
        assertEquals("IScopeMQID", got.transaction.getExtraParameters().get(cor(sent.messageId)));
        // the pseudo reply mark the put left on the message is taken off the received one
        assertEquals(0, received.feedback);
    }

    @Test
    void getOnAnEmptyQueueRecordsNothing() throws Exception {
        defineLocalQueues("GET.EMPTY");
        Traced got = get(qm.accessQueue("GET.EMPTY", 1), new MQMessage());

        // The tracer passes on the exception with the reason code of the failed get, and adds no
        // parameters or incoming ids for it.
        assertEquals(2033, ((MQException) got.thrown).reasonCode);
        assertTrue(got.transaction.getExtraParameters().isEmpty());
        assertTrue(got.transaction.getIncomingIds().isEmpty());
    }
}
