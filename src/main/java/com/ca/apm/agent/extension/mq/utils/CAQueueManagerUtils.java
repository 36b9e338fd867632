package com.ca.apm.agent.extension.mq.utils;

import com.ca.apm.agent.extension.mq.constants.MQClassConstants;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerUtil;
import com.ca.apm.agent.extension.mq.tracer.TraceProperties;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * These are static helpers that open short-lived MQQueueManager connections by reflection.
 * Resolved classes, constructors and names are cached across calls.
 */
public final class CAQueueManagerUtils implements MQClassConstants {
	private static final String CLASS_NAME = "CAQueueManagerUtils.";
	private static ClassLoader classLoader = null;
	private static Class<?> cls_MQQueueManager = null;
	private static Constructor<?> constructor_MQQueueManager = null;
	private static Constructor<?> constructor_BindingMQQueueManager = null;
	private static Method mMQQueueManager_disconnect = null;
	private static IModuleFeedbackChannel logger = MQPPLog.getLogger();
	private static ConcurrentHashMap<String, String> queueManagerNamesMap = new ConcurrentHashMap<String, String>();
	/** The indicator used for the queue manager names map to indicate the queue manager is not available */
	private static String QM_UNAVAILABLE_INDICATOR = "CA_WILY_QM:";
	/** After this interval we want to check the QM is available again */
	private static final long QM_UNAVAILABLE_CLEANUP_INTERVAL = 15 * 60 * 1000;

	/**
	 * This is 24 hours, 86,400,000 ms. The long literals keep the product in long arithmetic.
	 */
	private static final long CLEANUP_INTERVAL = 24l * 60l * 60l * 1000l;

	private static long cleanUpTimeStamp = System.currentTimeMillis();

