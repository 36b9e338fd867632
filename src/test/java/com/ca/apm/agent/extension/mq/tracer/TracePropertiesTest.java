/*
 * Checks the trace settings that TraceProperties holds after the agent started with the test
 * profile. It also checks how MQTransactionTracerUtil.shouldExcludeQueue applies an exclude regex
 * that belongs to one queue manager.
 */
package com.ca.apm.agent.extension.mq.tracer;

import com.ca.apm.agent.extension.mq.MQExtensionTestBase;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TracePropertiesTest extends MQExtensionTestBase {

    @Test
    void profileValuesTakeEffectAndOthersKeepTheirDefaults() {
        // Cross-process and sysview tracing are on and header insertion is off, with a connection
        // limit of 20 and a names map size of 100.
        assertTrue(TraceProperties.shouldTraceMQCPT());
        assertTrue(TraceProperties.shouldTraceMQSYSVIEW());
        assertFalse(TraceProperties.shouldInsertIntoMQHeader());
        assertEquals(20, TraceProperties.queueManagerMaxConnectionsForCrossProcess.intValue());
        assertTrue(TraceProperties.shouldReadFromMQHeader());
        assertTrue(TraceProperties.shouldDoCustomCorrelation());
        assertEquals(100, TraceProperties.queueManagerNamesMapSize.intValue());
    }

    @Test
    void excludeRegexExcludesWholeQueueNamesOnItsQueueManagerOnly() {
        assertTrue(MQTransactionTracerUtil.shouldExcludeQueue("TQM1", "APP.AUDIT.LOG"));
        // Spaces around both names are trimmed before matching, and the regex must cover the whole
        // queue name, so a longer name ending in the same text is not excluded.
        assertTrue(MQTransactionTracerUtil.shouldExcludeQueue(" TQM1 ", " APP.AUDIT.LOG "));
        assertFalse(MQTransactionTracerUtil.shouldExcludeQueue("TQM1", "OLD.APP.AUDIT.LOG"));
        assertFalse(MQTransactionTracerUtil.shouldExcludeQueue("TQM1", "APP.ORDERS"));
        // TQM2 is listed without a regex of its own; TQM3 is not listed
        assertFalse(MQTransactionTracerUtil.shouldExcludeQueue("TQM2", "APP.AUDIT.LOG"));
        assertFalse(MQTransactionTracerUtil.shouldExcludeQueue("TQM3", "APP.AUDIT.LOG"));
    }
}
