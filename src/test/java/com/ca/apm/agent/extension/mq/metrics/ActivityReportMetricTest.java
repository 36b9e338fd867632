/*
 * Checks that getting the ActivityReportMetric instance, once the MQ classes are loaded against
 * the test queue manager, starts an updater that records the initialization status message and the
 * activity-report-off status id through the data recorders. It also checks that this updater runs
 * on a daemon thread whose class is nested in ActivityReportMetric.
 */
package com.ca.apm.agent.extension.mq.metrics;

import com.ca.apm.agent.extension.mq.MQExtensionTestBase;
import com.ca.apm.agent.extension.mq.MonitoredClasses.MonitoredClassFactory;
import com.wily.introscope.agent.api.DataRecorderFactory;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ActivityReportMetricTest extends MQExtensionTestBase {

    @Test
    void publishesItsFlagAndMessageThroughTheDataRecorders() throws Exception {
        // as the name formatter does for the first traced MQ object
        MonitoredClassFactory.loadMQClasses(qm);
        ActivityReportMetric.getInstance();
        long deadline = System.currentTimeMillis() + 10000;
        // The status message is written from the updater thread, so the test polls every 20 ms for
        // at most 10000 ms; past that deadline the asserts below fail on null instead of hanging.
        while (DataRecorderFactory.getRecordedValue(ActivityReportMetric.METRIC_STATUS_MESSAGE) == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(ActivityReportMetric.VALUE_STATUS_MESSAGE_INITIALIZATION, DataRecorderFactory.getRecordedValue(ActivityReportMetric.METRIC_STATUS_MESSAGE));
        assertEquals(ActivityReportMetric.VALUE_STATUS_ID_ACTIVITYREPORT_OFF, DataRecorderFactory.getRecordedValue(ActivityReportMetric.METRIC_STATUS));
        // the updater must not keep the application's JVM from exiting
        assertTrue(Thread.getAllStackTraces().keySet().stream()
                .anyMatch(thread -> thread.getClass().getEnclosingClass() == ActivityReportMetric.class && thread.isDaemon()));
    }
}
