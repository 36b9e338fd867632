// Stand-in for the IBM MQ base Java client (no queue manager can run here); not part of the extension.
package com.ibm.mq.jmqi.handles;

/** An int passed by reference. */
public class Pint {

    public int x;
}
