// Stand-in for the APM agent that loads the extension (not part of the extension).
package com.wily.introscope.spec.server.transactiontrace;

public interface ITransactionTraceFilter {
}
