package com.ibm.msg.client.wmq.internal;

/** Test fixture carrying the class name the extension checks for a consumer shadow. */
public class WMQConsumerShadow extends ShadowFields {

    public WMQConsumerShadow(Object destination) {
        this.destination = destination;
    }
}
