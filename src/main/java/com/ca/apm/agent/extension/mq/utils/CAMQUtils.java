/*
 * Reads IBM MQ and JMS client connection details out of live client objects, using reflection on
 * their fields and their getStringProperty method. An agent-provided map, shared by two static
 * methods, links each consumer or producer object to its destination: one method stores the pair
 * and the other looks it up. The property getters fall back to related properties when a value is
 * blank, and they return trimmed text with "" in place of null. getJMSObjectProperties gathers
 * host, channel, port, mode, queue manager and cipher suite into one map, and two helpers reshape
 * queue names.
 */
package com.ca.apm.agent.extension.mq.utils;

import com.ca.apm.agent.extension.mq.constants.MQClassConstants;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.wily.introscope.agent.AgentNotAvailableException;
import com.wily.introscope.agent.AgentShim;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.adt.IWeakIdentityMap;
import com.wily.util.feedback.IModuleFeedbackChannel;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

@SuppressWarnings("deprecation")
public final class CAMQUtils implements MQClassConstants {

	private static final String CLASS_NAME = "CAMQUtils.";
	public static final String HOST_NAME_PROPERTY = "hostname";

	public static final String CHANNEL_PROPERTY = "channel";

	public static final String PORT_PROPERTY = "port";

	public static final String CCSID_PROPERTY = "CCSID";

	/**
	 * Holds "0". getJMSObjectProperties compares the XMSC_WMQ_CONNECTION_MODE string with it to
	 * detect bindings mode.
	 */
	public static final String MQCONN_BINDING_MODE = Integer.toString(0);

	public static final String TRANSPORT_PROPERTY = "transport";

	public static final String TRANSPORT_MQSERIES_CLIENT = "MQSeries Client";

	public static final String TRANSPORT_MQSERIES_BINDINGS = "MQSeries Bindings";

	public static final String TRANSPORT_MODE = "TRANSPORT_MODE";

	public static final String QUEUEMANAGER_NAME = "QUEUEMANAGER_NAME";

	/**
	 * Equals the length of "Queues", the prefix that checkMultipleQueues keeps in front of the
	 * last '|'.
	 */
	private static final int QUEUE_PREFIX_LENGTH = 6;
	
	/**
	 * Stays null if the static block cannot reach the agent. Otherwise it is the map named
	 * "jmsConsumerToDestination" from the agent's concurrent map factory.
	 */
	private static IWeakIdentityMap consumersOrProducersInfo = null;
	private static IModuleFeedbackChannel logger =  MQPPLog.getLogger();

	static {
		IAgent agent = null;
		try {
			// An AgentNotAvailableException is logged as a warning, with its details at debug
			// level, and does not stop the class from loading.
			agent = AgentShim.getAgent();
			consumersOrProducersInfo = agent.IAgent_getConcurrentMapFactory().getConcurrentCappedWeakIdentityMap("jmsConsumerToDestination");
		} catch (AgentNotAvailableException e) {
			logger.warn(MQPPLog.getModule(), "AgentNotAvailableException");
			logger.debug(e);
		}

	}

	/**
	 * Records the destination under the consumer or producer object, so that
	 * getDestinationInfoFromSession can find it later from the same object.
	 */
	public static void populateConsumerOrProducerDetails(Object msgConsumerOrProducer, Object jmsDestination) {
		consumersOrProducersInfo.putWeak(msgConsumerOrProducer, jmsDestination);
	}

	/**
	 * Returns whatever populateConsumerOrProducerDetails stored for this exact object.
	 */
	public static Object getDestinationInfoFromSession(Object msgConsumerOrProducer) {
		return consumersOrProducersInfo.getWeak(msgConsumerOrProducer);
	}

