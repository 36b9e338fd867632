/*
 * Reads queue and topic names, queue attributes and code-page settings out of IBM MQ and JMS
 * objects through reflection, taking every MQ object as a plain Object. Each name getter catches
 * its own failure and returns a fallback (empty string, null or -1) instead of throwing into the
 * instrumented call. The two activation-spec lookups walk a chain of private fields and keep each
 * resolved Field in shared static slots, which is why they are synchronized. The code-page methods
 * form a pair: checkCcsidOnMsg decides whether a pushed message needs a reset and
 * getCcsidValueOnMessageHeader reads its value. updateMQGetOptions then uses the CCSID held by the
 * queue's QueueVO to add a convert option to the get options.
 */
package com.ca.apm.agent.extension.mq.utils;

import com.ca.apm.agent.extension.mq.constants.MQClassConstants;
import com.ca.apm.agent.extension.mq.constants.MQConstants;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerUtil;
import com.ca.apm.agent.extension.mq.tracer.TraceProperties;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * This class is responsible for getting the queue name from MQ/JMS destination objects
 * This class is also responsible for checking whether a queue is a Temporary or Dynamic Queue
 *
 */
public final class CAQueueUtils implements MQClassConstants
{
    /**
     * Prefix joined with each method's METHOD_NAME in warning and debug messages.
     */
    private static final String CLASS_NAME="CAQueueManagerUtils.";

    public static final int QUEUE_INQUIRE = 32;
    public static final int QUEUE_INQUIRE_SET = 32 + 64;

    public static final int QUEUE_PERMANENT_DYNAMIC = 2; // 0x00000002;
    public static final int QUEUE_TEMPORARY_DYNAMIC = 3; // 0x00000003;
    public static final int QUEUE_TYPE_LOCAL = 1; // 0x00000001;
    public static final int QUEUE_TYPE_CLUSTER = 7;
	
	/**
	 * Field handles used by getActivationSpecDestinationName. Each is filled after its first
	 * successful lookup, resolved from the class of the first object seen, and reused for every
	 * later call.
	 */
	private static Field sDelegate = null;
	private static Field sProviderSession = null;
	private static Field sAsfDestination = null;
	private static Field sProperties = null;
	/**
	 * Field and Method handles used by getActivationSpecDestinationQueueName, cached on first
	 * lookup in the same way as the group above.
	 */
	private static Field sCommonSess = null;
	private static Field sConnection = null;
	private static Field sExceptionListenerProxy = null;
	private static Field sListener = null;
	private static Field sDestination = null;
	private static Method mgetDestinationQueue = null;
    
    private static IModuleFeedbackChannel logger = MQPPLog.getLogger();

    /**
     * This method checks if the queue is dynamic or not
     * @param mqObject
     * @param queuename
     * @return isDynamic - queue is dynamic or not
     */
    public static boolean isDynamicQueue(Object mqObject, String queuename) {
        boolean isDynamic = false;

        if(mqObject != null) {
            QueueVO qVO = null;
            String mqObjectClassName = mqObject.getClass().getName();
            // Matching is by exact runtime class name, so a subclass of these MQ classes falls
            // through both branches and the method reports false.
            if(mqObjectClassName.equals("com.ibm.mq.MQQueue") || mqObjectClassName.equals("com.ibm.mq.MQDestination")) {
                qVO = QueueRepository.getQueueVO(mqObject, queuename);
            } else if(mqObjectClassName.equals("com.ibm.mq.MQQueueManager")) {
                qVO = QueueManagerRepository.getQueueVO(mqObject, queuename);
            }

            // A queue the repository does not know (null VO) counts as not dynamic.
            if(qVO != null && qVO.isDynamic()) {
                isDynamic = true;
            }
        }

        return isDynamic;
    }

    /**
     *
     * @param jmsDestinationObject
     * @return queueName - returns name of the MQ(JMS) Queue
     * @throws Exception
     */
    public static String getDestinationQueueName(Object jmsDestinationObject) throws Exception {
        String queueName = "";
        try {
            // If the call throws or the result is not a String, queueName keeps its empty default;
            // a null result is also turned into an empty string, so callers never receive null.
            queueName = (String) ReflectionUtils.invokeMethodOnObject(jmsDestinationObject, "getQueueName", new Class[0], new Object[0]);
            queueName = queueName == null ? "" : queueName.trim();
        } catch(Exception e) {
            logger.warn("Failed to getQueueName for JMS Destination object");
        }

        return queueName;
    }
    
