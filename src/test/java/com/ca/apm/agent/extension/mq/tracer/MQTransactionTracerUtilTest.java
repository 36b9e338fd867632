/*
 * Checks how MQTransactionTracerUtil turns message and correlation ids into upper-case hex
 * strings, from MQMessage byte arrays and from objects with JMS-style getters. It also checks
 * which ids populateCorrelationID adds to a parameter map as Cor-prefixed keys.
 */
package com.ca.apm.agent.extension.mq.tracer;

import com.ca.apm.agent.extension.mq.MQExtensionTestBase;
import com.ibm.mq.MQMessage;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MQTransactionTracerUtilTest extends MQExtensionTestBase {

    private static final String ZEROS = "000000000000000000000000000000000000000000000000";

    public static class JmsMessage {
        public String getJMSMessageID() {
            return "ID:414d5120544d51312020202020202020a1b2c3d400000001";
        }

        public String getJMSCorrelationID() {
            return "c0ffee";
        }
    }

    @Test
    void mqIdsAreTheHexOfTheTwentyFourIdBytes() {
        MQMessage message = new MQMessage();
        for (int i = 0; i < 24; i++) {
            // Bytes run from 0xE8 to 0xFF (0xE8 + 23), each shown as two hex digits in order; only
            // the last correlation byte is set, to 10, giving 46 zeros and then 0A.
            message.messageId[i] = (byte) (0xE8 + i);
        }
        message.correlationId[23] = 10;
        assertEquals("E8E9EAEBECEDEEEFF0F1F2F3F4F5F6F7F8F9FAFBFCFDFEFF", MQTransactionTracerUtil.getMQMessageID(message));
        assertEquals(ZEROS.substring(2) + "0A", MQTransactionTracerUtil.getMQCorrelationID(message));
    }

    @Test
    void jmsIdsLoseTheirPrefixOnlyWhenLongerThan48AndAreUpperCased() {
        // The message id is 51 characters with its ID: prefix, more than 48, so the prefix goes
        // and the 48 hex digits are upper-cased; the 6-character correlation id is only
        // upper-cased.
        assertEquals("414D5120544D51312020202020202020A1B2C3D400000001", MQTransactionTracerUtil.getJMSMessageID(new JmsMessage()));
        assertEquals("C0FFEE", MQTransactionTracerUtil.getJMSCorrelationID(new JmsMessage()));
    }

    @Test
    void correlationSkipsBlankAllZeroAndRepeatedIds() {
        Map<String, String> parameters = new HashMap<String, String>();
        // Call by call: the first adds CorABC and skips the all-zero id; the second adds no new
        // key; the third skips the all-zero and blank ids; the fourth skips the empty id and adds
        // CorDEF.
        MQTransactionTracerUtil.populateCorrelationID(agent, "ABC", ZEROS, parameters);
        MQTransactionTracerUtil.populateCorrelationID(agent, "ABC", "abc", parameters);
        MQTransactionTracerUtil.populateCorrelationID(agent, ZEROS, " ", parameters);
        MQTransactionTracerUtil.populateCorrelationID(agent, "", "DEF", parameters);
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("CorABC", "IScopeMQID");
        expected.put("CorDEF", "IScopeMQID");
        assertEquals(expected, parameters);
    }
}
