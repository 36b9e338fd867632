// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.introscope.agent.transactiontrace;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The transaction the current thread is in: its outgoing correlation id, the incoming ids recorded
 * on it and its extra parameters. The agent's component tracer adds to the current one.
 */
public class TransactionTrace {

    private static final ThreadLocal<TransactionTrace> sCurrent = new ThreadLocal<TransactionTrace>();

    private final String fOutgoingId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
    private final List<String> fIncomingIds = new ArrayList<String>();
    private final Map<String, String> fExtraParameters = new LinkedHashMap<String, String>();

    public static TransactionTrace current() {
        if (sCurrent.get() == null) {
            sCurrent.set(new TransactionTrace());
        }
        return sCurrent.get();
    }

    /** Ends the current thread's transaction; the next call to current() starts a new one. */
    public static void end() {
        sCurrent.remove();
    }

    public String getOutgoingId() {
        return fOutgoingId;
    }

    public List<String> getIncomingIds() {
        return fIncomingIds;
    }

    public Map<String, String> getExtraParameters() {
        return fExtraParameters;
    }

    public void addExtraParameter(String key, String value) {
        fExtraParameters.put(key, value);
    }
}
