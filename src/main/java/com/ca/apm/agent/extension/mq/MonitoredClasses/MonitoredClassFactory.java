/*
 * Maps the exact class names of monitored MQ and JMS classes to the PlaceHolder that reads metric
 * name parts from their instances. It also records whether the MQ classes could be loaded from an
 * invocation object's class loader. The map is filled once in the static initializer and is only
 * read afterwards, so a subclass or an unlisted class gets null from getInstance.
 */
package com.ca.apm.agent.extension.mq.MonitoredClasses;

import com.ca.apm.agent.extension.mq.jms.MonitoredClasses.CAMQJMSConnectionConsumer;
import com.ca.apm.agent.extension.mq.jms.MonitoredClasses.CAMQJMSFacadeMessageListener;
import com.ca.apm.agent.extension.mq.jms.MonitoredClasses.CAMQJMSQueueSession;
import com.ca.apm.agent.extension.mq.jms.MonitoredClasses.CAMQJMSWMQConsumerShadow;
import com.ca.apm.agent.extension.mq.utils.MQClassLoaderUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Picks the PlaceHolder that reads metric name parts from an instance of a monitored MQ or JMS
 * class, matched by exact class name.
 */
public class MonitoredClassFactory {

	/**
	 * Set once the MQ and JMS classes have been loaded from an invocation object's class loader.
	 */
	public static volatile boolean classesLoaded = false;

	/**
	 * Keys are full binary names, with $ for nested classes; several names share one PlaceHolder
	 * instance, so any state a PlaceHolder keeps is shared across those classes.
	 */
	private static final Map<String, PlaceHolder> placeHolders = new HashMap<String, PlaceHolder>();

	static {
		placeHolders.put("com.ibm.mq.MQQueueManager", new CAMQQueueManager());
		placeHolders.put("com.ibm.mq.MQQueue", new CAMQQueue());
		placeHolders.put("com.ibm.mq.MQTopic", new CAMQTopic());
		placeHolders.put("com.ibm.mq.MQDistributionList", new CAMQDistributionList());
		placeHolders.put("com.ibm.mq.MQProcess", new CAMQProcess());
		placeHolders.put("com.ibm.mq.MQSESSION", new CAMQSESSION());
		placeHolders.put("com.ibm.mq.MQSESSIONClient", new CAMQSESSIONClient());
		placeHolders.put("com.ibm.mq.MQManagedConnectionJ11", new CAMQManagedConnectionJ11());
		placeHolders.put("com.ibm.mq.jms.MQConnectionConsumer", new CAMQJMSConnectionConsumer());
		PlaceHolder facadeMessageListener = new CAMQJMSFacadeMessageListener();
		// Both nested FacadeMessageListener classes map to the same listener PlaceHolder.
		placeHolders.put("com.ibm.mq.jms.MQSession$FacadeMessageListener", facadeMessageListener);
		placeHolders.put("com.ibm.mq.jms.MQMessageConsumer$FacadeMessageListener", facadeMessageListener);
		PlaceHolder queueSession = new CAMQJMSQueueSession();
		// All six session classes, plain and XA, share one session PlaceHolder.
		for (String session : new String[] { "MQSession", "MQQueueSession", "MQTopicSession", "MQXASession", "MQXAQueueSession", "MQXATopicSession" }) {
			placeHolders.put("com.ibm.mq.jms." + session, queueSession);
		}
		PlaceHolder consumerShadow = new CAMQJMSWMQConsumerShadow();
		// The anonymous class WMQSession$1 also gets the consumer shadow PlaceHolder.
		for (String shadow : new String[] { "WMQConsumerShadow", "WMQSyncConsumerShadow", "WMQAsyncConsumerShadow", "WMQSession$1" }) {
			placeHolders.put("com.ibm.msg.client.wmq.internal." + shadow, consumerShadow);
		}
	}

	public static void loadMQClasses(Object invocationObject) {
		// The loader comes from the invocation object's class; classesLoaded takes whatever
		// initialize returns, so a later failed load sets it back to false, and volatile lets
		// other threads see the new value.
		classesLoaded = MQClassLoaderUtil.initialize(invocationObject.getClass().getClassLoader());
	}

	/**
	 * Returns null for a class that is not monitored.
	 */
	public PlaceHolder getInstance(String className) {
		// The match is exact, so the name must be the runtime class's full binary name.
		return placeHolders.get(className);
	}
}
