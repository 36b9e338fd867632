// Stand-in for the IBM MQ base Java client (no queue manager can run here); not part of the extension.
package com.ibm.mq;

import java.util.Hashtable;

/** A connection to an in-memory queue manager. */
public class MQQueueManager extends MQManagedObject {

    private MQManagedConnectionJ11 mqManCon;
    final InMemoryQueueManager server;

    /** Connects in bindings mode to the queue manager of that name. */
    public MQQueueManager(String queueManagerName) throws MQException {
        this(queueManagerName, new Hashtable<Object, Object>());
    }

    /** Connects to the queue manager at the table's hostname and port, or by name without a hostname. */
    public MQQueueManager(String queueManagerName, Hashtable properties) throws MQException {
        super(null, queueManagerName, 32);
        parentQmgr = this;
        Object host = properties.get("hostname");
        Object port = properties.get("port") == null ? Integer.valueOf(1414) : properties.get("port");
        server = InMemoryQueueManager.find(queueManagerName, host, port);
        name = server.name;
        Hashtable<Object, Object> connection = new Hashtable<Object, Object>();
        connection.put("transport", host == null ? "MQSeries Bindings" : "MQSeries Client");
        if (host != null) {
            connection.put("hostname", host);
            connection.put("port", port);
        }
        if (properties.get("channel") != null) {
            connection.put("channel", properties.get("channel"));
        }
        mqManCon = new MQManagedConnectionJ11(server.name, connection);
    }

    public MQQueue accessQueue(String queueName, int openOptions) throws MQException {
        return accessQueue(queueName, openOptions, null, null, null);
    }

    /** On a model queue this opens a new temporary dynamic queue named from dynamicQueueName. */
    public MQQueue accessQueue(String queueName, int openOptions, String queueManagerName, String dynamicQueueName, String alternateUserId)
            throws MQException {
        checkOpen();
        InMemoryQueueManager.Queue queue = server.queue(queueName);
        if (queue.type == InMemoryQueueManager.MODEL) {
            queueName = server.createDynamicQueue(queue, dynamicQueueName == null ? "AMQ.*" : dynamicQueueName);
        }
        return new MQQueue(this, queueName, openOptions);
    }

    public MQTopic accessTopic(String topicString, String topicName, int openAs, int options) throws MQException {
        checkOpen();
        return new MQTopic(this, topicName == null || topicName.length() == 0 ? topicString : topicName, options);
    }

    public MQDistributionList accessDistributionList(MQDistributionListItem[] items, int openOptions) throws MQException {
        checkOpen();
        return new MQDistributionList(this, items, openOptions);
    }

    public void put(String queueName, MQMessage message) throws MQException {
        put(queueName, message, new MQPutMessageOptions());
    }

    public void put(String queueName, MQMessage message, MQPutMessageOptions putMessageOptions) throws MQException {
        checkOpen();
        server.put(queueName, message, false);
    }

    /** type 1 puts to a queue, 8 publishes on a topic. */
    public void put(int type, String destinationName, MQMessage message) throws MQException {
        checkOpen();
        server.put(destinationName, message, type == 8);
    }

    public void put(String queueName, String queueManagerName, MQMessage message, MQPutMessageOptions putMessageOptions, String alternateUserId)
            throws MQException {
        put(queueName, message, putMessageOptions);
    }

    public void disconnect() {
        close();
    }
}
