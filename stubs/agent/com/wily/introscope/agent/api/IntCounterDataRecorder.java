// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.introscope.agent.api;

public class IntCounterDataRecorder {

    private final String fMetricName;

    IntCounterDataRecorder(String metricName) {
        fMetricName = metricName;
    }

    public boolean isRemoved() {
        return false;
    }

    public boolean isShutoff() {
        return false;
    }

    public void recordCurrentValue(int value) {
        DataRecorderFactory.record(fMetricName, Integer.valueOf(value));
    }
}