    /**
     * 
     * @param wmqDestinationObject
     * @return queueName  - returns name of the WMQueue
     * @throws Exception
     */
    public static String getWMQDestinationName(Object wmqDestinationObject) throws Exception {
        String queueName = "";
        try {
            // Same fallback rule as getDestinationQueueName, here using the destination's getName.
            queueName = (String) ReflectionUtils.invokeMethodOnObject(wmqDestinationObject, "getName", new Class[0], new Object[0]);
            queueName = queueName == null ? "" : queueName.trim();
        } catch(Exception e) {
            logger.warn("Failed to getName for WMQ Destination object");
        }

        return queueName;
    }

    /**
     * 
     * @param jmsDestinationObject
     * @return topicName - returns name of the JMS Topic, or empty string
     * @throws Exception
     */
    public static String getDestinationTopicName(Object jmsDestinationObject) throws Exception {
        String topicName = "";
        try {
            // Same fallback rule: failure or a null name gives an empty string.
            topicName = (String) ReflectionUtils.invokeMethodOnObject(jmsDestinationObject, "getTopicName", new Class[0], new Object[0]);
            topicName = topicName == null ? "" : topicName.trim();
        } catch(Exception e) {
            logger.warn("Failed to getTopicName for JMS Destination object");
        }

        return topicName;
    }

    /**
     * 
     * @param jmsMQQueueObject
     * @return queueName - returns the name of the MQ Queue
     * @throws Exception
     */
    public static String getJMSBaseQueueName(Object jmsMQQueueObject) throws Exception {
        String queueName = "";
        try {
            // Same fallback rule: failure or a null name gives an empty string.
            queueName = (String) ReflectionUtils.invokeMethodOnObject(jmsMQQueueObject, "getBaseQueueName", new Class[0], new Object[0]);
            queueName = queueName == null ? "" : queueName.trim();
        } catch(Exception e) {
            logger.warn("Failed to getName for JMS MQQueue object");
        }

        return queueName;
    }

    /**
     * 
     * @param jmsMQTopicObject
     * @return topicName - returns the base name of the MQ Topic, or empty string
     * @throws Exception
     */
    public static String getJMSBaseTopicName(Object jmsMQTopicObject) throws Exception {
        String topicName = "";
        try {
            // Same fallback rule: failure or a null name gives an empty string.
            topicName = (String) ReflectionUtils.invokeMethodOnObject(jmsMQTopicObject, "getBaseTopicName", new Class[0], new Object[0]);
            topicName = topicName == null ? "" : topicName.trim();
        } catch(Exception e) {
            logger.warn("Failed to getBaseTopicName for JMS MQ Topic object");
        }

        return topicName;
    }

    /**
     * Reads the queue's definition-type attribute through a getInt(int) declared on a class above
     * the runtime class. It returns -1 for a null queue or for any reflection failure, including a
     * null result that fails to unbox.
     */
    public static int getQueueDefinitionType(Object mqQueue) {
        final String METHOD_NAME = "getQueueDefinitionType(mqQueue) ";

        int definitionType = -1;
        if(mqQueue == null) {
            return definitionType;
        }

        try {
            // Climbs past com.ibm.mq.MQQueue and then com.ibm.mq.MQDestination, because
            // getDeclaredMethod ignores inherited methods. For example, when the runtime class's
            // parent is MQQueue and its grandparent is MQDestination, the lookup lands on
            // MQDestination's parent. The checks run only in this order, so MQDestination is
            // skipped only when it sits directly above the starting point or directly above
            // MQQueue.
            Class<?> mqQueueSuperClass = mqQueue.getClass().getSuperclass();
            if(mqQueueSuperClass.getName().equals("com.ibm.mq.MQQueue")) {
                mqQueueSuperClass = mqQueueSuperClass.getSuperclass();
            }
            if(mqQueueSuperClass.getName().equals("com.ibm.mq.MQDestination")) {
                mqQueueSuperClass = mqQueueSuperClass.getSuperclass();
            }

            // 7 = definition type attribute selector
            definitionType = (Integer) invokeMethodOnClass(mqQueue, mqQueueSuperClass, "getInt", new Class[] { int.class },
                            new Object[] { new Integer(7)});
        } catch(Exception e) {
            logger.warn(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME, e);
        }

        if(logger.isDebugEnabled(MQPPLog.getModule())) {
            logger.debug(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME + "definitionType " + definitionType);
        }
        return definitionType;
    }

