// Stand-in for the IBM MQ base Java client (no queue manager can run here); not part of the extension.
package com.ibm.mq;

public class MQDistributionListItem {

    public String queueName = "";
    public String queueManagerName = "";
    public byte[] messageId = new byte[24];
    public byte[] correlationId = new byte[24];
}
