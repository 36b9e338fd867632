/*
 * Checks that a topic opened through QueueVOCacheTracer's accessTopic probe is remembered with its
 * queue manager and host. A later traced put on it is then named TQM1 on mq.test, while a topic
 * opened without the probe gets the Unknown host and queue manager in its put metric.
 */
package com.ca.apm.agent.extension.mq.tracer;

import com.ca.apm.agent.extension.mq.MQExtensionTestBase;
import com.ca.apm.agent.extension.mq.tracer.hc2.MQPutTransactionTracer;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQTopic;
import com.wily.util.properties.AttributeListing;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class QueueVOCacheTracerTest extends MQExtensionTestBase {

    private static final MQPutTransactionTracer putTracer = new MQPutTransactionTracer(agent, new AttributeListing(), null, null);

    private static String putMetric(MQTopic topic) {
        MQMessage message = message("price");
        return probe(putTracer, topic, "put", () -> { topic.put(message); return null; }, message).metric;
    }

    @Test
    void topicOpenedThroughTheTracerIsNamedWithItsQueueManagerAndHost() throws Exception {
        QueueVOCacheTracer cache = new QueueVOCacheTracer(agent, new AttributeListing(), null, null);
        MQTopic topic = (MQTopic) probe(cache, qm, "accessTopic", () -> qm.accessTopic("prices/today", "PRICES", 2, 0),
                "prices/today", "PRICES", 2, 0).returned;
        assertEquals("MQ|mq.test|TQM1|Topics in TQM1 hosted on mq.test|PRICES", putMetric(topic));

        // This is the same topic string and name, but opened outside the probe, so nothing was
        // recorded for this object.
        MQTopic unseen = qm.accessTopic("prices/today", "PRICES", 2, 0);
        assertEquals("MQ|UnknownHost|UnknownQueueManager|Topics in UnknownQueueManager hosted on UnknownHost|PRICES", putMetric(unseen));
    }
}