    /**
     * Same superclass walk and failure rule as getQueueDefinitionType, with a different attribute
     * selector; -1 means null input or failure.
     */
    public static int getQueueType(Object mqQueue) {
        final String METHOD_NAME = "getQueueType(mqQueue) ";

        int queueType = -1;
        if(mqQueue == null) {
            return queueType;
        }

        try {
            Class<?> mqQueueSuperClass = mqQueue.getClass().getSuperclass();
            if(mqQueueSuperClass.getName().equals("com.ibm.mq.MQQueue")) {
                mqQueueSuperClass = mqQueueSuperClass.getSuperclass();
            }
            if(mqQueueSuperClass.getName().equals("com.ibm.mq.MQDestination")) {
                mqQueueSuperClass = mqQueueSuperClass.getSuperclass();
            }

            // 20 = queue type attribute selector
            queueType = (Integer) invokeMethodOnClass(mqQueue, mqQueueSuperClass, "getInt", new Class[] { int.class },
                            new Object[] { new Integer(20)});
        } catch(Exception e) {
            logger.warn(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME, e);
        }

        if(logger.isDebugEnabled(MQPPLog.getModule())) {
            logger.debug(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME + "queueType " + queueType);
        }
        return queueType;
    }

    /**
     * 
     * @param mqQueue
     * @return qOpenOptions - the queue's open options, or -1
     */
    public static int getQueueOpenOptions(Object mqQueue) {
        final String METHOD_NAME = "getQueueOpenOptions(mqQueue) ";

        int qOpenOptions = -1;
        if(mqQueue == null) {
            return qOpenOptions;
        }

        try {
            // getField sees only public fields, though it also finds inherited ones. A missing or
            // non-public openOptions field leaves -1.
            qOpenOptions = (Integer) getFieldValueOfObject(mqQueue.getClass(), mqQueue, "openOptions");
        } catch(Exception e) {
            logger.warn(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME, e);
        }

        if(logger.isDebugEnabled(MQPPLog.getModule())) {
            logger.debug(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME + "qOpenOptions " + qOpenOptions);
        }
        return qOpenOptions;
    }

    /**
     * 
     * @param mqQueue
     * @return baseQName - the base queue name, or null
     */
    public static String getBaseQueueName(Object mqQueue) {
        final String METHOD_NAME = "getBaseQueueName(mqQueue) ";

        String baseQName = null;
        if(mqQueue == null) {
            return baseQName;
        }

        // A null result from getAttributeString makes trim throw, and that exception is caught.
        // The method therefore returns null both for null input and for any failure, rather than
        // defaulting to an empty string.
        try {
            // 2002 = base queue name attribute selector, 48 = queue name length
            baseQName = ((String) ReflectionUtils.invokeMethodOnObject(mqQueue, "getAttributeString", new Class[] { int.class, int.class }, new Object[] {
                            new Integer(2002), new Integer(48) })).trim();
        } catch(Exception e) {
            logger.warn(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME, e);
        }

        if(logger.isDebugEnabled(MQPPLog.getModule())) {
            logger.debug(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME + "baseQName " + baseQName);
        }
        return baseQName;
    }