	/**
	 * Reads the "properties" Hashtable field of a managed-connection object and returns the named
	 * entry as trimmed text. A missing host name is given as "localhost" for bindings transport or
	 * a native session.
	 */
	public static String getPropertyMQManagedConnection(Object mqManConObject, String propertyName) throws Exception {
		final String METHOD_NAME = "getPropertyMQManagedConnection ";
		Object propertyValue = null;
		Hashtable<Object, Object> props = null;
		if (mqManConObject != null) {
			Class<?> mqManConClass = mqManConObject.getClass();

			props = (Hashtable<Object, Object>) ReflectionUtils.getFieldValueOfObject(mqManConClass, mqManConObject, "properties");
			propertyValue = props.get(propertyName);

			// Bindings mode and native MQSESSION connections are local to this host
			if (HOST_NAME_PROPERTY.equals(propertyName)) {
				if (propertyValue == null) {
					// The transport entry is read only when no host name is stored. Bindings
					// transport means the queue manager is on this host.
					if (props.get(TRANSPORT_PROPERTY).toString().trim().equals(TRANSPORT_MQSERIES_BINDINGS)) {
						propertyValue = "localhost";
					} else {
						// For any other transport, a "session" field whose class is
						// com.ibm.mq.MQSESSION also counts as a local connection.
						Object mqSESSIONObject = ReflectionUtils.getFieldValueOfObject(mqManConObject.getClass(), mqManConObject, "session");
						if (mqSESSIONObject != null) {
							Class<?> mqSessionClassName = mqSESSIONObject.getClass();
							if ((mqSessionClassName.getName().equals("com.ibm.mq.MQSESSION")) && HOST_NAME_PROPERTY.equals(propertyName)) {
								propertyValue = "localhost";
							}
						}
					}
				}
			}
			if (logger.isDebugEnabled(MQPPLog.getModule())) {
				logger.debug(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME + "property Name: " + propertyName + " value: " + propertyValue);
			}
		}
		// A null object or a missing entry both come back as "", never null.
		return propertyValue == null ? "" : propertyValue.toString().trim();
	}

    /**
     * Follows the queue manager's "mqManCon" field to its managed connection and reads the
     * property from it through getPropertyMQManagedConnection. Returns "" when the queue manager
     * object is null.
     */
    public static String getPropertyMQQueueManager(Object mqQueueManagerObject, String propertyName) throws Exception {
        String propertyValue = "";
        Object mqManConObject = null;
        if (mqQueueManagerObject != null) {
            mqManConObject = ReflectionUtils.getFieldValueOfObject(mqQueueManagerObject.getClass(), mqQueueManagerObject, "mqManCon");
            propertyValue = getPropertyMQManagedConnection(mqManConObject, propertyName);
        }
        return propertyValue;

    }

	/**
	 * Finds the session that a JMS message belongs to by reading its "theSession" field. Returns
	 * null when the message is null or when the chosen class is not JmsMessageImpl.
	 */
	public static Object getMessageSessionObject(Object jmsBytesMessageImpl) throws Exception {
		final String METHOD_NAME = "getMessageSessionObject ";
		Object jmstheSession = null;
		logger.debug(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME);
		if (jmsBytesMessageImpl != null) {
			// The superclass is tried first. When it is JmsPropertyContextImpl, the message's own
			// class is checked instead, so either layout can match JmsMessageImpl.
			Class<?> jmsMessageImplClass = jmsBytesMessageImpl.getClass().getSuperclass();
			if (jmsBytesMessageImpl != null) {
				if (jmsMessageImplClass.getName().equals("com.ibm.msg.client.jms.internal.JmsPropertyContextImpl")) {
					jmsMessageImplClass = jmsBytesMessageImpl.getClass();
				}
				if (jmsMessageImplClass.getName().equals("com.ibm.msg.client.jms.internal.JmsMessageImpl")) {
					jmstheSession = ReflectionUtils.getFieldValueOfObject(jmsMessageImplClass, jmsBytesMessageImpl, "theSession");
					if (logger.isDebugEnabled(MQPPLog.getModule())) {
						logger.debug(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME + jmstheSession.getClass().getName());
					}
				}
			}
		}
		return jmstheSession;
	}

