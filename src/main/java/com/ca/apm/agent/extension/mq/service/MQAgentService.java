package com.ca.apm.agent.extension.mq.service;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerUtil;
import com.ca.apm.agent.extension.mq.tracer.TraceProperties;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.connection.IsengardServerConnectionManager;
import com.wily.introscope.agent.enterprise.IServerConnectionObserver;
import com.wily.introscope.agent.service.IDynamicService;
import com.wily.introscope.spec.metric.AgentMetric;
import com.wily.introscope.spec.server.transactiontrace.ITransactionTraceFilter;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;

import java.util.Map;

/**
 * Extension which registers a server connection observer that tracks Transaction Trace filters.
 *
 * When the last TT filter is removed, the state of the MQ products's instrumented classes
 * is reset to default.
 *
 * In case of a change to the way instrumentation is done to instrumented classes 
 * by MQ Products Agent extension, then it needs to be ensured that state of the instrumented 
 * classes must be reset to default on trigger condition.
 *
 */
public class MQAgentService implements IDynamicService 
{

	public static final Module MQServiceModule = new Module("MQAgentService");
	public static final String MQServiceModuleName = MQServiceModule.getName();
    private static IModuleFeedbackChannel logger =MQPPLog.getLogger();

	/**
	 * Number of transaction trace filters currently active. It is static, so every observer
	 * registered by any instance shares it. It returns to zero when the last filter is removed.
	 */
	private static volatile int count = 0;

	public MQAgentService()
	{
	}

	@Override
	public int IAgentService_getServiceVersion() 
	{
		return 2;
	}

	@Override
	public void IAgentService_startService(IAgent agent, Map map) throws Exception 
	{	
		logger.info(MQServiceModule, "MQAgentService: Trying for IAgent_getIsengardServerConnection()");
		 // Need to get the connection manager to be able to register for Agent Controls
		IsengardServerConnectionManager iscmgr = null;
		// Runs before the wait loop, so the MQ configuration properties are registered even while
		// no connection manager is available yet. Repeated calls do not register them again.
		TraceProperties.init(agent);
		// Blocks the starting thread until the agent supplies a connection manager, retrying every
		// 15 seconds with no upper limit. An interrupt during the sleep ends the wait by throwing
		// out of startService.
		while(true) 
		{
			iscmgr = agent.IAgent_getIsengardServerConnection();
			if (iscmgr != null) 
			{
				logger.info("MQAgentService: Got IAgent_getIsengardServerConnection() successfully");
				break;
			} 
			else {
				logger.debug("MQAgentService: IAgent_getIsengardServerConnection() returns null. "
						+ "Going to sleep for 15 sec before retrying for connection. It is important for MQAgentService to get register.");
				Thread.sleep(15000);
			}
		}

		// Always true here, because the loop exits only with a non-null manager.
		if (iscmgr != null) 
		{
			// Any changes in the Connection State of the AgentManager will be notified now
			iscmgr.addConnectionObserver(new IServerConnectionObserver() 
			{
				@Override
				public void agentControlSetReportingState(boolean reportingState) {
				}
				@Override
				public void agentControlStartReportingMetric(AgentMetric metricToReport) {
				}
				@Override
				public void agentControlStopReportingMetric(AgentMetric metricToStop) {
				}

				// Counts the active TT filters; tracer state is cleared once the last one is removed
				@Override
				public synchronized void agentControlAddTTFilter(ITransactionTraceFilter traceFilter) 
				{
					// Both branches end with the count one higher. Starting from zero simply
					// yields 1.
					if (count == 0)
						count = 1;
					else
						count++;
				}

				@Override
				public synchronized void agentControlRemoveTTFilter(ITransactionTraceFilter traceFilter) 
				{
					// Removing the last filter clears all tracer objects and resets the count. A
					// removal arriving at zero is ignored, so the count never goes negative. For
					// example, two adds followed by three removes leave 0, with one clear.
					if (count == 1)
					{
						MQTransactionTracerUtil.clearAllObjects();
						count = 0;
					}
					else if(count != 0)
						count--;
				}

				@Override
				public void serverConnectionCycleFailed(int cycle) {
				}

				@Override
				public void serverConnected() {
				}

				@Override
				public void serverDisconnected() 
				{
					logger.info("Call serverDisconnected()");
				}
			});
		}
	}

	@Override
	public void IAgentService_stopService(IAgent agent) throws Exception {
	}
}
