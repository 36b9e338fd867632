package com.ibm.msg.client.wmq.common.internal;

/** Test fixture carrying the class name and fields the extension reads from a WMQ destination. */
public class WMQDestination {

    private final String name;
    private final int destType;
    private final boolean isTemporary;

    public WMQDestination(String name, int destType, boolean isTemporary) {
        this.name = name;
        this.destType = destType;
        this.isTemporary = isTemporary;
    }

    public String getName() {
        return name;
    }
}
