package com.ca.apm.agent.extension.mq.constants;

/**
 * Marks the classes that work on MQ classes by name. It declares no members.
 */
public interface MQClassConstants {
}
