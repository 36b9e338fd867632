package com.ca.apm.agent.extension.mq.nameformatter;

import com.ca.apm.agent.extension.mq.MQExtensionTestBase;
import com.ibm.mq.MQQueue;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MQNameFormatterTest extends MQExtensionTestBase {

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
    void withoutANameAnswersTheProbesClassAndMethod() {
        assertEquals("com.ibm.mq.MQQueue|put", formatter.INameFormatter_format(null, invocation(new Object())));
    }

    @Test
    void anUnmonitoredObjectGivesTheUnknownDefaults() {
        assertEquals("MQ|UnknownHost|UnknownQueueManager|UnknownDestinationType|UnknownDestination",
                formatter.INameFormatter_format(METRIC, invocation(new Object())));
    }
}
