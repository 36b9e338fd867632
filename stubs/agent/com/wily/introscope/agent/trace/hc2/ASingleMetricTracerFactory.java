// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.introscope.agent.trace.hc2;

import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.IStackElement;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.trace.cas.IRepository;
import com.wily.introscope.agent.trace.cas.ISharedMetricHolder;
import com.wily.util.properties.AttributeListing;

public abstract class ASingleMetricTracerFactory extends com.wily.introscope.agent.trace.ASingleMetricTracerFactory {

    public interface ISingleMetricHolder {
    }

    public ASingleMetricTracerFactory(IAgent agent, AttributeListing parameters, ProbeIdentification probe, Object sampleTracedObject) {
        super(agent, parameters, probe, sampleTracedObject);
    }

    protected abstract void doOnStartTrace(int tracerIndex, IStackElement element, ISingleMetricHolder holder);

    protected abstract void doOnEndTrace(int tracerIndex, IStackElement element, ISingleMetricHolder holder);

    protected abstract IRepository getRepository(InvocationData data, ISharedMetricHolder holder);
}
