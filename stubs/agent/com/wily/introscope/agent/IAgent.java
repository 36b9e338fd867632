// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.introscope.agent;

import com.wily.introscope.agent.connection.IsengardServerConnectionManager;
import com.wily.introscope.agent.transactiontrace.TransactionTrace;
import com.wily.util.adt.ConcurrentMapFactory;
import com.wily.util.properties.hot.ConfigurationManager;

import java.util.Properties;

public interface IAgent {

    IsengardServerConnectionManager IAgent_getIsengardServerConnection();

    ConfigurationManager IAgent_getConfigurationManager();

    /** The agent's message localizer, handed on to the configuration properties. */
    Object IAgent_getStringLocalizer();

    Properties IAgent_getIndexedProperties();

    ConcurrentMapFactory IAgent_getConcurrentMapFactory();

    TransactionTrace IAgent_getComponentTracer();
}
