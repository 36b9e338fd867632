// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.introscope.agent.trace;

/** The class and method a probe was placed on. */
public class ProbeIdentification {

    private final String fClassName;
    private final String fMethodName;

    public ProbeIdentification(String className, String methodName) {
        fClassName = className;
        fMethodName = methodName;
    }

    public String getProbeClassName() {
        return fClassName;
    }

    public String getProbeMethodName() {
        return fMethodName;
    }
}
