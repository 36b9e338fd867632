// Stand-in for the IBM MQ base Java client (no queue manager can run here); not part of the extension.
package com.ibm.mq;

public class MQEnvironment {

    /** The host that connections made without connection properties go to; none by default. */
    public static String hostname = null;
}
