// Stand-in for the IBM MQ base Java client (no queue manager can run here); not part of the extension.
package com.ibm.mq;

import com.ibm.mq.jmqi.handles.Pint;

/** A queue or topic; reason holds the reason code of its last put or get. */
public abstract class MQDestination extends MQManagedObject {

    private int destinationType;
    protected Pint reason = new Pint();

    MQDestination(MQQueueManager qm, String name, int openOptions, int destinationType) {
        super(qm, name, openOptions);
        this.destinationType = destinationType;
    }

    public void put(MQMessage message) throws MQException {
        put(message, new MQPutMessageOptions());
    }

    public void put(MQMessage message, MQPutMessageOptions putMessageOptions) throws MQException {
        reason.x = 0;
        try {
            checkOpen();
            parentQmgr.server.put(name, message, destinationType == 8);
        } catch (MQException e) {
            reason.x = e.reasonCode;
            throw e;
        }
    }

    public void get(MQMessage message) throws MQException {
        get(message, new MQGetMessageOptions());
    }

    public void get(MQMessage message, MQGetMessageOptions getMessageOptions) throws MQException {
        reason.x = 0;
        try {
            checkOpen();
            parentQmgr.server.get(name, message);
        } catch (MQException e) {
            reason.x = e.reasonCode;
            throw e;
        }
    }
}
