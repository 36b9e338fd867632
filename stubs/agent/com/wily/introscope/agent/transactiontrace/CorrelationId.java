// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.introscope.agent.transactiontrace;

public class CorrelationId {

    private final String fId;

    /** The current transaction's outgoing correlation id. */
    public CorrelationId() {
        fId = TransactionTrace.current().getOutgoingId();
    }

    /** An id that came with a message; an incoming one is recorded on the current transaction. */
    public CorrelationId(String id, boolean incoming) {
        fId = id;
        if (incoming) {
            TransactionTrace.current().getIncomingIds().add(id);
        }
    }

    public String getOutgoingCorrelationIdStrippedForHeader() {
        return fId;
    }
}
