// Stand-in for the IBM MQ base Java client (no queue manager can run here); not part of the extension.
package com.ibm.mq;

public class MQPutMessageOptions {

    public int options = 0;
    public int recordFields = 0;
}
