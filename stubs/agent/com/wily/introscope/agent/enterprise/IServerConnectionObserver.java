// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.introscope.agent.enterprise;

import com.wily.introscope.spec.metric.AgentMetric;
import com.wily.introscope.spec.server.transactiontrace.ITransactionTraceFilter;

public interface IServerConnectionObserver {

    void agentControlSetReportingState(boolean reportingState);

    void agentControlStartReportingMetric(AgentMetric metricToReport);

    void agentControlStopReportingMetric(AgentMetric metricToStop);

    void agentControlAddTTFilter(ITransactionTraceFilter traceFilter);

    void agentControlRemoveTTFilter(ITransactionTraceFilter traceFilter);

    void serverConnectionCycleFailed(int cycle);

    void serverConnected();

    void serverDisconnected();
}
