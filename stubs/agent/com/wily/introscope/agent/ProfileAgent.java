// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.introscope.agent;

import com.wily.introscope.agent.connection.IsengardServerConnectionManager;
import com.wily.introscope.agent.transactiontrace.TransactionTrace;
import com.wily.util.adt.ConcurrentMapFactory;
import com.wily.util.properties.hot.ConfigurationManager;

import java.util.Properties;

/** An agent configured from an agent profile, connected to its (in-process) server at once. */
public class ProfileAgent implements IAgent {

    private final Properties fProfile;
    private final ConfigurationManager fConfigurationManager;
    private final IsengardServerConnectionManager fConnection = new IsengardServerConnectionManager();
    private final ConcurrentMapFactory fMapFactory = new ConcurrentMapFactory();

    public ProfileAgent(Properties profile) {
        fProfile = profile;
        fConfigurationManager = new ConfigurationManager(profile);
    }

    public IsengardServerConnectionManager IAgent_getIsengardServerConnection() {
        return fConnection;
    }

    public ConfigurationManager IAgent_getConfigurationManager() {
        return fConfigurationManager;
    }

    public Object IAgent_getStringLocalizer() {
        return null;
    }

    public Properties IAgent_getIndexedProperties() {
        return fProfile;
    }

    public ConcurrentMapFactory IAgent_getConcurrentMapFactory() {
        return fMapFactory;
    }

    /** The component tracer that collects extra parameters is the current transaction's trace. */
    public TransactionTrace IAgent_getComponentTracer() {
        return TransactionTrace.current();
    }
}
