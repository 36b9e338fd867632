package com.ibm.msg.client.wmq.internal;

/** Test fixture: the consumer shadow's fields live one class above it. */
public class ShadowFields {

    Object destination;
    Object jmsProps;
}
