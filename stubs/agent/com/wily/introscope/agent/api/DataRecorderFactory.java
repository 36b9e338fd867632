// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.introscope.agent.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Creates data recorders; the values they record are kept under their metric names. */
public class DataRecorderFactory {

    private static final Map<String, Object> sRecorded = new ConcurrentHashMap<String, Object>();

    public static IntCounterDataRecorder createIntCounterDataRecorder(String metricName) {
        return new IntCounterDataRecorder(metricName);
    }

    public static StringEventDataRecorder createStringEventDataRecorder(String metricName) {
        return new StringEventDataRecorder(metricName);
    }

    /** The last value recorded under the metric name, as the agent reports it. */
    public static Object getRecordedValue(String metricName) {
        return sRecorded.get(metricName);
    }

    static void record(String metricName, Object value) {
        sRecorded.put(metricName, value);
    }
}
