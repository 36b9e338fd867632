// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.introscope.agent.trace;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.stat.IDataAccumulator;
import com.wily.util.properties.AttributeListing;

/** A tracer the agent runs around each call its probe is placed on. */
public abstract class ASingleMetricTracerFactory {

    private final IAgent fAgent;

    public ASingleMetricTracerFactory(IAgent agent, AttributeListing parameters, ProbeIdentification probe, Object sampleTracedObject) {
        fAgent = agent;
    }

    protected abstract IDataAccumulator createDataAccumulator(String accessIdentifier);

    public abstract void ITracer_startTrace(int tracerIndex, InvocationData data);

    public abstract void ITracer_finishTrace(int tracerIndex, InvocationData data);

    public IAgent getAgent() {
        return fAgent;
    }
}
