// Stand-in for the IBM MQ base Java client (no queue manager can run here); not part of the extension.
package com.ibm.mq;

public class MQException extends Exception {

    public int reasonCode;

    public MQException(int reasonCode) {
        super("MQ call failed with reason code " + reasonCode);
        this.reasonCode = reasonCode;
    }
}
