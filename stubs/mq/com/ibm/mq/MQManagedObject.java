// Stand-in for the IBM MQ base Java client (no queue manager can run here); not part of the extension.
package com.ibm.mq;

/** An object opened on a queue manager: a queue, a topic, a distribution list, or the queue manager. */
public class MQManagedObject {

    public String name;
    public int openOptions;
    protected MQQueueManager parentQmgr;
    private boolean open = true;

    MQManagedObject(MQQueueManager parentQmgr, String name, int openOptions) {
        this.parentQmgr = parentQmgr;
        this.name = name;
        this.openOptions = openOptions;
    }

    /** Answers selector 20 (queue type) and 7 (definition type) for a queue open for inquire. */
    protected final int getInt(int selector) throws MQException {
        InMemoryQueueManager.Queue queue = inquire();
        if (selector == 20) {
            return queue.type;
        } else if (selector == 7) {
            return queue.definitionType;
        }
        throw new MQException(2067); // MQRC_SELECTOR_ERROR
    }

    /** Answers selector 2015 (queue manager name) and 2002 (base queue name of an alias). */
    public String getAttributeString(int selector, int length) throws MQException {
        if (selector == 2015 && this == parentQmgr) {
            checkInquire();
            return parentQmgr.server.name;
        } else if (selector == 2002) {
            String baseQueueName = inquire().baseQueueName;
            return baseQueueName == null ? "" : baseQueueName;
        }
        throw new MQException(2067);
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
    }

    void checkOpen() throws MQException {
        if (!open) {
            throw new MQException(2019); // MQRC_HOBJ_ERROR
        }
    }

    private void checkInquire() throws MQException {
        checkOpen();
        if ((openOptions & 32) == 0) {
            throw new MQException(2038); // MQRC_NOT_OPEN_FOR_INQUIRE
        }
    }

    private InMemoryQueueManager.Queue inquire() throws MQException {
        checkInquire();
        return parentQmgr.server.queue(name);
    }
}
