// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.introscope.agent.trace;

import java.util.HashMap;
import java.util.Map;

/**
 * One traced call: the probe, the object the method was called on, its parameters and return
 * value, values the tracers keep on it, and the callback that adds its extra parameters to the
 * transaction trace.
 */
public class InvocationData {

    private final ProbeInformation fProbe;
    private final Object fInvocationObject;
    private final Object[] fParameters;
    private Object fReturnValue;
    private final Map<Object, Object> fValues = new HashMap<Object, Object>();
    private IInvocationDataParameterCallback fParameterCallback;

    public InvocationData(ProbeIdentification probe, Object invocationObject, Object... parameters) {
        fProbe = new ProbeInformation(probe);
        fInvocationObject = invocationObject;
        fParameters = parameters;
    }

    public ProbeInformation getProbeInformation() {
        return fProbe;
    }

    public Object getInvocationObject() {
        return fInvocationObject;
    }

    public int getInvocationParameterCount() {
        return fParameters.length;
    }

    public Object getInvocationParameterAsObject(int index) {
        return fParameters[index];
    }

    public Object getInvocationReturnValueAsObject() {
        return fReturnValue;
    }

    public void setInvocationReturnValue(Object returnValue) {
        fReturnValue = returnValue;
    }

    public Object get(Object key) {
        return fValues.get(key);
    }

    public void put(Object key, Object value) {
        fValues.put(key, value);
    }

    public void setParameterCallback(IInvocationDataParameterCallback callback) {
        fParameterCallback = callback;
    }

    /** Run by the agent when the transaction trace collects this call's extra parameters. */
    public void runParameterCallback(Map<String, String> extraParamsMap) {
        if (fParameterCallback != null) {
            fParameterCallback.IInvocationDataParameterCallback_addParameters(this, extraParamsMap);
        }
    }
}
