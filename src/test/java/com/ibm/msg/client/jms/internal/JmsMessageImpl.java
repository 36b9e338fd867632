package com.ibm.msg.client.jms.internal;

import java.util.HashMap;
import java.util.Map;

/** Test fixture: a JMS message with its session and string properties. */
public class JmsMessageImpl {

    private final Object theSession;
    private final Map<String, String> properties = new HashMap<String, String>();

    public JmsMessageImpl(Object session, String destinationQueueName) {
        theSession = session;
        properties.put("CA_APM_Destination_Queue_Name", destinationQueueName);
    }

    public String getStringProperty(String name) {
        return properties.get(name);
    }
}
