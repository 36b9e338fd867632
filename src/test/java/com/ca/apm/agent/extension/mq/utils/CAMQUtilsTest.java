/*
 * Checks how CAMQUtils reads host, port and queue manager from JMS-style objects built from
 * property pairs. A blank host falls back to the connection name list, the queue manager to the
 * resolved one, and connection mode "0" gives localhost with no port. It also checks how
 * checkMultipleQueues shapes Queues| names.
 */
package com.ca.apm.agent.extension.mq.utils;

import com.ca.apm.agent.extension.mq.MQExtensionTestBase;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class CAMQUtilsTest extends MQExtensionTestBase {

    @Test
    void hostPortAndQueueManagerFallBackToConnectionNameListAndResolvedQueueManager() throws Exception {
        // The host is a single space, so it counts as missing; the first list entry, mqhost(1415),
        // gives host mqhost and port 1415, and the second entry is not used.
        JmsObject session = new JmsObject("XMSC_WMQ_HOST_NAME", " ", "XMSC_WMQ_CONNECTION_NAME_LIST_INT", "mqhost(1415),other(1416)",
                "XMSC_WMQ_RESOLVED_QUEUE_MANAGER", "QMR");
        assertEquals("mqhost", CAMQUtils.getJMSObjectProperty(session, "XMSC_WMQ_HOST_NAME"));
        assertEquals("1415", CAMQUtils.getJMSObjectProperty(session, "XMSC_WMQ_PORT"));
        assertEquals("QMR", CAMQUtils.getJMSObjectProperty(session, "XMSC_WMQ_QUEUE_MANAGER"));
        assertEquals("h1", CAMQUtils.getJMSObjectProperty(new JmsObject("XMSC_WMQ_HOST_NAME", " h1 "), "XMSC_WMQ_HOST_NAME"));
    }

    @Test
    void aConnectionNameWithoutPortIsTheHost() throws Exception {
        // An entry without parentheses is all host, so the properties get no port key.
        JmsObject session = new JmsObject("XMSC_WMQ_CONNECTION_NAME_LIST_INT", "mqhost", "XMSC_WMQ_QUEUE_MANAGER", "QMS");
        assertEquals("mqhost", CAMQUtils.getWMQObjectProperty(session, "XMSC_WMQ_HOST_NAME"));
        Map<Object, Object> properties = CAMQUtils.getJMSObjectProperties(session, null);
        assertEquals("mqhost", properties.get(CAMQUtils.HOST_NAME_PROPERTY));
        assertFalse(properties.containsKey(CAMQUtils.PORT_PROPERTY));
    }

    @Test
    void bindingsConnectionIsLocalhostAndTheDestinationNamesItsQueueManager() throws Exception {
        JmsObject session = new JmsObject("XMSC_WMQ_CONNECTION_MODE", "0", "XMSC_WMQ_QUEUE_MANAGER", "QMS");
        Map<Object, Object> properties = CAMQUtils.getJMSObjectProperties(session, null);
        assertEquals("localhost", properties.get(CAMQUtils.HOST_NAME_PROPERTY));
        assertEquals("QMS", properties.get(CAMQUtils.QUEUEMANAGER_NAME));
        assertFalse(properties.containsKey(CAMQUtils.PORT_PROPERTY));

        // Any destination with a getBaseQueueManagerName method overrides the session's queue
        // manager: QMD replaces QMS.
        Object destination = new Object() {
            public String getBaseQueueManagerName() {
                return "QMD";
            }
        };
        assertEquals("QMD", CAMQUtils.getJMSObjectProperties(session, destination).get(CAMQUtils.QUEUEMANAGER_NAME));
    }

    @Test
    void checkMultipleQueuesKeepsTheLastQueueOrAddsThePrefix() {
        // With several Queues| segments only the last queue is kept; a bare name gains the prefix;
        // a single prefixed name is left as it is.
        assertEquals("Queues|B", CAMQUtils.checkMultipleQueues("Queues|A|Queues|B"));
        assertEquals("Queues|ORDERS", CAMQUtils.checkMultipleQueues("ORDERS"));
        assertEquals("Queues|A", CAMQUtils.checkMultipleQueues("Queues|A"));
    }
}
