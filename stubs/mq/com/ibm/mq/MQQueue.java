// Stand-in for the IBM MQ base Java client (no queue manager can run here); not part of the extension.
package com.ibm.mq;

public class MQQueue extends MQDestination {

    protected MQQueueManager mgr;

    MQQueue(MQQueueManager qm, String name, int openOptions) {
        super(qm, name, openOptions, 1);
        mgr = qm;
    }
}
