/*
 * Drives the MQ name formatter with invocation data built as if from a put probe on MQQueue, and
 * checks the metric name it fills in. A monitored queue gives host, queue manager, destination
 * type and destination; a null name gives the probe's class and method; a target that is not an MQ
 * object gives the Unknown defaults.
 */
package com.ca.apm.agent.extension.mq.nameformatter;

import com.ca.apm.agent.extension.mq.MQExtensionTestBase;
import com.ibm.mq.InMemoryQueueManager;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import org.junit.jupiter.api.Test;

import java.util.Hashtable;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MQNameFormatterTest extends MQExtensionTestBase {

    /**
     * Every invocation claims to come from MQQueue.put, so only the target object decides whether
     * the formatter finds MQ details.
     */
    private static InvocationData invocation(Object target, Object... parameters) {
        return new InvocationData(new ProbeIdentification("com.ibm.mq.MQQueue", "put"), target, parameters);
    }

    @Test
    void fillsThePlaceholdersForAPutOnAQueue() throws Exception {
        defineLocalQueues("FMT.ORDERS");
        MQQueue queue = qm.accessQueue("FMT.ORDERS", 16);
        assertEquals("MQ|mq.test|TQM1|Queues in TQM1 hosted on mq.test|FMT.ORDERS",
                formatter.INameFormatter_format(METRIC, invocation(queue, message("order"))));
    }

    @Test
    void aQueueNameKeepsTheTopicsItContains() throws Exception {
        defineLocalQueues("Topics.AUDIT");
        // A queue whose name starts with Topics still lands under Queues with its full name, so
        // the word in the name does not change the destination type.
        assertEquals("MQ|mq.test|TQM1|Queues in TQM1 hosted on mq.test|Topics.AUDIT",
                formatter.INameFormatter_format(METRIC, invocation(qm.accessQueue("Topics.AUDIT", 16), message("audit"))));
    }

    @Test
    void formattingTheSameCallAgainKeepsTheResolvedHost() throws Exception {
        // The host is given upper-cased as MQ.UPPER; the expected name shows it lower-cased in the
        // host segment and in its original case inside the destination type text.
        InMemoryQueueManager.start("TQMU", "MQ.UPPER", 1414).defineQueue("FMT.UPPER", InMemoryQueueManager.LOCAL, InMemoryQueueManager.PREDEFINED, null);
        Hashtable<String, Object> connection = new Hashtable<String, Object>();
        connection.put("hostname", "MQ.UPPER");
        InvocationData data = invocation(new MQQueueManager("TQMU", connection).accessQueue("FMT.UPPER", 16), message("order"));
        String metric = "MQ|mq.upper|TQMU|Queues in TQMU hosted on MQ.UPPER|FMT.UPPER";
        assertEquals(metric, formatter.INameFormatter_format(METRIC, data));
        // A second format of the same data must give the same name, so the host resolved by the
        // first call is kept as it was.
        assertEquals(metric, formatter.INameFormatter_format(METRIC, data));
    }

    @Test
    void withoutANameAnswersTheProbesClassAndMethod() {
        assertEquals("com.ibm.mq.MQQueue|put", formatter.INameFormatter_format(null, invocation(new Object())));
    }

    @Test
    void anUnmonitoredObjectGivesTheUnknownDefaults() {
        assertEquals("MQ|UnknownHost|UnknownQueueManager|UnknownDestinationType|UnknownDestination",
                formatter.INameFormatter_format(METRIC, invocation(new Object())));
    }
}
