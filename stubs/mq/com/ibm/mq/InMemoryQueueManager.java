// Stand-in for the IBM MQ base Java client (no queue manager can run here); not part of the extension.
package com.ibm.mq;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A queue manager kept in memory, which MQQueueManager objects attach to by name or by host and
 * port. It holds its queues and their messages; SYSTEM.ADMIN.ACTIVITY.QUEUE is defined on each.
 */
public class InMemoryQueueManager {

    public static final int LOCAL = 1, MODEL = 2, ALIAS = 3, REMOTE = 6;
    public static final int PREDEFINED = 1, PERMANENT_DYNAMIC = 2, TEMPORARY_DYNAMIC = 3;

    private static final List<InMemoryQueueManager> sRunning = new ArrayList<InMemoryQueueManager>();

    final String name;
    private final String host;
    private final int port;
    private final Map<String, Queue> queues = new LinkedHashMap<String, Queue>();
    private long messageCount = 0;

    private InMemoryQueueManager(String name, String host, int port) {
        this.name = name;
        this.host = host;
        this.port = port;
    }

    public static synchronized InMemoryQueueManager start(String name, String host, int port) {
        InMemoryQueueManager qm = new InMemoryQueueManager(name, host, port);
        qm.defineQueue("SYSTEM.ADMIN.ACTIVITY.QUEUE", LOCAL, PREDEFINED, null);
        sRunning.add(qm);
        return qm;
    }

    /** The queue manager listening on host and port, or with the name when no host is given. */
    static synchronized InMemoryQueueManager find(String name, Object host, Object port) throws MQException {
        for (InMemoryQueueManager qm : sRunning) {
            if (host == null ? qm.name.equals(name) : qm.host.equals(host) && String.valueOf(qm.port).equals(String.valueOf(port))) {
                if (name.trim().length() != 0 && !qm.name.equals(name.trim())) {
                    throw new MQException(2058); // MQRC_Q_MGR_NAME_ERROR
                }
                return qm;
            }
        }
        throw new MQException(2059); // MQRC_Q_MGR_NOT_AVAILABLE
    }

    /** An alias names its base queue; other queues pass null. */
    public synchronized void defineQueue(String queueName, int type, int definitionType, String baseQueueName) {
        queues.put(queueName, new Queue(type, definitionType, baseQueueName));
    }

    /** Copies of the messages on the queue, oldest first. */
    public synchronized List<MQMessage> browse(String queueName) throws MQException {
        List<MQMessage> messages = new ArrayList<MQMessage>();
        for (MQMessage stored : queue(queueName).messages) {
            MQMessage copy = new MQMessage();
            stored.copyTo(copy);
            messages.add(copy);
        }
        return messages;
    }

    synchronized Queue queue(String queueName) throws MQException {
        Queue queue = queues.get(queueName);
        if (queue == null) {
            throw new MQException(2085); // MQRC_UNKNOWN_OBJECT_NAME
        }
        return queue;
    }

    /** Creates a local queue from a model, named from the dynamic name with its "*" replaced. */
    synchronized String createDynamicQueue(Queue model, String dynamicQueueName) {
        String queueName = dynamicQueueName.replace("*", Long.toHexString(System.nanoTime()).toUpperCase());
        defineQueue(queueName, LOCAL, model.definitionType, null);
        return queueName;
    }

    /** Gives the message a new id and put time and stores a copy; a topic has no subscribers to keep it. */
    synchronized void put(String queueName, MQMessage message, boolean topic) throws MQException {
        Queue queue = topic ? null : queue(queueName);
        if (queue != null && queue.type == ALIAS) {
            queue = queue(queue.baseQueueName);
        }
        message.messageId = ByteBuffer.allocate(24).put("AMQ ".getBytes()).putLong(System.currentTimeMillis())
                .putLong(++messageCount).putInt(name.hashCode()).array();
        message.putDateTime = new GregorianCalendar();
        if (queue != null) {
            MQMessage stored = new MQMessage();
            message.copyTo(stored);
            queue.messages.add(stored);
        }
    }

    /** Moves the first message on the queue into the message given. */
    synchronized void get(String queueName, MQMessage message) throws MQException {
        Queue queue = queue(queueName);
        if (queue.type == ALIAS) {
            queue = queue(queue.baseQueueName);
        }
        if (queue.messages.isEmpty()) {
            throw new MQException(2033); // MQRC_NO_MSG_AVAILABLE
        }
        queue.messages.removeFirst().copyTo(message);
    }

    static class Queue {

        final int type;
        final int definitionType;
        final String baseQueueName;
        final LinkedList<MQMessage> messages = new LinkedList<MQMessage>();

        Queue(int type, int definitionType, String baseQueueName) {
            this.type = type;
            this.definitionType = definitionType;
            this.baseQueueName = baseQueueName;
        }
    }
}
