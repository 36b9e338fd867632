// Stand-in for the IBM MQ base Java client (no queue manager can run here); not part of the extension.
package com.ibm.mq;

public class MQTopic extends MQDestination {

    MQTopic(MQQueueManager qm, String name, int openOptions) {
        super(qm, name, openOptions, 8);
    }
}
