// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.introscope.agent.api;

public class StringEventDataRecorder {

    private final String fMetricName;

    StringEventDataRecorder(String metricName) {
        fMetricName = metricName;
    }

    public boolean isRemoved() {
        return false;
    }

    public boolean isShutoff() {
        return false;
    }

    public void recordDataPoint(String value) {
        DataRecorderFactory.record(fMetricName, value);
    }
}
