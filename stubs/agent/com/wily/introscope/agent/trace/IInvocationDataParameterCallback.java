// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.introscope.agent.trace;

import java.util.Map;

public interface IInvocationDataParameterCallback {

    void IInvocationDataParameterCallback_addParameters(InvocationData invocation, Map extraParamsMap);
}
