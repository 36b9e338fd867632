// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.introscope.agent.service;

import com.wily.introscope.agent.IAgent;

import java.util.Map;

public interface IDynamicService {

    int IAgentService_getServiceVersion();

    void IAgentService_startService(IAgent agent, Map map) throws Exception;

    void IAgentService_stopService(IAgent agent) throws Exception;
}
