package com.ca.apm.agent.extension.mq.tracer;

/**
 * Marks the MQ transaction tracers and their helper. It declares no members.
 */
public interface MQTransactionTracerConstants {
}
