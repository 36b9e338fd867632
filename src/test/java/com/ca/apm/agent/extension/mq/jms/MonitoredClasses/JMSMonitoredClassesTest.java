/*
 * Checks, through MonitoredClassFactory, how the JMS placeholders build metric name parts. The
 * consumer shadow placeholder names queues, topics and temporary queues from a WMQDestination. The
 * message listener placeholder gives the destination, its type, the queue manager and the host
 * from a text message and its session's properties.
 */
package com.ca.apm.agent.extension.mq.jms.MonitoredClasses;

import com.ca.apm.agent.extension.mq.MQExtensionTestBase;
import com.ca.apm.agent.extension.mq.MonitoredClasses.MonitoredClassFactory;
import com.ca.apm.agent.extension.mq.MonitoredClasses.PlaceHolder;
import com.ibm.msg.client.jms.internal.JmsTextMessageImpl;
import com.ibm.msg.client.wmq.common.internal.WMQDestination;
import com.ibm.msg.client.wmq.internal.WMQConsumerShadow;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class JMSMonitoredClassesTest extends MQExtensionTestBase {

    /**
     * Placeholders are looked up by exact class name; shadowQueueName looks one up by the shadow's
     * runtime class.
     */
    private static final MonitoredClassFactory factory = new MonitoredClassFactory();

    private static InvocationData invocation(Object target, Object... parameters) {
        // Every invocation here is for onMessage, and parameters become its arguments.
        return new InvocationData(new ProbeIdentification(target.getClass().getName(), "onMessage"), target, parameters);
    }

    private static String shadowQueueName(WMQDestination destination) {
        // Each call builds a fresh shadow around the destination, so the assertions share no
        // state.
        WMQConsumerShadow shadow = new WMQConsumerShadow(destination);
        return factory.getInstance(shadow.getClass().getName()).getQueueName(invocation(shadow));
    }

    @Test
    void consumerShadowNamesQueuesTopicsAndTemporaryQueues() {
        // Going by these assertions, type 1 gives Queues and type 2 gives Topics, and a
        // destination marked temporary is reported as Dynamic Queues instead of its generated
        // name.
        assertEquals("Queues|ORDERS", shadowQueueName(new WMQDestination("ORDERS", 1, false)));
        assertEquals("Topics|PRICES", shadowQueueName(new WMQDestination("PRICES", 2, false)));
        assertEquals("Queues|Dynamic Queues", shadowQueueName(new WMQDestination("AMQ.4F2A", 1, true)));
    }

    @Test
    void messageListenerNamesTheDestinationFromTheMessage() {
        PlaceHolder listener = factory.getInstance("com.ibm.mq.jms.MQSession$FacadeMessageListener");
        JmsObject session = new JmsObject("XMSC_WMQ_QUEUE_MANAGER", "QMJ", "XMSC_WMQ_HOST_NAME", "jmshost");
        // The destination string decides the result: queue_//ORDERS gives ORDERS, two
        // comma-separated queues give DistributionList, and a topic_// prefix gives Topics as the
        // type.
        InvocationData toQueue = invocation(listener, new JmsTextMessageImpl(session, "queue_//ORDERS"));
        InvocationData toList = invocation(listener, new JmsTextMessageImpl(session, "queue_//A,queue_//B"));
        InvocationData toTopic = invocation(listener, new JmsTextMessageImpl(session, "topic_//PRICES"));

        assertEquals("ORDERS", listener.getQueueName(toQueue));
        assertEquals("Queues", listener.getDestinationType(toQueue));
        // The queue manager and the host come from the XMSC_WMQ_QUEUE_MANAGER and
        // XMSC_WMQ_HOST_NAME properties of the session the message was built with.
        assertEquals("QMJ", listener.getQueueManagerName(toQueue));
        assertEquals("jmshost", listener.getHostName(toQueue));
        assertEquals("DistributionList", listener.getQueueName(toList));
        assertEquals("Topics", listener.getDestinationType(toTopic));
    }
}