	/**
	 * Extract the queue manager name for a MQManagedConnection object.
	 * 
	 * @param mqManagedConnectionObject
	 *            managed connection whose "properties" field holds the connection properties
	 * @return Queue Manager Name
	 * @throws Exception
	 *             if connecting to the queue manager fails
	 */
	public static String getQueueManagerDetailFromMQManConnJ11(Object mqManagedConnectionObject) throws Exception {
		String METHOD_NAME = "getQueueManagerDetailFromMQManConnJ11(mqManagedConnectionObject) ";
		String qmName = "";
		Hashtable<Object, Object> props = new Hashtable<Object, Object>();

		Class<? extends Object> mqManagedConnectionClass = mqManagedConnectionObject.getClass();
		Object mqQueueManagerObject = null;

		refreshCache();
		// MQ classes are resolved through the managed connection's class loader. The handles are
		// then cached statically and reused for every later caller.
		if (classLoader == null || constructor_MQQueueManager == null) {
			classLoader = mqManagedConnectionClass.getClassLoader();
			cls_MQQueueManager = Class.forName("com.ibm.mq.MQQueueManager", false, classLoader);
			constructor_MQQueueManager = cls_MQQueueManager.getConstructor(String.class, Hashtable.class);
		}
		props = (Hashtable) ReflectionUtils.getFieldValueOfObject(mqManagedConnectionClass, mqManagedConnectionObject, "properties");
		// Hostname is empty for BINDING mode connections
		if (props != null) {
			String hostname = props.get("hostname") == null ? null : String.valueOf(props.get("hostname"));
			String port = String.valueOf(props.get("port"));
			//In case of localBinding mode hostname property = null
			if((hostname == null || hostname.trim().length() == 0) && "MQSeries Bindings".equals(props.get("transport")))   
				hostname = "localhost";
			if ((hostname != null) && (hostname.trim().length() != 0) && (port != null) && (port.trim().length() != 0)) {
				String hostPortKey = hostname + "|" + port;
				qmName = queueManagerNamesMap.get(hostPortKey);
				if (logger.isDebugEnabled(MQPPLog.getModule())) {
					logger.debug(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME + "Queue Manager Name from Cache: " + qmName + " for "
							+ hostPortKey);
				}
				//Leave if something was there in map with valid value, or we reached the map limit
				if ((qmName != null) && (qmName.trim().length() != 0) && !qmName.startsWith(QM_UNAVAILABLE_INDICATOR)
						|| queueManagerNamesMap.size() >= TraceProperties.queueManagerNamesMapSize) {
					// Without a valid cached name the map is at its limit, so the name is "Default".
					if (qmName == null || qmName.trim().length() == 0 || qmName.startsWith(QM_UNAVAILABLE_INDICATOR)) {
						logger.warn(
								"QM name will not be retrieved by connecting to MQ server as queueManagerNamesMap size reached max count.Please increase the size by setting introscope.agent.mq.queuemanager.connection.size property");
						qmName = "Default";
					}
				} else {
					Object[] arg = new Object[] { "", props };
					try {
						// 1. If a map value has not been put in there then we want to try and add one in.
						// 2. If a map value was put in for a QM unavailable then we want to check it is still
						//    unavailable if 15 minutes has gone by since checking it
						if (qmName != null && qmName.startsWith(QM_UNAVAILABLE_INDICATOR)) {
							// The cached value after a failed connect is the marker followed by
							// the time of that failure in milliseconds. For example,
							// "CA_WILY_QM:1000" allows a new attempt once the current time exceeds
							// 1000 + 900000.
							long lastTimeStampCheck = Long.parseLong(qmName.substring(QM_UNAVAILABLE_INDICATOR.length()));
							if (System.currentTimeMillis() - lastTimeStampCheck > QM_UNAVAILABLE_CLEANUP_INTERVAL) {
								// 15 minutes has passed so let's try and create a connection again.
								// if it fails then put the qmName back to QM_UNAVAILABLE_INDICATOR.
								// If it connects! then push whatever QMNAME was found out to the map.
								mqQueueManagerObject = constructor_MQQueueManager.newInstance(arg);
							} else {
								// Within the 15 minute window no connection is tried. The marker
								// stays in the map and the caller gets "".
								qmName = "";
							}
						} else {
							// No name cached yet, so connect to look it up.
							mqQueueManagerObject = constructor_MQQueueManager.newInstance(arg);
						}
					} catch (Exception e) {
						logger.warn(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME + "Could not connect to queue manager at " + hostPortKey);
						// The failure time is stored so that later calls for the same host|port
						// wait 15 minutes before reconnecting. The exception still reaches the
						// caller.
						queueManagerNamesMap.put(hostPortKey, QM_UNAVAILABLE_INDICATOR + System.currentTimeMillis());
						disconnectQueueManager(mqQueueManagerObject);
						throw e;
					}
				}
				// The connection is only opened to read the name. It is always disconnected, even
				// if reading the name throws.
				if (mqQueueManagerObject != null) {
					try {
						qmName = getQMName(mqQueueManagerObject);
						// Cache the name once the connection to the QM succeeded
						queueManagerNamesMap.put(hostPortKey, qmName);
					} finally {
						disconnectQueueManager(mqQueueManagerObject);
						mqQueueManagerObject = null;
					}
				}
			}
			if (logger.isDebugEnabled(MQPPLog.getModule())) {
				logger.debug(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME + "Queue Manager Name: " + qmName);
			}
		}
		return qmName;
	}