    /**
     * 
     * @param jmsObject
     * @return fQueueName
     */
    public static synchronized String getActivationSpecDestinationName(Object jmsObject) {
    	// Synchronized because the first call fills the shared static Field caches.
    	String fQueueName = null;
    	try {
    		// The delegate field is looked up on the parent of the runtime class, not on the class
    		// itself. A null jmsObject throws here, and the method then returns null.
    		Class<? extends Object> jmsObjectclass = jmsObject.getClass().getSuperclass();

    		if(sDelegate == null) {
    			sDelegate = jmsObjectclass.getDeclaredField("delegate");
    			sDelegate.setAccessible(true);
    		}
    		// Path followed: delegate, providerSession, asfDestination, properties, and then
    		// getBaseQueueName on the properties object. A null value anywhere along the chain
    		// throws and is caught.
    		Object delegateObject = sDelegate.get(jmsObject);
    		
    		if(sProviderSession == null) {
    			sProviderSession = delegateObject.getClass().getDeclaredField("providerSession");
    			sProviderSession.setAccessible(true);
    		}
    		Object providerSessionObject = sProviderSession.get(delegateObject);
    		
    		if(sAsfDestination == null) {
    			sAsfDestination = providerSessionObject.getClass().getDeclaredField("asfDestination");
    			sAsfDestination.setAccessible(true);
    		}
    		Object asfDestinationObject = sAsfDestination.get(providerSessionObject);
    		
    		if(sProperties == null) {
    			sProperties = asfDestinationObject.getClass().getDeclaredField("properties");
    			sProperties.setAccessible(true);
    		}
    		Object propertiesObject = sProperties.get(asfDestinationObject);
    		
    		fQueueName = (String)ReflectionUtils.invokeMethodOnObject(propertiesObject, "getBaseQueueName", new Class[0], new Object[0]);

    	} catch(NoSuchFieldException nsfEx) {
    		// A missing field logs only its message, while other failures log the full exception;
    		// both cases leave null.
    		logger.warn(MQPPLog.getModule(), "CAQueueManagerUtils.getActivationSpecDestinationName" + nsfEx.getMessage());
    	} catch(Exception e) {
    		logger.warn(MQPPLog.getModule(), "CAQueueManagerUtils.getActivationSpecDestinationName", e);
    	}
    	
    	return fQueueName;
    }

    /**
     * 
     * @param jmsObject
     * @return Queue Name- The name of the MQ JMS Queue
     */
    public static synchronized String getActivationSpecDestinationQueueName(Object jmsObject) {
    	String fQueueName = null;
    	try {
    		Class<? extends Object> jmsObjectclass = jmsObject.getClass();

			// MQSession itself is searched for commonSess; for any other class the parent is
			// searched. A class two or more levels below the declaring class therefore fails the
			// lookup and yields null.
			if(!jmsObjectclass.getName().equals("com.ibm.mq.jms.MQSession")) {
				jmsObjectclass = jmsObjectclass.getSuperclass();
			}

			if(sCommonSess == null) {
    			sCommonSess = jmsObjectclass.getDeclaredField("commonSess");
	            sCommonSess.setAccessible(true);
            }
    		// Path followed: commonSess, connection, exceptionListenerProxy, eListener,
    		// theDestination, and then getBaseQueueName. Any null link or missing member is
    		// caught, and the method returns null.
    		Object commonSessObject = sCommonSess.get(jmsObject);

    		if(sConnection == null) {
    			sConnection = commonSessObject.getClass().getDeclaredField("connection");
	            sConnection.setAccessible(true);
            }
    		Object connectionObject = sConnection.get(commonSessObject);
    		
    		if(sExceptionListenerProxy == null) {
    			sExceptionListenerProxy = connectionObject.getClass().getDeclaredField("exceptionListenerProxy");
	            sExceptionListenerProxy.setAccessible(true);
            }
    		Object exceptionListenerProxyObject = sExceptionListenerProxy.get(connectionObject);

    		if(sListener == null) {
    			sListener = exceptionListenerProxyObject.getClass().getDeclaredField("eListener");
	            sListener.setAccessible(true);
            }
    		Object eListenerObject = sListener.get(exceptionListenerProxyObject);

    		if(sDestination == null) {
    			sDestination = eListenerObject.getClass().getDeclaredField("theDestination");
	            sDestination.setAccessible(true);
            }
    		Object theDestinationObject = sDestination.get(eListenerObject);

    		if(mgetDestinationQueue == null) {
    			// getMethod, unlike getDeclaredField, finds only public methods, but it includes
    			// inherited ones. The Method is cached like the fields.
    			mgetDestinationQueue = theDestinationObject.getClass().getMethod("getBaseQueueName");
	        }
    		fQueueName = (String)mgetDestinationQueue.invoke(theDestinationObject);

    	} catch(Exception e) {
    		logger.warn(MQPPLog.getModule(), "CAQueueManagerUtils.getActivationSpecDestinationqueueName", e);
    	}
    	
    	return fQueueName;
    }