	/**
	 * Walks from an MQ JMS session through "commonSess", "messageListener" and "listener" to the
	 * listener's "jmsDest" field. Returns null at any stage that does not match.
	 */
	public static Object getMQJMSListenerDestination(Object mqSessionObject) throws Exception {
		Object listenerDestination = null;
		if (mqSessionObject != null) {
			Class<?> mqSessionClass = mqSessionObject.getClass();
			// Queue, topic and XA sessions map to their direct superclass, and XA queue or topic
			// sessions map two levels up. Every other class is used as is when "commonSess" is
			// read.
			if (mqSessionClass.getName().equals("com.ibm.mq.jms.MQQueueSession")
					|| mqSessionClass.getName().equals("com.ibm.mq.jms.MQTopicSession")
					|| mqSessionClass.getName().equals("com.ibm.mq.jms.MQXASession")) {
				mqSessionClass = mqSessionClass.getSuperclass();
			} else if (mqSessionClass.getName().equals("com.ibm.mq.jms.MQXAQueueSession")
					|| mqSessionClass.getName().equals("com.ibm.mq.jms.MQXATopicSession")) {
				mqSessionClass = mqSessionClass.getSuperclass().getSuperclass();
			}

			Object jmsSessionObject = ReflectionUtils.getFieldValueOfObject(mqSessionClass, mqSessionObject, "commonSess");

			if (jmsSessionObject != null) {
				Class<?> jmsSessionClass = jmsSessionObject.getClass();
				// The same class mapping is applied on the internal JMS session side before it is
				// compared with JmsSessionImpl.
				if (jmsSessionClass.getName().equals("com.ibm.msg.client.jms.internal.JmsQueueSessionImpl")
						|| jmsSessionClass.getName().equals("com.ibm.msg.client.jms.internal.JmsTopicSessionImpl")
						|| jmsSessionClass.getName().equals("com.ibm.msg.client.jms.internal.JmsXASessionImpl")) {
					jmsSessionClass = jmsSessionClass.getSuperclass();
				} else if (jmsSessionClass.getName().equals("com.ibm.msg.client.jms.internal.JmsXATopicSessionImpl")
						|| jmsSessionClass.getName().equals("com.ibm.msg.client.jms.internal.JmsXAQueueSessionImpl")) {
					jmsSessionClass = jmsSessionClass.getSuperclass().getSuperclass();
				}

				if (jmsSessionClass.getName().equals("com.ibm.msg.client.jms.internal.JmsSessionImpl")) {
					Object mqFacadeListenerObject = ReflectionUtils.getFieldValueOfObject(jmsSessionClass, jmsSessionObject,
							"messageListener");

					Object mdbWrapperObject = ReflectionUtils.getFieldValueOfObject(mqFacadeListenerObject.getClass(),
							mqFacadeListenerObject, "listener");
					// When the listener is a MessageEndpointWrapper, no destination is read and
					// null is returned.
					if (!mdbWrapperObject.getClass().getName().equals("com.ibm.mq.connector.inbound.MessageEndpointWrapper")) {
						listenerDestination = ReflectionUtils.getFieldValueOfObject(mdbWrapperObject.getClass(), mdbWrapperObject, "jmsDest");
					}
				}
			}
		}
		return listenerDestination;
	}

