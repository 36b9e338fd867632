// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.introscope.agent.connection;

import com.wily.introscope.agent.enterprise.IServerConnectionObserver;
import com.wily.introscope.spec.server.transactiontrace.ITransactionTraceFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the connection observers and tells them of the TT filters the server adds and removes. */
public class IsengardServerConnectionManager {

    private final List<IServerConnectionObserver> fObservers = new CopyOnWriteArrayList<IServerConnectionObserver>();

    public void addConnectionObserver(IServerConnectionObserver observer) {
        fObservers.add(observer);
    }

    public void addTTFilter(ITransactionTraceFilter filter) {
        for (IServerConnectionObserver observer : fObservers) {
            observer.agentControlAddTTFilter(filter);
        }
    }

    public void removeTTFilter(ITransactionTraceFilter filter) {
        for (IServerConnectionObserver observer : fObservers) {
            observer.agentControlRemoveTTFilter(filter);
        }
    }
}
