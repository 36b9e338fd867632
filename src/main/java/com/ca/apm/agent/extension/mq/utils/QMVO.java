package com.ca.apm.agent.extension.mq.utils;

/**
 * The name of one queue manager connection.
 */
public class QMVO {

	private final String qmName;

	QMVO(String qmName) {
		this.qmName = qmName;
	}

	public String getQMName() {
		return qmName;
	}
}