	/**
	 * Returns the cached name for the object's host|port if one exists and is not the unavailable
	 * marker. Otherwise it asks the queue manager. It never throws, and it yields "" on failure.
	 */
	public static String getQMName(Object mqQueueManagerObject) {
		String METHOD_NAME = "getQMName(mqQueueManagerObject) ";
		String qmName = "";
		try {
			String hostPortKey = null;
			String hostName = CAMQUtils.getPropertyMQQueueManager(mqQueueManagerObject, "hostname");
			String port = CAMQUtils.getPropertyMQQueueManager(mqQueueManagerObject, "port");
			if ((hostName != null) && (port != null))
				hostPortKey = hostName + "|" + port;

			if (queueManagerNamesMap.containsKey(hostPortKey) && !queueManagerNamesMap.get(hostPortKey).startsWith(QM_UNAVAILABLE_INDICATOR))
				qmName = queueManagerNamesMap.get(hostPortKey);
			else {
				if (mqQueueManagerObject != null) {
					Object[] arglist = { new Integer(2015), new Integer(48) };
					qmName = (String) ReflectionUtils.invokeMethodOnObject(mqQueueManagerObject, "getAttributeString", new Class[] {
							int.class, int.class }, arglist);
					qmName = ((qmName != null) ? qmName.trim() : qmName);
				}
			}
		} catch (Exception e) {
			logger.warn(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME, e);
		}
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME + "Queue Manager Name: " + qmName);
		}
		return qmName;
	}

	/**
	 * Returns a connected queue manager, or null when inputs are null, the connection limit is
	 * reached, or connecting fails. A non-null result must be disconnected by the caller.
	 */
	public static Object getQueueManagerObject(Object mqjmsobject, Map<Object, Object> props, String queueName) {
		String METHOD_NAME = "getQueueManagerObject(mqjmsobject,props) ";
		Object qmgrObj = null;
		refreshCache();

		if (mqjmsobject != null && props != null) {
			try {
				if (classLoader == null) {
					classLoader = mqjmsobject.getClass().getClassLoader();
					cls_MQQueueManager = Class.forName("com.ibm.mq.MQQueueManager", false, classLoader);
				}
				String connectionMode = (String) props.get("TRANSPORT_MODE");
				if (CAMQUtils.MQCONN_BINDING_MODE.equals(connectionMode)) {
					if (constructor_BindingMQQueueManager == null)
						constructor_BindingMQQueueManager = cls_MQQueueManager.getConstructor(String.class);
					String qmName = (String) props.get("QUEUEMANAGER_NAME");
					// A new connection is only made while the queue repository is below the
					// configured limit.
					if (QueueRepository.queueVOsMap.size() < TraceProperties.queueManagerMaxConnectionsForCrossProcess) {
						Object[] arg = new Object[] { qmName };
						qmgrObj = constructor_BindingMQQueueManager.newInstance(arg);
					} else {
						logger.info(
								MQPPLog.getModule(),
								CLASS_NAME
										+ METHOD_NAME
										+ "queueVOsMap reached max count of 500.MQ extension will not be generating transaction trace for put operation even though CPT is true"
										+ "Set introscope.agent.mq.queuemanager.connection.count to increase the map size");
					}
				} else {
					if (constructor_MQQueueManager == null)
						constructor_MQQueueManager = cls_MQQueueManager.getConstructor(String.class, Hashtable.class);
					Hashtable<Object, Object> properties = new Hashtable<Object, Object>();
					// The constructor needs a Hashtable, so the map is copied. A null key or value
					// makes Hashtable throw, and that is logged below.
					properties.putAll(props);
					if (QueueRepository.queueVOsMap.size() < TraceProperties.queueManagerMaxConnectionsForCrossProcess) {
						Object[] arg = new Object[] { "", properties };
						qmgrObj = constructor_MQQueueManager.newInstance(arg);
					} else {
						logger.info(
								MQPPLog.getModule(),
								CLASS_NAME
										+ METHOD_NAME
										+ "queueVOsMap reached max count of 500.MQ extension will not be generating transaction trace for put operation even though CPT is true"
										+ "Set introscope.agent.mq.queuemanager.connection.count to increase the map size");
					}
				}
			} catch (Exception e) {
				logger.warn(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME, e);
				// qmgrObj is still null if the constructor threw. disconnectQueueManager ignores
				// null.
				disconnectQueueManager(qmgrObj);
			}
		}
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME + "qmgrObj: " + qmgrObj);
		}
		return qmgrObj;
	}

	/**
	 * Close MQQueueManager connection object
	 * 
	 * @param mqQueueManager
	 *            the MQQueueManager to disconnect, may be null
	 */
	public static void disconnectQueueManager(Object mqQueueManager) {
		String METHOD_NAME = "disconnectQueueManager(mqQueueManager) ";
		if (mqQueueManager != null) {
			Class<? extends Object> mqQueueManagerClass = mqQueueManager.getClass();
			try {
				// closing QMgr connection
				if (mMQQueueManager_disconnect == null)
					mMQQueueManager_disconnect = mqQueueManagerClass.getMethod("disconnect");
				mMQQueueManager_disconnect.invoke(mqQueueManager);
				mqQueueManager = null;
			} catch (Exception e) {
				logger.warn(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME, e);
			}
		}
	}

	/**
	 * Runs at the start of each public lookup, so caches are only cleared when a lookup happens.
	 */
	private static void refreshCache() {
		// Once a day, all three caches are dropped together so that stale queue manager names and
		// queue data are rebuilt.
		if (System.currentTimeMillis() - cleanUpTimeStamp > CLEANUP_INTERVAL) {
			cleanUpTimeStamp = System.currentTimeMillis();
			queueManagerNamesMap.clear();
			QueueRepository.queueVOsMap.clear();
			MQTransactionTracerUtil.clearAllObjects();
		}
	}
}
