// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.introscope.agent.trace;

public class ProbeInformation {

    private final ProbeIdentification fIdentification;

    public ProbeInformation(ProbeIdentification identification) {
        fIdentification = identification;
    }

    public ProbeIdentification getProbeIdentification() {
        return fIdentification;
    }
}
