// Stand-in for the IBM MQ base Java client (no queue manager can run here); not part of the extension.
package com.ibm.mq;

import java.util.Hashtable;

/** The connection behind an MQQueueManager: the queue manager name and the connection properties. */
public class MQManagedConnectionJ11 {

    private String qmgrName;
    private Hashtable<Object, Object> properties;

    MQManagedConnectionJ11(String qmgrName, Hashtable<Object, Object> properties) {
        this.qmgrName = qmgrName;
        this.properties = properties;
    }
}