    /**
     * Class.getField finds only public fields, but it includes those inherited from superclasses;
     * setAccessible does not widen that search.
     */
    public static Object getFieldValueOfObject(Class<?> clazz, Object obj, String fieldName) throws SecurityException, NoSuchFieldException,
                    IllegalArgumentException, IllegalAccessException {
        Field field = clazz.getField(fieldName);
        field.setAccessible(true);

        return field.get(obj);
    }

    /**
     * Same public-field lookup as the getter. field.set unboxes a boxed value for a primitive
     * field, so passing an Integer for an int field works, as updateMQGetOptions relies on.
     */
    public static void setFieldValueOfObject(Class<?> clazz, Object obj, String fieldName, Object setValue) throws SecurityException,
                    NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
        Field field = clazz.getField(fieldName);
        field.setAccessible(true);

        field.set(obj, setValue);
    }

    /**
     * Looks only at methods declared on the runtime class itself: a method declared in a
     * superclass raises NoSuchMethodException. invokeMethodOnClass exists so callers can name the
     * declaring class.
     */
    public static Object invokeMethodOnObject(Object object, String methodName, Class<?>[] parameterTypes, Object[] args) throws NoSuchMethodException,
                    SecurityException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {

        Class<?> clazz = object.getClass();
        Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);

        return method.invoke(object, args);
    }

    /**
     * The caller picks the class that declares the method, which lets the queue attribute getters
     * reach a getInt defined higher in the hierarchy.
     */
    public static Object invokeMethodOnClass(Object object, Class<?> clazz, String methodName, Class<?>[] parameterTypes, Object[] args)
                    throws NoSuchMethodException, SecurityException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {

        Method method = clazz.getDeclaredMethod(methodName, parameterTypes);
        method.setAccessible(true);

        return method.invoke(object, args);
    }

	/**
	 * This method gets the ccsid value on the MQ push message coming in the flow
	 * @param mqMessage automatically pushed message by MQ
	 * @return ccsidValue the coded character set id, only if the reset code page property is true and 
	 *         the message's value differs from the MQMD header; otherwise 0
	 */
	public static int getCcsidValueOnMessageHeader(Object mqMessage) {
        int ccsidValue = 0;
        try {
            // Boolean.TRUE.equals treats a null flag as false. Because && stops early,
            // checkCcsidOnMsg runs only when the message is non-null and the flag is true.
            Boolean resetCcsidFlag = TraceProperties.isMqResetCodePageFlag();
            if(mqMessage != null && Boolean.TRUE.equals(resetCcsidFlag) && Boolean.TRUE.equals(checkCcsidOnMsg(mqMessage))) {
                // Reads the field declared on the message's parent class; a null value keeps the 0
                // default.
                Object ccsidInMqMessageObj = ReflectionUtils.getFieldValueFromClass(mqMessage, mqMessage.getClass().getSuperclass(), "characterSet", false);
                if(ccsidInMqMessageObj != null) {
                    ccsidValue = (Integer) ccsidInMqMessageObj;
                }
            }
        } catch(Exception ex) {
            logger.error(MQPPLog.getModule(), "Failed in getCcsidValueOnMessageHeader", ex);
        }

        return ccsidValue;
    }
	
	/**
	 * 
	 * @param mqMessage pushed message from MQ
	 * @return returns true if MQMD header's codedcharactersetId value is not equal to CC value in push message
	 */
    public static Boolean checkCcsidOnMsg(Object mqMessage){
        // Both values default to 0, so a side that cannot be read is compared as 0. For example,
        // MQMD 1208 with characterSet read as null gives 0 against 1208, and the method returns
        // true.
        Integer codedCharacterSetValueOnMsgObj = 0;
        int codedCharacterSetValueOnMQMD = 0;
        boolean needReset = false;
        try {
            // A message whose jmqiStructure is null returns false, and any exception along the way
            // also gives false.
            Object jmqiStructure = ReflectionUtils.getFieldValueFromClass(mqMessage, mqMessage.getClass().getSuperclass(), "jmqiStructure", false);
            if (jmqiStructure != null) {
                Object codedCharacterSet = ReflectionUtils.invokeMethodOnObject(jmqiStructure, "getCodedCharSetId", new Class[] {}, new Object[] {});
                if (codedCharacterSet != null) {
                    codedCharacterSetValueOnMQMD = ((Integer) codedCharacterSet).intValue();
                    if (logger.isDebugEnabled(MQPPLog.getModule())) {
                        logger.debug(MQPPLog.getModule(), "Code Page on MQMD header of MQ Message is:" + codedCharacterSetValueOnMQMD);
                    }
                }
                Object ccsidInMqMessageObj = ReflectionUtils.getFieldValueFromClass(mqMessage, mqMessage.getClass().getSuperclass(), "characterSet", false);
                if (ccsidInMqMessageObj != null) {
                    codedCharacterSetValueOnMsgObj = (Integer) ccsidInMqMessageObj;
                    if (logger.isDebugEnabled(MQPPLog.getModule())) {
                        logger.debug(MQPPLog.getModule(), "Code Page on MQ Pushed Message is:" + codedCharacterSetValueOnMsgObj);
                    }
                }
                // The int is autoboxed before Integer.equals, so this compares values, not
                // references.
                if (!codedCharacterSetValueOnMsgObj.equals(codedCharacterSetValueOnMQMD)) {
                    needReset = true;
                }
            }
        } catch(Exception e){
            logger.error(MQPPLog.getModule(), "Failed in updateCcsidOnReceivedMessage:" +e);
        }
        return needReset;
    }
    
	/**
	 * Adds the convert option to the get message options when the pushed message uses the default code page.
	 * @param queueObject
	 * @param mqGetMessageOptions
	 */
	public static void updateMQGetOptions(Object queueObject, Object mqGetMessageOptions) {
	    try {
	        // Passes null for the other lookup arguments, so the VO is found from the queue object
	        // alone; when no VO is found, the options stay unchanged.
	        QueueVO queueVO = MQTransactionTracerUtil.getQueueVO(queueObject, null, null, null);
	        if (queueVO != null) {
	            int pushedMsgCcsid = queueVO.getMqMessgeCcsidValue();
                if (logger.isDebugEnabled(MQPPLog.getModule())) {
                    logger.debug(MQPPLog.getModule(), "Code Page on the pushed message is:" + pushedMsgCcsid);
                }
                Object options;
                // The assignment inside the condition runs only after the null and CCSID checks
                // pass, because && short-circuits, so options is read only from a real options
                // object.
                if (mqGetMessageOptions != null && pushedMsgCcsid == MQConstants.MQ_DEFAULT_CCSID_VALUE.intValue()
                        && (options = ReflectionUtils.getFieldValueFromClass(mqGetMessageOptions, mqGetMessageOptions.getClass(), "options", false)) != null) {
                    // OR-ing keeps every existing option bit and gives the same result when
                    // repeated, so a second call leaves the value unchanged.
                    int opt = ((Integer) options).intValue() | MQConstants.MQGMO_CONVERT_OPTIONS_VALUE.intValue();
                    // The write goes through getField, so options must be a public field here,
                    // even though the read above used a different lookup.
                    CAQueueUtils.setFieldValueOfObject(mqGetMessageOptions.getClass(), mqGetMessageOptions, "options", opt);
                    if (logger.isDebugEnabled(MQPPLog.getModule())) {
                        logger.debug(MQPPLog.getModule(), "MQ Get Options after update:" + opt);
                    }
                }
	        }
	    } catch (Exception e) {
	        logger.error(MQPPLog.getModule(), "Failed in updateMQGetOptions:" +e.getMessage());
	    }
	}
}
