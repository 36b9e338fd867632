// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.introscope.agent;

/** Hands out the agent that the host registered. */
public class AgentShim {

    private static volatile IAgent sAgent;

    public static IAgent getAgent() throws AgentNotAvailableException {
        IAgent agent = sAgent;
        if (agent == null) {
            throw new AgentNotAvailableException("No agent has been registered");
        }
        return agent;
    }

    public static void setAgent(IAgent agent) {
        sAgent = agent;
    }
}
