// Stand-in for the IBM MQ base Java client (no queue manager can run here); not part of the extension.
package com.ibm.mq;

/** Puts one message to the queue of each item; each item gets the message id its copy was given. */
public class MQDistributionList extends MQManagedObject {

    private MQQueueManager mgr;
    private MQDistributionListItem[] items;

    MQDistributionList(MQQueueManager qm, MQDistributionListItem[] items, int openOptions) {
        super(qm, "", openOptions);
        mgr = qm;
        this.items = items;
    }

    public void put(MQMessage message, MQPutMessageOptions putMessageOptions) throws MQException {
        checkOpen();
        for (MQDistributionListItem item : items) {
            mgr.server.put(item.queueName, message, false);
            item.messageId = message.messageId.clone();
        }
    }
}