	/**
	 * Calls getStringProperty on the object and falls back to a second property when the result is
	 * blank. The method is synchronized on the class, so calls from different threads run one at a
	 * time.
	 */
	public static synchronized String getJMSObjectProperty(Object jmsObject, String xmsc_wmq_propertyConstant) throws Exception {
		final String METHOD_NAME = "getJMSObjectProperty ";
		String xmsc_wmq_propertyValue = "";
		if (jmsObject != null) {
			Object propertyValue = ReflectionUtils.invokeMethodOnObject(jmsObject, "getStringProperty", new Class[] { String.class },
					new Object[] { xmsc_wmq_propertyConstant });
			
			if (logger.isDebugEnabled(MQPPLog.getModule())) {
				logger.debug(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME + propertyValue);
			}

			// Non-String results are ignored, which leaves "" and lets the fallbacks below run.
			if (propertyValue != null) {
				if (propertyValue instanceof String) {
					xmsc_wmq_propertyValue = (String) propertyValue;
				}
			}
			// Fall back to the "host(port)" connection name list for host and port
			if ((xmsc_wmq_propertyValue == null || xmsc_wmq_propertyValue.trim().length() == 0) && "XMSC_WMQ_HOST_NAME".equals(xmsc_wmq_propertyConstant)) {
				xmsc_wmq_propertyConstant = "XMSC_WMQ_CONNECTION_NAME_LIST_INT";
				xmsc_wmq_propertyValue = (String) ReflectionUtils.invokeMethodOnObject(jmsObject, "getStringProperty", new Class[] { String.class },
						new Object[] { xmsc_wmq_propertyConstant });
				// Keeps the text before the first '(' of the list. For example,
				// "mqhost(1414),h2(1415)" gives "mqhost", so only the first entry is used. A list
				// without '(' names no port and is kept whole.
				xmsc_wmq_propertyValue = xmsc_wmq_propertyValue != null && xmsc_wmq_propertyValue.contains("(") ? xmsc_wmq_propertyValue.substring(0, xmsc_wmq_propertyValue.indexOf("(")) : xmsc_wmq_propertyValue;
			}
			// The host branch above renames the constant, so this port branch runs only for a port
			// request.
			if ((xmsc_wmq_propertyValue == null || xmsc_wmq_propertyValue.trim().length() == 0) && "XMSC_WMQ_PORT".equals(xmsc_wmq_propertyConstant)) {
				xmsc_wmq_propertyConstant = "XMSC_WMQ_CONNECTION_NAME_LIST_INT";
				xmsc_wmq_propertyValue = (String) ReflectionUtils.invokeMethodOnObject(jmsObject, "getStringProperty", new Class[] { String.class },
						new Object[] { xmsc_wmq_propertyConstant });
				// Keeps the text between the first '(' and the first ')'. For example,
				// "mqhost(1414)" gives "1414". A list without '(' names no port.
				xmsc_wmq_propertyValue = xmsc_wmq_propertyValue != null && xmsc_wmq_propertyValue.contains("(") ? xmsc_wmq_propertyValue.substring(xmsc_wmq_propertyValue.indexOf("(") + 1,
						xmsc_wmq_propertyValue.indexOf(")")) : "";
			
			}

			// A blank queue manager name falls back to the resolved queue manager property.
			if ((xmsc_wmq_propertyValue == null || xmsc_wmq_propertyValue.trim().length() == 0) && "XMSC_WMQ_QUEUE_MANAGER".equals(xmsc_wmq_propertyConstant)) {
				xmsc_wmq_propertyConstant = "XMSC_WMQ_RESOLVED_QUEUE_MANAGER";
				xmsc_wmq_propertyValue = (String) ReflectionUtils.invokeMethodOnObject(jmsObject, "getStringProperty", new Class[] { String.class },
						new Object[] { xmsc_wmq_propertyConstant });
				
			}
		}
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			// The log shows the fallback property name when a fallback was used.
			logger.debug(MQPPLog.getModule(),CLASS_NAME + METHOD_NAME + "PropertyName: " + xmsc_wmq_propertyConstant + " PropertyValue: " + xmsc_wmq_propertyValue);
		}
		return xmsc_wmq_propertyValue == null ? "" : xmsc_wmq_propertyValue.trim();
	}

	/**
	 * Gives the exception's message, or its toString() when the message is null.
	 */
	public static String getExceptionMessage(Exception e) {

		return e.getMessage() == null ? e.toString() : e.getMessage();
	}

	/**
	 * Works like getJMSObjectProperty but has no port fallback, and it tries the queue manager
	 * fallback before the host fallback. The result is cast straight to String instead of being
	 * checked with instanceof.
	 */
	public static String getWMQObjectProperty(Object jmsObject, String xmsc_wmq_propertyConstant) throws Exception {
		final String METHOD_NAME = "getWMQObjectProperty ";
		String xmsc_wmq_propertyValue = "";
		if (jmsObject != null) {

			xmsc_wmq_propertyValue = (String) ReflectionUtils.invokeMethodOnObject(jmsObject, "getStringProperty", new Class[] { String.class },
					new Object[] { xmsc_wmq_propertyConstant });

			if ((xmsc_wmq_propertyValue == null || xmsc_wmq_propertyValue.trim().length() == 0) && "XMSC_WMQ_QUEUE_MANAGER".equals(xmsc_wmq_propertyConstant)) {
				xmsc_wmq_propertyConstant = "XMSC_WMQ_RESOLVED_QUEUE_MANAGER";
				xmsc_wmq_propertyValue = (String) ReflectionUtils.invokeMethodOnObject(jmsObject, "getStringProperty", new Class[] { String.class },
						new Object[] { xmsc_wmq_propertyConstant });
			}

			if ((xmsc_wmq_propertyValue == null || xmsc_wmq_propertyValue.trim().length() == 0) && "XMSC_WMQ_HOST_NAME".equals(xmsc_wmq_propertyConstant)) {
				xmsc_wmq_propertyConstant = "XMSC_WMQ_CONNECTION_NAME_LIST_INT";
				xmsc_wmq_propertyValue = (String) ReflectionUtils.invokeMethodOnObject(jmsObject, "getStringProperty", new Class[] { String.class },
						new Object[] { xmsc_wmq_propertyConstant });
				// Like the host fallback in getJMSObjectProperty, this keeps the text before the
				// first '(', for example "mqhost(1414)" gives "mqhost".
				xmsc_wmq_propertyValue = xmsc_wmq_propertyValue != null && xmsc_wmq_propertyValue.contains("(") ? xmsc_wmq_propertyValue.substring(0, xmsc_wmq_propertyValue.indexOf("(")) : xmsc_wmq_propertyValue;
			}
		}
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME + "PropertyName: " + xmsc_wmq_propertyConstant + " PropertyValue: " + xmsc_wmq_propertyValue);
		}
		return xmsc_wmq_propertyValue == null ? "" : xmsc_wmq_propertyValue.trim();
	}

	/**
	 * Builds the connection map for a JMS object with one getJMSObjectProperty call per setting.
	 * The destination, when given, can supply the queue manager name.
	 */
	public static Map<Object, Object> getJMSObjectProperties(Object jmsObject, Object jmsDestination) throws Exception {
		final String METHOD_NAME = "getJMSObjectProperties ";
		Map<Object, Object> properties = new HashMap<Object, Object>();
		if (jmsObject != null) {
			String hostName = getJMSObjectProperty(jmsObject, "XMSC_WMQ_HOST_NAME");
			String channelName = getJMSObjectProperty(jmsObject, "XMSC_WMQ_CHANNEL");
			String portNo = getJMSObjectProperty(jmsObject, "XMSC_WMQ_PORT");
			String qmgrName = null;
			if (jmsDestination != null) {
				String basequeueManager = (String) ReflectionUtils.invokeMethodOnObject(jmsDestination, "getBaseQueueManagerName", new Class[] {}, new Object[] {});
				// A blank base queue manager name falls back to the object's own queue manager
				// property. Any other value, including null, is used as it stands.
				if (basequeueManager != null && "".equals(basequeueManager.trim())) {
					qmgrName = getJMSObjectProperty(jmsObject, "XMSC_WMQ_QUEUE_MANAGER");
				} else {
					qmgrName = basequeueManager;
				}
			} else {
				qmgrName = getJMSObjectProperty(jmsObject, "XMSC_WMQ_QUEUE_MANAGER");
			}
			String connectionMode = getJMSObjectProperty(jmsObject, "XMSC_WMQ_CONNECTION_MODE");
			String cipherSuite = getJMSObjectProperty(jmsObject, "XMSC_WMQ_SSL_CIPHER_SUITE");
			// For example, mode "0" with host "" gives "localhost", because bindings mode has no
			// network host.
			if (connectionMode.equals(MQCONN_BINDING_MODE) && (hostName == null || hostName.equals(""))) {
				hostName = "localhost";
			}
			properties.put(HOST_NAME_PROPERTY, hostName);
			properties.put(CHANNEL_PROPERTY, channelName);
			// The port is stored only when present, and it is stored as an Integer. A value that
			// does not parse as an int makes new Integer throw NumberFormatException.
			if (!portNo.equals("")) {
				properties.put(PORT_PROPERTY, new Integer(portNo));
			}
			
			properties.put(TRANSPORT_MODE, connectionMode);
			properties.put(QUEUEMANAGER_NAME, qmgrName);
			// The cipher suite key is added only when a suite is set.
			if (cipherSuite != null && !cipherSuite.equals("")) {
				properties.put("SSL Cipher Suite", cipherSuite);
			}
		}
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME + "properties: " + properties);
		}
		return properties;
	}

    // Keeps only the last segment with its "Queues|" prefix, or adds the prefix when missing
    public static String checkMultipleQueues(String queueName) {
        if (queueName != null && queueName.length() != 0) {
            int lastLocation = queueName.lastIndexOf('|');
            // For "Queues|Q1|Queues|Q2" the last '|' is at 16, and substring(10) gives
            // "Queues|Q2". Names whose last '|' is at or below index 6, such as "A|B", are
            // returned unchanged.
            if (lastLocation > QUEUE_PREFIX_LENGTH) {
                queueName = queueName.substring(lastLocation - QUEUE_PREFIX_LENGTH);
            } else if (lastLocation == -1) {
                // For example, a bare name "Q1" becomes "Queues|Q1".
                queueName = "Queues|" + queueName;
            }
        }
        return queueName;
    }
    
    /**
     * Cuts the name back to its last '/' and keeps the slash. For example, "a/b" gives "/b". A
     * name whose only '/' is at index 0, or that has none, is returned unchanged.
     */
    public static String formatJMSQueueName(String queueName) {
        if (queueName != null && queueName.length() != 0) {
            int lastLocation = queueName.lastIndexOf('/');
            if (lastLocation > 0) {
                queueName = queueName.substring(lastLocation);
            }
        }
        return queueName;
    }
        
}
