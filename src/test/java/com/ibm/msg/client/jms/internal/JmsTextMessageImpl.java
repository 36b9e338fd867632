package com.ibm.msg.client.jms.internal;

/** Test fixture: a message type below JmsMessageImpl, as the listener receives it. */
public class JmsTextMessageImpl extends JmsMessageImpl {

    public JmsTextMessageImpl(Object session, String destinationQueueName) {
        super(session, destinationQueueName);
    }
}
