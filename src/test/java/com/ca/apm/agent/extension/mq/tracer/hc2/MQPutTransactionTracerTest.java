/*
 * Checks MQPutTransactionTracer for each way a message can be put: to a local, remote, alias,
 * dynamic, excluded or closed queue, through the queue manager in three argument forms, and
 * through a distribution list. For a local destination the tracer writes a dummy message, found by
 * message id, that names the queue manager and queue. A remote destination instead gets report bit
 * 4 and the activity queue as reply-to. Correlation goes into the transaction's extra parameters
 * and into CA_APM message properties.
 */
package com.ca.apm.agent.extension.mq.tracer.hc2;

import com.ca.apm.agent.extension.mq.MQExtensionTestBase;
import com.ibm.mq.InMemoryQueueManager;
import com.ibm.mq.MQDistributionList;
import com.ibm.mq.MQDistributionListItem;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.wily.util.properties.AttributeListing;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MQPutTransactionTracerTest extends MQExtensionTestBase {

    private static final MQPutTransactionTracer tracer = new MQPutTransactionTracer(agent, new AttributeListing(), null, null);

    /**
     * Runs queue.put under the tracer, with the message as its only argument.
     */
    private static Traced put(MQQueue queue, MQMessage message) {
        return probe(tracer, queue, "put", () -> { queue.put(message); return null; }, message);
    }

    /**
     * Reads as text whatever remains unread in the message body.
     */
    private static String text(MQMessage message) throws Exception {
        return message.readString(message.getDataLength());
    }

    @Test
    void putToALocalQueueLeavesADummyMessageAndCorrelates() throws Exception {
        defineLocalQueues("PUT.LOCAL");
        MQMessage message = message("order");
        Traced traced = put(qm.accessQueue("PUT.LOCAL", 16), message);

        // The dummy text holds QUEUE_MANAGER_NAME and QUEUE_NAME entries, each closed by ||, which
        // ties a dummy to its destination.
        List<MQMessage> dummies = dummiesFor(message.messageId);
        assertEquals(1, dummies.size());
        assertTrue(text(dummies.get(0)).contains("QUEUE_MANAGER_NAME=TQM1||QUEUE_NAME=PUT.LOCAL||"));
        assertEquals("IScopeMQID", traced.transaction.getExtraParameters().get(cor(message.messageId)));
        // The transaction's outgoing id goes onto the message as CA_APM_CorID, and the destination
        // as queue_// plus the queue name; report stays 0 on a local put.
        assertEquals(traced.transaction.getOutgoingId(), message.getStringProperty("CA_APM_CorID"));
        assertEquals("queue_//PUT.LOCAL", message.getStringProperty("CA_APM_Destination_Queue_Name"));
        assertEquals(0, message.report);
        // sysview: the message went out marked for pseudo replies, the mark is taken off after
        assertEquals(99990001, server.browse("PUT.LOCAL").get(0).feedback);
        assertEquals(0, message.feedback);
    }

    @Test
    void putToARemoteQueueSetsTheReportBitAndReplyToInstead() throws Exception {
        server.defineQueue("PUT.REMOTE", InMemoryQueueManager.REMOTE, InMemoryQueueManager.PREDEFINED, null);
        MQMessage message = message("remote");
        // The caller's own report value must survive: 256 | 4 = 260 on the sent message.
        message.report = 256;
        put(qm.accessQueue("PUT.REMOTE", 16), message);

        MQMessage sent = server.browse("PUT.REMOTE").get(0);
        assertEquals(256 | 4, sent.report);
        assertEquals(ACTIVITY_QUEUE, sent.replyToQueueName);
        // A remote put writes no dummy message; the report bit and the reply-to queue are its only
        // marks.
        assertTrue(dummiesFor(message.messageId).isEmpty());
    }

    @Test
    void aliasQueuesAreTracedAsTheirBaseQueue() throws Exception {
        defineLocalQueues("PUT.BASE");
        // Each alias gets its base's handling: the alias on a local base gets a dummy and report
        // 0, the alias on a remote base gets report 4 and no dummy.
        server.defineQueue("PUT.ALIAS.LOCAL", InMemoryQueueManager.ALIAS, InMemoryQueueManager.PREDEFINED, "PUT.BASE");
        server.defineQueue("PUT.BASE.REMOTE", InMemoryQueueManager.REMOTE, InMemoryQueueManager.PREDEFINED, null);
        server.defineQueue("PUT.ALIAS.REMOTE", InMemoryQueueManager.ALIAS, InMemoryQueueManager.PREDEFINED, "PUT.BASE.REMOTE");
        MQMessage toLocal = message("to local base");
        MQMessage toRemote = message("to remote base");
        put(qm.accessQueue("PUT.ALIAS.LOCAL", 16), toLocal);
        put(qm.accessQueue("PUT.ALIAS.REMOTE", 16), toRemote);

        assertEquals(1, dummiesFor(toLocal.messageId).size());
        assertEquals(0, toLocal.report);
        assertTrue(dummiesFor(toRemote.messageId).isEmpty());
        assertEquals(4, toRemote.report);
    }

    @Test
    void dynamicQueuesAreNamedDynamicQueuesAndLeftOutOfCrossProcessTracing() throws Exception {
        server.defineQueue("PUT.MODEL", InMemoryQueueManager.MODEL, InMemoryQueueManager.TEMPORARY_DYNAMIC, null);
        // Opening a model queue with the PUT.TEMP.* name pattern gives a temporary dynamic queue.
        // Its metric says Dynamic Queues, not the generated name, and it gets no dummy and no
        // report bit, yet a Cor entry is still recorded.
        MQQueue queue = qm.accessQueue("PUT.MODEL", 16, "", "PUT.TEMP.*", null);
        MQMessage message = message("temporary");
        Traced traced = put(queue, message);

        assertEquals("MQ|mq.test|TQM1|Queues in TQM1 hosted on mq.test|Dynamic Queues", traced.metric);
        assertTrue(dummiesFor(message.messageId).isEmpty());
        assertEquals(0, message.report);
        assertNotNull(traced.transaction.getExtraParameters().get(cor(message.messageId)));
    }

    @Test
    void excludedQueuesAreNotCorrelated() throws Exception {
        // The empty parameters show that the exclude regex for TQM1 covers this name, so the put
        // is neither correlated nor given a dummy.
        defineLocalQueues("APP.AUDIT.PUT");
        MQMessage message = message("audit");
        Traced traced = put(qm.accessQueue("APP.AUDIT.PUT", 16), message);

        assertTrue(traced.transaction.getExtraParameters().isEmpty());
        assertTrue(dummiesFor(message.messageId).isEmpty());
    }

    @Test
    void aFailedPutLeavesNoDummyMessage() throws Exception {
        defineLocalQueues("PUT.CLOSED");
        MQQueue queue = qm.accessQueue("PUT.CLOSED", 16);
        // Closing the handle first makes the put throw; the activity queue count before and after
        // shows that the failed put added no dummy.
        queue.close();
        int before = server.browse(ACTIVITY_QUEUE).size();
        Traced traced = put(queue, message("lost"));

        assertNotNull(traced.thrown);
        assertEquals(before, server.browse(ACTIVITY_QUEUE).size());
    }

    @Test
    void queueManagerPutsFindTheQueueAndMessageInEachForm() throws Exception {
        defineLocalQueues("PUT.QM.A", "PUT.QM.B", "PUT.QM.C");
        MQMessage first = message("a");
        MQMessage second = message("b");
        MQMessage third = message("c");
        MQPutMessageOptions options = new MQPutMessageOptions();
        // The queue name and the message sit at different argument positions: name first, an int
        // before the name, or name, queue manager name, message, options and a null. The tracer
        // must find both in every form.
        Traced byName = probe(tracer, qm, "put", () -> { qm.put("PUT.QM.A", first); return null; }, "PUT.QM.A", first);
        probe(tracer, qm, "put", () -> { qm.put(1, "PUT.QM.B", second); return null; }, 1, "PUT.QM.B", second);
        probe(tracer, qm, "put", () -> { qm.put("PUT.QM.C", "TQM1", third, options, null); return null; }, "PUT.QM.C", "TQM1", third, options, null);

        assertEquals("MQ|mq.test|TQM1|Queues in TQM1 hosted on mq.test|PUT.QM.A", byName.metric);
        assertNotNull(byName.transaction.getExtraParameters().get(cor(first.messageId)));
        assertTrue(text(dummiesFor(first.messageId).get(0)).contains("QUEUE_NAME=PUT.QM.A||"));
        assertTrue(text(dummiesFor(second.messageId).get(0)).contains("QUEUE_NAME=PUT.QM.B||"));
        assertTrue(text(dummiesFor(third.messageId).get(0)).contains("QUEUE_NAME=PUT.QM.C||"));
    }

    @Test
    void distributionListPutTracesEachItemUnderItsOwnMessageId() throws Exception {
        defineLocalQueues("PUT.DL.A", "PUT.DL.B");
        MQDistributionListItem[] items = { new MQDistributionListItem(), new MQDistributionListItem() };
        items[0].queueName = "PUT.DL.A";
        items[1].queueName = "PUT.DL.B";
        MQDistributionList list = qm.accessDistributionList(items, 16);
        MQMessage message = message("to both");
        MQPutMessageOptions options = new MQPutMessageOptions();
        // The list put is named DistributionList and lists every item queue, joined by commas,
        // after queue_//. It changes recordFields to 3 and options to 0x40, and each dummy is
        // found by that item's own message id rather than the message's.
        Traced traced = probe(tracer, list, "put", () -> { list.put(message, options); return null; }, message, options);

        assertEquals("MQ|mq.test|TQM1|Queues in TQM1 hosted on mq.test|DistributionList", traced.metric);
        assertEquals("queue_//PUT.DL.A,PUT.DL.B", message.getStringProperty("CA_APM_Destination_Queue_Name"));
        assertEquals(3, options.recordFields);
        assertEquals(0x40, options.options);
        assertTrue(text(dummiesFor(items[0].messageId).get(0)).contains("QUEUE_NAME=PUT.DL.A||"));
        assertTrue(text(dummiesFor(items[1].messageId).get(0)).contains("QUEUE_NAME=PUT.DL.B||"));
        assertNotNull(traced.transaction.getExtraParameters().get(cor(items[1].messageId)));
        assertTrue(traced.transaction.getIncomingIds().isEmpty());
    }

    @Test
    void distributionListItemOnAnotherQueueManagerGetsTheReportBit() throws Exception {
        defineLocalQueues("PUT.DL.LOCAL", "PUT.DL.OTHER");
        MQDistributionListItem[] items = { new MQDistributionListItem(), new MQDistributionListItem() };
        items[0].queueName = "PUT.DL.LOCAL";
        items[1].queueName = "PUT.DL.OTHER";
        // One item names another queue manager, so the whole message gets report bit 4 and the
        // activity queue as reply-to, while only the item on TQM1 gets a dummy.
        items[1].queueManagerName = "OTHERQM";
        MQDistributionList list = qm.accessDistributionList(items, 16);
        MQMessage message = message("mixed");
        probe(tracer, list, "put", () -> { list.put(message, new MQPutMessageOptions()); return null; }, message, new MQPutMessageOptions());

        assertEquals(4, message.report);
        assertEquals(ACTIVITY_QUEUE, message.replyToQueueName);
        assertEquals(1, dummiesFor(items[0].messageId).size());
        assertTrue(dummiesFor(items[1].messageId).isEmpty());
    }
}
