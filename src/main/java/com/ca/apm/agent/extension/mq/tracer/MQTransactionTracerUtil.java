/*
 * Gives the MQ tracers reflective helpers that read and change MQ and JMS messages, destinations,
 * sessions, queue managers and distribution lists without compiling against the MQ classes. The MQ
 * message helpers first normalize the runtime class by stepping from MQMessage to its superclass.
 * They then use getter and setter methods for an MQMsg2-based message and direct field access for
 * an MQMD-based one. Message and correlation ids become 48-character upper-case hex strings, with
 * an all-zero placeholder on failure, and are registered with the agent's transaction trace under
 * a "Cor" prefix. Tracing messages go to SYSTEM.ADMIN.ACTIVITY.QUEUE through an activity queue
 * cached per queue manager or a producer cached per JMS session, and clearAllObjects closes those
 * and empties the caches; most methods catch and log their own exceptions and return a default.
 */
package com.ca.apm.agent.extension.mq.tracer;

import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.CAQueueUtils;
import com.ca.apm.agent.extension.mq.utils.MQClassLoaderUtil;
import com.ca.apm.agent.extension.mq.utils.QMRepository;
import com.ca.apm.agent.extension.mq.utils.QMVO;
import com.ca.apm.agent.extension.mq.utils.QueueManagerRepository;
import com.ca.apm.agent.extension.mq.utils.QueueRepository;
import com.ca.apm.agent.extension.mq.utils.QueueVO;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.IInvocationDataParameterCallback;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.transactiontrace.CorrelationId;
import com.wily.introscope.agent.util.ReflectionUtils;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.feedback.Module;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Uses the CLS_ class references it inherits to match reflective signatures; createDummyMessage,
 * sendDummyMessage and createMessageProducer replace some of them with classes loaded through the
 * application's own class loader.
 */
public class MQTransactionTracerUtil extends MQClassLoaderUtil implements MQTransactionTracerConstants
{
/**
 * Weak-keyed, synchronized cache from a distribution list object to its MQDistributionListVO,
 * which holds the list's queue manager and its name so the reflective lookups are not repeated per
 * call; an entry goes away once its list object is garbage-collected.
 */
public static Map<Object,MQDistributionListVO> distributionListObjects = Collections.synchronizedMap(new WeakHashMap<Object,MQDistributionListVO>());
/**
 * Maps a queue manager object to the activity queue that putDummyMessage opened on it;
 * closeActivityQueues closes these queues and empties the map.
 */
public static Map<Object,Object> qmActivityQueues = Collections.synchronizedMap(new WeakHashMap<Object,Object>());
/**
 * Maps a JMS session to the producer that sendDummyMessage created on it for the activity queue;
 * closeSessionMessageProducers closes these producers and empties the map.
 */
public static Map<Object,Object> sessionMessageProducers = Collections.synchronizedMap(new WeakHashMap<Object,Object>());
private static final Module kModule = MQPPLog.getModule();
private static final String CLASS_NAME = "MQTransactionTracerUtil.";
public static final String CORRELATION_ATTR_NAME = "CorID";
/**
 * Name of the string property that addCustomMQCorrelationParameter looks for on a message and,
 * when it is absent, writes with the outgoing correlation id.
 */
public static final String MQ_CORRELATION_PROPERTY_NAME = "CA_APM_CorID";
/**
 * Name of the string property that holds a destination queue name; addCustomMQCorrelationParameter
 * and updateDestinationQueueName write it, and getDestinationQueueName reads it back.
 */
public static final String MQ_DESTINATION_PROPERTY_NAME = "CA_APM_Destination_Queue_Name";
private static IModuleFeedbackChannel logger = MQPPLog.getLogger();

/**
 * Returns the JMS correlation id upper-cased, or the 48-zero placeholder when the message is null,
 * the id is null or the reflective call throws.
 */
public static String getJMSCorrelationID(Object jmsMessage)
{
final String METHOD_NAME = "getJMSCorrelationID(jmsMessage) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

String correlationID = "000000000000000000000000000000000000000000000000"; //48 zeroes

try
{
if(jmsMessage != null)
{
correlationID = (String)ReflectionUtils.invokeMethodOnObject(jmsMessage,"getJMSCorrelationID",
              new Class[]{},new Object[]{});

// Longer values lose their first three characters, so an id of "ID:" plus 48 hex digits (51
// characters) comes out as the 48 digits; values of 48 characters or fewer are kept whole.
if(correlationID != null && correlationID.length() > 48) correlationID = correlationID.substring(3);
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"correlationID "+correlationID);
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return ((correlationID == null) ? "000000000000000000000000000000000000000000000000" : correlationID.toUpperCase());
}

/**
 * Works like getJMSCorrelationID but reads getJMSMessageID: placeholder on null or failure, first
 * three characters dropped above 48, and the result upper-cased.
 */
public static String getJMSMessageID(Object jmsMessage)
{
final String METHOD_NAME = "getJMSMessageID(jmsMessage) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

String messageID = "000000000000000000000000000000000000000000000000";

try
{
if(jmsMessage != null)
{
messageID = (String)ReflectionUtils.invokeMethodOnObject(jmsMessage,"getJMSMessageID",
              new Class[]{},new Object[]{});

if(messageID != null && messageID.length() > 48) messageID = messageID.substring(3);
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"messageID "+messageID);
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return ((messageID == null) ? "000000000000000000000000000000000000000000000000" : messageID.toUpperCase());
}

/**
 * Points a JMS message's reply-to at jmsDestination when it has none, and ORs the value 4 into the
 * message's MQMD report int property; nothing happens when either argument is null.
 */
public static void setJMSReportbitAndReplyToQueue(Object jmsMessage,Object jmsDestination)
{
final String METHOD_NAME = "setJMSReportbitAndReplyToQueue(jmsMessage) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

Object replyToQueue = null;
// The report value starts at 4 and the message's existing value is OR-ed in so its bits survive;
// an existing 8 gives 12, while a missing or zero value leaves 4.
int reportOpts = 4;

try
{
if(jmsMessage != null && jmsDestination != null)
{
replyToQueue = ReflectionUtils.invokeMethodOnObject(jmsMessage,"getJMSReplyTo",
                   new Class[]{},new Object[]{});

// An existing reply-to destination is left as it is; only a null one is replaced.
if(null == replyToQueue)
{
ReflectionUtils.invokeMethodOnObject(jmsMessage,"setJMSReplyTo",
new Class[]{CLS_Destination},new Object[]{jmsDestination});
}

// This inner try makes a failure on the report property get logged on its own, after the reply-to
// step has already run.
try
{
Integer reportOptions = (Integer)ReflectionUtils.invokeMethodOnObject(jmsMessage,"getIntProperty",
                            new Class[]{String.class},
                            new Object[]{"JMS_IBM_MQMD_Report"});
if(reportOptions != null && reportOptions != 0)
{
reportOpts |= reportOptions;
}
            
ReflectionUtils.invokeMethodOnObject(jmsMessage,"setIntProperty",
            new Class[]{String.class,int.class},
            new Object[]{"JMS_IBM_MQMD_Report",new Integer(reportOpts)});
}
catch(Exception e)
{
logger.warn("Failed to get JMS report options");
logger.debug(e);
      }
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
logger.debug(e);
}

if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

/**
 * Sets one boolean property on a JMS destination through setBooleanProperty; a null destination is
 * skipped and a failure is logged.
 */
public static void setJMSDestinationBooleanProperty(Object jmsDestination,String propertyName,boolean propertyValue)
{
final String METHOD_NAME = "setJMSDestinationBooleanProperty(jmsDestination,propertyName,propertyValue) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

try
{
if(jmsDestination != null)
{
ReflectionUtils.invokeMethodOnObject(jmsDestination,"setBooleanProperty",
            new Class[]{String.class,boolean.class},
            new Object[]{propertyName,new Boolean(propertyValue)});
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

/**
 * Returns the plain queue name for the four MQ queue destination classes listed below; temporary
 * queues, other classes, null input and failures give null.
 */
public static String getJMSDestinationName(Object jmsDestination)
{
final String METHOD_NAME = "getJMSDestinationName(jmsDestination) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

String jmsDestinationName = null;

try
{
if(jmsDestination != null)
{
Class jmsDestinationClass;
String jmsDestinationClassName;

jmsDestinationClass = jmsDestination.getClass();
jmsDestinationClassName = jmsDestinationClass.getName();

if((jmsDestinationClassName.equals("com.ibm.mq.jms.MQQueue")) ||
   (jmsDestinationClassName.equals("com.ibm.mq.jms.MQDestination")) ||
  (jmsDestinationClassName.equals("com.ibm.msg.client.jms.admin.JmsDestinationImpl")) ||
  (jmsDestinationClassName.equals("com.ibm.msg.client.jms.admin.JmsJndiDestinationImpl")))
{
// A null name here makes the contains call throw, and the catch logs it, so the method returns
// null.
jmsDestinationName = (String)CAQueueUtils.invokeMethodOnObject(jmsDestination,"getQueueName",
              new Class[]{},new Object[]{});

//the queue name may come back in URI form
if(jmsDestinationName.contains("mdWriteEnabled"))
{
jmsDestinationName = jmsDestinationName.substring(9,jmsDestinationName.indexOf("?"));
}
else
{
jmsDestinationName = jmsDestinationName.replace("queue:", "").replaceAll("/", "");
}

}
else if ((jmsDestinationClassName.equals("com.ibm.mq.jms.MQTemporaryQueue")) ||
  (jmsDestinationClassName.equals("com.ibm.msg.client.jms.internal.JmsTemporaryQueueImpl")))
{
//temporary queues get no name
}
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"jmsDestinationName "+jmsDestinationName);
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return jmsDestinationName;
}

/**
 * Returns the property map that CAMQUtils.getJMSObjectProperties builds for the object and its
 * destination; null when jmsObject is null or the call throws.
 */
public static Map<Object,Object> getJMSPropertiesObject(Object jmsObject, Object jmsDestination)
{
final String METHOD_NAME = "getJMSPropertiesObject(jmsObject) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

 Map<Object,Object> jmsProperties = null;
try
{
if(jmsObject != null)
{
jmsProperties = CAMQUtils.getJMSObjectProperties(jmsObject,jmsDestination);
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"jmsProperties "+jmsProperties);
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return jmsProperties;
}

/**
 * Finds the JMS session behind an MQ JMS producer or consumer in two reflective steps: the
 * commonProducer or commonConsumer field read through the object's superclass, then the session
 * field read through that delegate's superclass.
 */
public static Object getJMSSessionObject(Object jmsObject)
{
final String METHOD_NAME = "getJMSSessionObject(jmsObject) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

Object jmsSessionObject = null;
try
{
if(jmsObject != null)
{
String jmsObjectClassName = jmsObject.getClass().getName();
Object jmsMessageProducerObject, jmsMessageConsumerObject;

if((jmsObjectClassName.equals("com.ibm.mq.jms.MQMessageProducer")) ||
   (jmsObjectClassName.equals("com.ibm.mq.jms.MQQueueSender")))
{
// The field is looked up through the superclass of the MQ class, not the class itself, so the
// lookup depends on where that field is declared.
jmsMessageProducerObject = ReflectionUtils.getFieldValueOfObject(jmsObject.getClass().getSuperclass(),jmsObject,"commonProducer");

// A null delegate leaves the session null instead of failing on the next lookup.
if(jmsMessageProducerObject != null)
{
jmsSessionObject = ReflectionUtils.getFieldValueOfObject(jmsMessageProducerObject.getClass().getSuperclass(),jmsMessageProducerObject,"session");
}
}
else if((jmsObjectClassName.equals("com.ibm.mq.jms.MQMessageConsumer")) ||
    (jmsObjectClassName.equals("com.ibm.mq.jms.MQQueueReceiver")))
{
jmsMessageConsumerObject = ReflectionUtils.getFieldValueOfObject(jmsObject.getClass().getSuperclass(), jmsObject, "commonConsumer");
if(jmsMessageConsumerObject != null)
{
// Any other object class, including the plain destination classes, falls through both branches and
// yields null.
jmsSessionObject = ReflectionUtils.getFieldValueOfObject(jmsMessageConsumerObject.getClass().getSuperclass(), jmsMessageConsumerObject, "session");
}
}
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");

return jmsSessionObject;
}

//Reads the destination from the com.ibm.msg.client.jms.* producer or consumer behind the MQ JMS object
public static Object getJMSDestinationObject(Object jmsObject)
{
// Unlike getJMSSessionObject, the destination field is read through the delegate's own class
// rather than its superclass.
final String METHOD_NAME = "getJMSDestinationObject(jmsObject) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

Object jmsDestinationObject = null;
Object jmsMessageProducerObject, jmsMessageConsumerObject;
String jmsMessageConsumerClassName;
String jmsMessageProducerClassName;


try
{
if(jmsObject != null)
{
String jmsObjectClassName = jmsObject.getClass().getName();

if((jmsObjectClassName.equals("com.ibm.mq.jms.MQMessageProducer")) ||
   (jmsObjectClassName.equals("com.ibm.mq.jms.MQQueueSender")))
{
jmsMessageProducerObject = ReflectionUtils.getFieldValueOfObject(jmsObject.getClass().getSuperclass(),jmsObject,"commonProducer");
// The name of the delegate's class chooses the field: queue for a queue sender delegate,
// destination for a general producer; any other delegate class leaves the result null.
jmsMessageProducerClassName = jmsMessageProducerObject.getClass().getName();

if(jmsMessageProducerClassName.equals("com.ibm.msg.client.jms.internal.JmsQueueSenderImpl"))
{
jmsDestinationObject = ReflectionUtils.getFieldValueOfObject(jmsMessageProducerObject.getClass(),
                    jmsMessageProducerObject,"queue");
}
else if(jmsMessageProducerClassName.equals("com.ibm.msg.client.jms.internal.JmsMessageProducerImpl"))
{
jmsDestinationObject = ReflectionUtils.getFieldValueOfObject(jmsMessageProducerObject.getClass(),
                    jmsMessageProducerObject,"destination");
}
}
else if((jmsObjectClassName.equals("com.ibm.mq.jms.MQMessageConsumer")) ||
    (jmsObjectClassName.equals("com.ibm.mq.jms.MQQueueReceiver")))
{
jmsMessageConsumerObject = ReflectionUtils.getFieldValueOfObject(jmsObject.getClass().getSuperclass(),
                    jmsObject, "commonConsumer");
// A consumer yields a destination only when its delegate is a queue receiver; a null delegate or
// any other delegate class leaves null.
jmsMessageConsumerClassName = (jmsMessageConsumerObject != null) ? jmsMessageConsumerObject.getClass().getName() : null;
if((jmsMessageConsumerClassName != null) && (jmsMessageConsumerClassName.equals("com.ibm.msg.client.jms.internal.JmsQueueReceiverImpl")))
{
jmsDestinationObject = ReflectionUtils.getFieldValueOfObject(jmsMessageConsumerObject.getClass(),jmsMessageConsumerObject,"queue");
}
}
}
}
catch (NoSuchFieldException nsfEx) 
{
  // A missing field is logged with only its message, without the stack trace, and null is
  // returned.
  jmsDestinationObject = null;
  logger.warn(kModule, CLASS_NAME+METHOD_NAME + nsfEx.getMessage());
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"jmsDestinationObject "+jmsDestinationObject);
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return jmsDestinationObject;
}

/**
 * Returns the MQ correlation id as the last 48 upper-case hex digits of the id object's serialized
 * bytes, or the placeholder when the class is neither MQMsg2- nor MQMD-based; mqMessage must be
 * non-null, since its class is read before the try.
 */
public static String getMQCorrelationID(Object mqMessage)
{
final String METHOD_NAME = "getMQCorrelationID(mqMessage) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

 String correlationID = "000000000000000000000000000000000000000000000000";
 
 Class mqMessageClass = mqMessage.getClass();

// Normalizes the class: an MQMessage, or any class whose superclass is MQMsg2, is replaced by its
// superclass, so the branches below need only test for MQMsg2 or MQMD.
if((mqMessageClass.getName().equals("com.ibm.mq.MQMessage")) ||
   (mqMessageClass.getSuperclass().getName().equals("com.ibm.mq.MQMsg2")))
{
mqMessageClass = mqMessageClass.getSuperclass();
}

 try
{
if(mqMessageClass.getName().equals("com.ibm.mq.MQMsg2"))
{
 Object arrCorrelationId =
  ReflectionUtils.invokeMethodOnObject(mqMessage,"getCorrelationId",
  new Class[]{},new Object[]{});

// getBytes serializes the id, and for a byte array the serialized form ends with the array's own
// bytes, so the hex tail is the id itself; with 120 hex digits the start offset is 120 - 48 = 72.
String corrID = getHexId(getBytes(arrCorrelationId));
 int length = 0;
  // getHexId gives null only when getBytes got a null id; the placeholder then stays.
  if(corrID != null)
{
 length = corrID.length()-48;
 correlationID = (corrID).substring(length, corrID.length());
}
if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,"MQMsg2 correlationID: " + correlationID);
}
}
else if(mqMessageClass.getName().equals("com.ibm.mq.MQMD"))
{
// The MQMD path reads the correlationId field through the normalized class; a null field gives a
// null hex string, the length call throws and the catch keeps the placeholder.
Object arrCorrelationId = CAQueueUtils.getFieldValueOfObject(mqMessageClass,mqMessage,"correlationId");
String corrID = getHexId(getBytes(arrCorrelationId));
int length = corrID.length()-48;
correlationID = corrID.substring(length, corrID.length());
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,"MQMessage correlationID: " + correlationID);
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");

return ((correlationID == null) ? "000000000000000000000000000000000000000000000000" : correlationID.toUpperCase());
}

/**
 * Works like getMQCorrelationID but reads getMessageId or the messageId field: last 48 hex digits
 * of the serialized id, upper-cased, placeholder otherwise.
 */
public static String getMQMessageID(Object mqMessage)
{
final String METHOD_NAME = "getMQMessageID(mqMessage) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

String messageID = "000000000000000000000000000000000000000000000000";

Class mqMessageClass = mqMessage.getClass();

if((mqMessageClass.getName().equals("com.ibm.mq.MQMessage")) ||
   (mqMessageClass.getSuperclass().getName().equals("com.ibm.mq.MQMsg2")))
{
mqMessageClass = mqMessageClass.getSuperclass();
}

try
{
if(mqMessageClass.getName().equals("com.ibm.mq.MQMsg2"))
{
Object arrMessageID = ReflectionUtils.invokeMethodOnObject(mqMessage,"getMessageId",new Class[]{},new Object[]{});

String msgID = getHexId(getBytes(arrMessageID));

int length = 0;

if(msgID != null)
{
length = msgID.length()-48;
messageID = (msgID).substring(length,msgID.length());
}
if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,"MQMsg2 messageID: " + messageID);
}
}
else if(mqMessageClass.getName().equals("com.ibm.mq.MQMD"))
{
Object arrMessageID = CAQueueUtils.getFieldValueOfObject(mqMessageClass,mqMessage,"messageId");

String MsgID = getHexId(getBytes(arrMessageID));
int length = MsgID.length()-48;
messageID = (MsgID).substring(length,MsgID.length());
if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,"MQMessage messageID: " + messageID);
}
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return ((messageID == null) ? "000000000000000000000000000000000000000000000000" 
                : messageID.toUpperCase());
}

/**
 * Prepares an MQ message for activity tracing: it makes sure a reply-to queue name is set, ORs 4
 * into the report options and, when configured, logs the user id; mqMessage must be non-null.
 */
public static void setReportbitAndReplyToQueue(Object mqMessage)
{
final String METHOD_NAME = "setReportbitAndReplyToQueue(mqMessage) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

String replyToQueue = null;
int reportOpts = 4;

Class mqMessageClass = mqMessage.getClass();

if((mqMessageClass.getName().equals("com.ibm.mq.MQMessage")) ||
   (mqMessageClass.getSuperclass().getName().equals("com.ibm.mq.MQMsg2")))
{
mqMessageClass = mqMessageClass.getSuperclass();
}

try
{
if(mqMessageClass.getName().equals("com.ibm.mq.MQMsg2"))
{
  replyToQueue = (String)ReflectionUtils.invokeMethodOnObject( mqMessage, "getReplyToQueueName", new Class[]{}, new Object[]{});
  // For MQMsg2 the reply-to is replaced when it is null, blank after trimming or equal to the
  // marker constant tested here; the trimmed value is assigned back before the comparison, so a
  // padded marker also matches.
  if ( (null == replyToQueue) || (0 == (replyToQueue = replyToQueue.trim()).length()) || "CA_WILY_REPLY_NONE".equals(replyToQueue) )
  {
    ReflectionUtils.invokeMethodOnObject( mqMessage, "setReplyToQueueName",new Class[]{String.class},new Object[]{"SYSTEM.ADMIN.ACTIVITY.QUEUE"});
  }

  // Existing report bits are kept and 4 is OR-ed in, so 16 becomes 20; if getReport returns null
  // the unboxing throws and the catch logs it before setReport runs.
  reportOpts |=
      ((Integer)ReflectionUtils.invokeMethodOnObject(
       mqMessage,"getReport",
       new Class[]{},
       new Object[]{})).intValue();

      ReflectionUtils.invokeMethodOnObject(mqMessage,"setReport",
          new Class[]{int.class},
          new Object[]{new Integer(reportOpts)});

   // With TraceProperties.extractUserid set, a user id that is not blank after trimming is logged
   // at info level; the message itself is not changed.
   if ( TraceProperties.extractUserid )
   {
     String sUserId = (String)ReflectionUtils.invokeMethodOnObject( mqMessage, "getUserId",
              new Class[]{},
              new Object[]{});
     if ( (null != sUserId) && (0 != (sUserId = sUserId.trim()).length()) )
      logger.info( kModule, "UserId: "+ sUserId );
     }
}
else if(mqMessageClass.getName().equals("com.ibm.mq.MQMD"))
{
replyToQueue = (String)CAQueueUtils.getFieldValueOfObject(mqMessageClass,mqMessage,"replyToQueueName");

// The MQMD path replaces only a null or blank reply-to name; it does not test the marker constant
// that the MQMsg2 path checks.
if((null == replyToQueue)||(replyToQueue.trim().length()==0))
{
CAQueueUtils.setFieldValueOfObject(mqMessageClass,mqMessage,"replyToQueueName","SYSTEM.ADMIN.ACTIVITY.QUEUE");
}

// Field path of the same step: the report field is read, OR-ed with 4 and written back.
reportOpts |= ((Integer)CAQueueUtils.getFieldValueOfObject(mqMessageClass,mqMessage,"report")).intValue();
CAQueueUtils.setFieldValueOfObject(mqMessageClass,mqMessage,"report", reportOpts);

if ( TraceProperties.extractUserid )
{
  String sUserId = (String)CAQueueUtils.getFieldValueOfObject( mqMessageClass, mqMessage, "userId" );
  if ( (null != sUserId) && (0 != (sUserId = sUserId.trim()).length()) )
    logger.info( kModule, "UserId: "+ sUserId );
}
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

/**
 * Overwrites the message's user id with a fixed constant through setUserId or the userId field; a
 * message of any other class is left as it is, and mqMessage must be non-null.
 */
public static void setMessageUserID(Object mqMessage)
{
final String METHOD_NAME = "setMessageUserID(mqMessage) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

String userID = "CA_WILY";

Class mqMessageClass = mqMessage.getClass();

if((mqMessageClass.getName().equals("com.ibm.mq.MQMessage")) ||
   (mqMessageClass.getSuperclass().getName().equals("com.ibm.mq.MQMsg2")))
{
mqMessageClass = mqMessageClass.getSuperclass();
}

try
{
if(mqMessageClass.getName().equals("com.ibm.mq.MQMsg2"))
{
ReflectionUtils.invokeMethodOnObject(mqMessage,"setUserId",
new Class[]{String.class},new Object[]{userID});
}
else if(mqMessageClass.getName().equals("com.ibm.mq.MQMD"))
{
CAQueueUtils.setFieldValueOfObject(mqMessageClass,mqMessage,"userId", userID);
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

/**
 * Returns the base queue type from the QueueVO that QueueRepository gives for this queue object
 * and name; the QueueVO is used directly, without a null check.
 */
public static int getAliasBaseQueueType(Object mqQueue, String qName)
{
QueueVO queueVO = QueueRepository.getQueueVO(mqQueue,qName);

return queueVO.getBaseQueueType();
}

/**
 * Returns the definition type of the alias's base queue from the same QueueRepository lookup.
 */
public static int getAliasBaseQueueDefinitionType(Object mqQueue, String qName)
{
QueueVO queueVO = QueueRepository.getQueueVO(mqQueue,qName);

return queueVO.getBaseQueueDefinitionType();
}

/**
 * Returns the base queue name from the same QueueRepository lookup.
 */
public static String getAliasBaseQueueName(Object mqQueue, String qName)
{
QueueVO queueVO = QueueRepository.getQueueVO(mqQueue,qName);

return queueVO.getBaseQueueName();
}

/**
 * Returns the queue's own definition type from the same QueueRepository lookup.
 */
public static int getQueueDefinitionType(Object mqQueue, String qName)
{
QueueVO queueVO = QueueRepository.getQueueVO(mqQueue,qName);

return queueVO.getQueueDefinitionType();
}

/**
 * Returns the queue's own type from the same QueueRepository lookup.
 */
public static int getQueueType(Object mqQueue, String qName)
{
QueueVO queueVO = QueueRepository.getQueueVO(mqQueue,qName);

return queueVO.getQueueType();
}

/**
 * Looks up with a null queue name and returns the queue manager name stored in the QueueVO.
 */
public static String getQueueManagerName(Object mqQueue)
{
QueueVO queueVO = QueueRepository.getQueueVO(mqQueue,null);

return queueVO.getQmName();
}

/**
 * Picks the lookup source in priority order: a non-null props map goes to QueueRepository together
 * with the queue, else a queue object, else a queue manager through QueueManagerRepository; with
 * all three null the result is null.
 */
public static QueueVO getQueueVO(Object mqQueue,Object mqQueueManager,String queueName,Map<Object,Object> props)
{
final String METHOD_NAME = "getQueueVO(mqQueue, mqQueueManager, queueName, props) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

QueueVO queueVO = null;

if(props != null)
{
queueVO = QueueRepository.getQueueVO(mqQueue,queueName,props);
}
else if(mqQueue != null)
{
queueVO = QueueRepository.getQueueVO(mqQueue,queueName);
}
else if(mqQueueManager != null)
{
queueVO = QueueManagerRepository.getQueueVO(mqQueueManager,queueName);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"queueVO "+queueVO);
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return queueVO;
}

/**
 * Returns the queue manager behind a queue object: for an MQTopic it comes from
 * CAMQUtils.getDestinationInfoFromSession, otherwise from the object's mgr field; null input or a
 * failure gives null.
 */
public static Object getQueueManager(Object mqQueue)
{
final String METHOD_NAME = "getQueueManager(mqQueue) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

Object qm = null;

if(mqQueue == null)
{
return qm;
}

try
{
if(mqQueue.getClass().getName().equals("com.ibm.mq.MQTopic")){
    qm = CAMQUtils.getDestinationInfoFromSession(mqQueue);
} else {
    qm = ReflectionUtils.getFieldValueOfObject(mqQueue.getClass(),mqQueue,"mgr");
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"qm "+qm);
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return qm;
}

/**
 * Returns the name held in the QMVO that QMRepository gives for the queue manager.
 */
public static String getQMName(Object mqQueueManager)
{
QMVO qmVO = QMRepository.getQMVO(mqQueueManager);

return qmVO.getQMName();
}

/**
 * Reads the name field of an MQ queue object and trims it; null input or a failure gives null.
 */
public static String getQueueName(Object mqQueue)
{
final String METHOD_NAME = "getQueueName(mqQueue) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

String qName = null;

if(mqQueue == null)
{
return qName;
}

try
{
qName = (String)CAQueueUtils.getFieldValueOfObject(mqQueue.getClass(),mqQueue,"name");

qName = (qName != null) ? qName.trim() : qName;
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"qName "+qName);
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return qName;
}

/**
 * Builds a new MQMessage that describes the traced message: correlation id set to the traced
 * message id, persistence 0, a string format and a "||"-separated list of key=value pairs with put
 * time, queue manager, queue, user id and expiry; returns null on failure.
 */
public static Object createDummyMessage(QueueVO queueVO,Object mqMessage,Object objMessageID)
{
final String METHOD_NAME = "createDummyMessage(queueVO, mqMessage, objMessageID) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

Object dummyMQMessage = null;

// A supplied objMessageID is used as it is; the id is read from the traced message only when this
// is null.
Object arrMessageId = objMessageID;
String sUserId = "";
long lPutDateTime = 0;
int expiryTime = -1;

try
{
Class mqMessageClass = mqMessage.getClass();

if((mqMessageClass.getName().equals("com.ibm.mq.MQMessage")) ||
   (mqMessageClass.getSuperclass().getName().equals("com.ibm.mq.MQMsg2")))
{
   mqMessageClass = mqMessageClass.getSuperclass();
}

if(mqMessageClass.getName().equals("com.ibm.mq.MQMsg2"))
{

   // MQMsg2 path: getter methods supply the id, the trimmed user id, the expiry and the put time
   // in milliseconds from getPutTimeMillis.
   if(arrMessageId == null)
   {
      arrMessageId =
      ReflectionUtils.invokeMethodOnObject(mqMessage,"getMessageId",
       new Class[]{},new Object[]{});
   }
   sUserId = (String)
   ReflectionUtils.invokeMethodOnObject(mqMessage,"getUserId", new Class[]{},new Object[]{});
   sUserId = (sUserId != null) ? sUserId.trim() : sUserId;

   expiryTime = ((Integer)ReflectionUtils.invokeMethodOnObject( mqMessage, "getExpiry", new Class[]{}, new Object[]{} )).intValue();
   lPutDateTime = ((Long)ReflectionUtils.invokeMethodOnObject( mqMessage, "getPutTimeMillis", new Class[]{}, new Object[]{} )).longValue();

}
else if(mqMessageClass.getName().equals("com.ibm.mq.MQMD"))
{
      // MQMD path: the same values come from fields, and the putDateTime calendar is converted to
      // milliseconds, keeping 0 when it is null.
      if(arrMessageId == null)
      {
      arrMessageId =
    CAQueueUtils.getFieldValueOfObject(mqMessage.getClass(), mqMessage,"messageId");
      }
      sUserId = (String)CAQueueUtils.getFieldValueOfObject(mqMessage.getClass(), mqMessage,"userId");
      sUserId = (sUserId != null) ? sUserId.trim() : sUserId; 

      expiryTime = ((Integer)CAQueueUtils.getFieldValueOfObject(mqMessage.getClass(), mqMessage,"expiry")).intValue();
      GregorianCalendar calendar = (GregorianCalendar)
        CAQueueUtils.getFieldValueOfObject(mqMessage.getClass(), mqMessage,"putDateTime");
      lPutDateTime = (calendar != null) ? calendar.getTimeInMillis() : lPutDateTime;
}

// Reloads MQMessage through the traced message's class loader, so the new message is built from
// the same MQ classes the application uses.
if(!CLS_MQMessage.isInstance(mqMessageClass))
{
CLS_MQMessage = Class.forName("com.ibm.mq.MQMessage",false,mqMessage.getClass().getClassLoader());
}

dummyMQMessage = CLS_MQMessage.newInstance();

// The traced message's id becomes the new message's correlation id, which links the two messages.
CAQueueUtils.setFieldValueOfObject(dummyMQMessage.getClass(), dummyMQMessage, "correlationId", arrMessageId);

CAQueueUtils.setFieldValueOfObject(dummyMQMessage.getClass(), dummyMQMessage, "persistence", 0);

// The format value is "MQSTR" padded with spaces to eight characters.
CAQueueUtils.setFieldValueOfObject(dummyMQMessage.getClass(), dummyMQMessage, "format", "MQSTR   ");

// For queue Q1 on QM1 with user id U and expiry -1, the text ends
// "QUEUE_MANAGER_NAME=QM1||QUEUE_NAME=Q1||USER_ID=U||MESSAGE_EXPIRY=-1"; a put time of 0 shows as
// minus the current zone offset after convertTimeinMillisToGMT.
ReflectionUtils.invokeMethodOnObject(dummyMQMessage,"writeString",
              new Class[]{String.class},
              new Object[]{"APPLICATION_NAME=CA_WILY_MQPP||"+
              "PUT_DATE_TIME="+convertTimeinMillisToGMT(lPutDateTime)+"||"+
              "QUEUE_MANAGER_NAME"+"="+queueVO.getQmName()+"||"+ "QUEUE_NAME"+"="+
              queueVO.getQueueName()+"||"+"USER_ID"+"="+sUserId
              +"||"+ "MESSAGE_EXPIRY"+"="+String.valueOf(expiryTime)});
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"dummyMQMessage "+dummyMQMessage);
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return dummyMQMessage;
}

/**
 * Puts a tracing message onto the activity queue of the given queue manager, opening that queue
 * with options 8240 on first use and caching it in qmActivityQueues; a null message returns at
 * once.
 */
public static void putDummyMessage(Object mqQueueManager,Object dummyMQMessage)
{
final String METHOD_NAME = "putDummyMessage(mqQueueManager, dummyMQMessage) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

if(dummyMQMessage == null)
{
if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"Input dummy MQ message is NULL");
}
return;
}

Object activityQueue = qmActivityQueues.get(mqQueueManager);

try
{
// The queue is opened only when the cache has no entry for this queue manager, so later puts reuse
// the queue that is already open.
if(activityQueue == null)
{
activityQueue = accessQueueOnQueueManager(mqQueueManager,"SYSTEM.ADMIN.ACTIVITY.QUEUE",8240);
qmActivityQueues.put(mqQueueManager, activityQueue);
}

// The put method is matched by the parameter type CLS_MQMessage, the class that createDummyMessage
// may have reloaded.
ReflectionUtils.invokeMethodOnObject(activityQueue,"put",new Class[]{CLS_MQMessage},new Object[]{dummyMQMessage});
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

/**
 * JMS counterpart of createDummyMessage: builds a text message on the given session with the
 * traced message's JMS id as correlation id, delivery mode 1 and a "||"-separated body; returns
 * null on failure.
 */
public static Object createDummyJMSMessage(QueueVO queueVO,Object jmsMessage,Object jmsSessionObject,long timeToLive)
{
final String METHOD_NAME = "createDummyMessage(queueVO, jmsMessage, jmsSessionObject, timeToLive) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

Object dummyJMSMessage = null;
Object jmsMessageId = null;
long lPutDateTime = 0;

// Load the MQ/JMS classes through the current context class loader
MQClassLoaderUtil.initialize(Thread.currentThread().getContextClassLoader());

try
{
jmsMessageId = (String)ReflectionUtils.invokeMethodOnObject(jmsMessage,"getJMSMessageID",
               new Class[]{},new Object[]{});

// The JMS timestamp is unboxed from a Long and shifted by convertTimeinMillisToGMT before it goes
// into the body.
lPutDateTime = (Long)ReflectionUtils.invokeMethodOnObject(jmsMessage,"getJMSTimestamp",
               new Class[]{},new Object[]{});

// A time to live of zero or less becomes -1; a positive one becomes (value + 100) / 100 in integer
// arithmetic, so 5000 gives 51 and 1 gives 1, and this value is the MESSAGE_EXPIRY in the text.
if (timeToLive <= 0){
    timeToLive = -1;
}else{
    timeToLive = ((timeToLive+100)/100);
}
//create the dummy message on the same session
dummyJMSMessage =  ReflectionUtils.invokeMethodOnObject(jmsSessionObject,
"createTextMessage",new Class[]{},new Object[]{});

//correlation id
ReflectionUtils.invokeMethodOnObject(dummyJMSMessage,"setJMSCorrelationID",
              new Class[]{String.class},
              new Object[]{jmsMessageId});

//delivery mode
ReflectionUtils.invokeMethodOnObject(dummyJMSMessage,"setJMSDeliveryMode",
              new Class[]{int.class},
              new Object[]{new Integer(1)});

ReflectionUtils.invokeMethodOnObject(dummyJMSMessage,"setText",
              new Class[]{String.class},
              new Object[]{"APPLICATION_NAME=CA_WILY_MQPP||"+
              "PUT_DATE_TIME="+convertTimeinMillisToGMT(lPutDateTime)+"||"+
              "QUEUE_MANAGER_NAME"+"="+queueVO.getQmName()+"||"+ "QUEUE_NAME"+"="+
              queueVO.getQueueName()+"||"+"MESSAGE_EXPIRY"+"="+String.valueOf(timeToLive)});
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");

return dummyJMSMessage;
}

/**
 * Sends a tracing JMS message to SYSTEM.ADMIN.ACTIVITY.QUEUE with a producer created once per
 * session and cached in sessionMessageProducers; the caller's timeToLive goes to send unchanged.
 */
public static void sendDummyMessage(Object jmsSession,Object dummyJMSMessage,long timeToLive)
{
final String METHOD_NAME = "sendDummyMessage(jmsMessageProducer, dummyJMSMessage, timeToLive) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

if(dummyJMSMessage == null)
{
if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"Input dummy JMS message is NULL");
}
return;
}

Object activityMessageProducer = sessionMessageProducers.get(jmsSession);

try
{
// A producer is created whenever the cache holds none for this session; a failed creation stores
// null, and the null check below then skips the send.
if(activityMessageProducer == null)
{
activityMessageProducer = createMessageProducer(jmsSession,"SYSTEM.ADMIN.ACTIVITY.QUEUE");
sessionMessageProducers.put(jmsSession, activityMessageProducer);
}

//reload javax.jms.Message only when the cached class does not fit the message
if(!CLS_Message.isAssignableFrom(dummyJMSMessage.getClass()))
{
CLS_Message = Class.forName("javax.jms.Message",false,dummyJMSMessage.getClass().getClassLoader());
}

if(activityMessageProducer != null)
{
//non-persistent delivery, default priority
ReflectionUtils.invokeMethodOnObject(activityMessageProducer,"send",
new Class[]{CLS_Message,int.class,int.class,long.class},
new Object[]{dummyJMSMessage,new Integer(1),
             new Integer(4), new Long(timeToLive)});
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

/**
 * Opens the named queue on the queue manager with the given open options through accessQueue; null
 * on failure.
 */
public static Object accessQueueOnQueueManager(Object mqQueueManager,String qName,int openOptions)
{
final String METHOD_NAME = "accessQueueOnQueueManager(mqQueueManager, qName, openOptions) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

Object queue = null;

try
{
queue = ReflectionUtils.invokeMethodOnObject(mqQueueManager,"accessQueue",
              new Class[]{String.class,int.class},
              new Object[]{qName,new Integer(openOptions)});
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"queue "+queue);
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return queue;
}

/**
 * Creates a queue destination for the name on the session, then a producer for it; null on
 * failure.
 */
public static Object createMessageProducer(Object jmsSession,String qName)
{
final String METHOD_NAME = "createMessageProducer(jmsSession, qName) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

Object messageProducer = null;

try
{
Object jmsQueue = ReflectionUtils.invokeMethodOnObject( jmsSession, "createQueue", new Class[]{ String.class }, new Object[]{ qName } );

// When the cached Destination class is not a supertype of the new queue's class, it is reloaded
// through the queue's class loader so that createProducer can be matched with it.
if ( !CLS_Destination.isAssignableFrom(jmsQueue.getClass()) )
{
CLS_Destination = Class.forName( "javax.jms.Destination", false, jmsQueue.getClass().getClassLoader() );
}
messageProducer = ReflectionUtils.invokeMethodOnObject( jmsSession, "createProducer", new Class[]{ CLS_Destination }, new Object[]{ jmsQueue } );
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");

return messageProducer;
}

/**
 * Opens a queue for inquiry only; the argument is either a queue manager or an object whose queue
 * manager getQueueManager finds. A null object, a blank name or an MQTopic gives null, and
 * closeQueue closes a returned queue.
 */
public static Object createQueObjWithInquireOption(Object mqObject, String queueName)
{
final String METHOD_NAME = "createQueObjWithInquireOption(mqObject, queueName) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry for Queue : "+ queueName);

Object mqQueue = null;
Object queueManagerObject = null;

if(mqObject == null || queueName == null || queueName.trim().length() == 0)
{
return mqQueue;
}

String mqObjectClassName = mqObject.getClass().getName();
if(mqObjectClassName.equals("com.ibm.mq.MQQueueManager"))
{
queueManagerObject = mqObject;
}
else if (mqObjectClassName.equals("com.ibm.mq.MQTopic"))
{
logger.info("Destination Object is MQTopic...So returning from createQueObjWithInquireOption");
return null;
}
else
{
// Any class other than a queue manager or a topic is treated as a queue whose queue manager is
// read through getQueueManager.
queueManagerObject = getQueueManager(mqObject);
}

if(queueManagerObject != null){
try{
//32 = MQOO_INQUIRE
mqQueue = ReflectionUtils.invokeMethodOnObject(queueManagerObject,"accessQueue",
                  new Class[]{String.class, int.class},
                  new Object[]{queueName, new Integer(32)});
}
catch(Exception e)
{
logger.warn(kModule, CLASS_NAME+METHOD_NAME, e);
}
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"mqQueue "+mqQueue);
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return mqQueue;
}

/**
 * Closes an MQ queue through its close method; null is ignored and a failure is logged.
 */
public static void closeQueue(Object mqQueue)
{
final String METHOD_NAME = "closeQueue(mqQueue) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

if(mqQueue != null)
{
try
{
ReflectionUtils.invokeMethodOnObject(mqQueue,"close",
                 new Class[]{},new Object[]{});
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}
}

if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

/**
 * Closes a JMS message producer through its close method; null is ignored and a failure is logged.
 */
public static void closeMessageProducer(Object messageProducer)
{
final String METHOD_NAME = "closeMessageProducer(messageProducer) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

if(messageProducer != null)
{
try
{
ReflectionUtils.invokeMethodOnObject(messageProducer,"close", new Class[]{},new Object[]{});
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}
}

if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

/**
 * ORs 0x400 into the options field of a put-message-options object and keeps the other bits;
 * options 0 becomes 1024 and options 1024 stay unchanged.
 */
public static void updatePutMessageOptionsContext(Object mqPutMessageOptions)
{
final String METHOD_NAME = "updatePutMessageOptionsContext(mqPutMessageOptions) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

try
{
int options = ((Integer)CAQueueUtils.getFieldValueOfObject(
                mqPutMessageOptions.getClass(),mqPutMessageOptions,"options")).intValue();  
//0x400 = MQPMO_SET_IDENTITY_CONTEXT
CAQueueUtils.setFieldValueOfObject(mqPutMessageOptions.getClass(), 
mqPutMessageOptions,"options",(options | 0x400));
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");

}

/**
 * Makes sure recordFields has bits 1 and 2 set and, only when it had to change them, also ORs 0x40
 * into options: recordFields 1 becomes 3 and options 0 become 64, while recordFields 3 changes
 * nothing.
 */
public static void updatePutMessageOptions(Object mqPutMessageOptions)
{
final String METHOD_NAME = "updatePutMessageOptions(mqPutMessageOptions) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

int recordFields;
int options;

try
{
recordFields = ((Integer)CAQueueUtils.getFieldValueOfObject(mqPutMessageOptions.getClass(),mqPutMessageOptions,"recordFields")).intValue(); 
options = ((Integer)CAQueueUtils.getFieldValueOfObject(mqPutMessageOptions.getClass(),mqPutMessageOptions,"options")).intValue();

//record fields 1 = message id, 2 = correlation id
if((recordFields & 1) == 0 || (recordFields & 2) == 0)
{
CAQueueUtils.setFieldValueOfObject(mqPutMessageOptions.getClass(),mqPutMessageOptions,"recordFields",
(recordFields | 1 | 2));
if((options & 0x40) == 0){
CAQueueUtils.setFieldValueOfObject(mqPutMessageOptions.getClass(),mqPutMessageOptions, "options", (options | 0x40));
}
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

/**
 * Returns a distribution list's queue manager from the cache, or reads the list's mgr field and
 * caches it in distributionListObjects.
 */
public static Object getDistributionListQueueManager(Object mqDistributionList)
{
final String METHOD_NAME = "getDistributionListQueueManager(mqDistributionList) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

Object qm = null;

MQDistributionListVO mqDistributionListVO = distributionListObjects.get(mqDistributionList);

// A fresh VO is used when the list is not cached yet; it is stored once the field read returns
// without throwing.
if(mqDistributionListVO != null)
{
qm = mqDistributionListVO.getQueueManager();
}
else
{
mqDistributionListVO = new MQDistributionListVO();
}

try
{
if(qm == null)
{
// Getting Queue Manager object for the Distribution List
qm = ReflectionUtils.getFieldValueOfObject(mqDistributionList.getClass(),mqDistributionList,"mgr");

mqDistributionListVO.setQueueManager(qm);

distributionListObjects.put(mqDistributionList, mqDistributionListVO);
}
}
catch(Exception e){
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"qm "+qm);
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return qm;
}

/**
 * Returns a distribution list's queue manager name from the cache, or resolves it through
 * getDistributionListQueueManager and getQMName and caches it; a cached name that is blank is
 * resolved again.
 */
public static String getDistributionListQueueManagerName(Object mqDistributionList)
{
final String METHOD_NAME = "getDistributionListQueueManagerName(mqDistributionList) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

String qmName = null;
MQDistributionListVO mqDistributionListVO = distributionListObjects.get(mqDistributionList);

if(mqDistributionListVO != null)
{
qmName = mqDistributionListVO.getQueueManagerName();
}
else
{
mqDistributionListVO = new MQDistributionListVO();
}

try
{
if(qmName == null || qmName.trim().length() == 0)
{
Object mqQueueManager = getDistributionListQueueManager(mqDistributionList);

qmName = getQMName(mqQueueManager);

mqDistributionListVO.setQueueManagerName(qmName);

distributionListObjects.put(mqDistributionList, mqDistributionListVO);
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"qmName "+qmName);
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return qmName;
}

/**
 * Builds one QueueVO per distribution list item, in item order; an item on another queue manager
 * or without a name adds a null entry, and a list with no items gives an empty list.
 */
public static List<QueueVO> getDistributionListQueueVOs(Object mqDistributionList)
{
final String METHOD_NAME = "getDistributionListQueueVOs(mqDistributionList) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

List<QueueVO> distributionQueueVOs = new ArrayList<QueueVO>();

try
{
// The items, the list's queue manager and its name are read once before the loop and reused for
// every item.
Object[] items = getDistributionListItems(mqDistributionList);

Object distributionListQM = getDistributionListQueueManager(mqDistributionList);

String distributionListQMName = getDistributionListQueueManagerName(mqDistributionList);

QueueVO queueVO = null;

if(items != null && items.length > 0)
{
for(int i=0;i<items.length;i++)
{
queueVO = getDistributionListItemQueueVO(mqDistributionList, items[i],distributionListQM,distributionListQMName);

distributionQueueVOs.add(queueVO);
}
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"distributionQueueVOs "+distributionQueueVOs);
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return distributionQueueVOs;
}

/**
 * Reads the list's items field as an Object array; null on failure.
 */
public static Object[] getDistributionListItems(Object mqDistributionList)
{

final String METHOD_NAME = "getDistributionListItems(mqDistributionList) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

Object[] items = null;

// Getting distribution list items
try
{
items = (Object[])ReflectionUtils.getFieldValueOfObject(mqDistributionList.getClass(),
                   mqDistributionList,"items");
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"items "+items);
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return items;
}

/**
 * Reads an item's queueName field; the list argument is not used, and a failure gives null.
 */
public static String getDistributionItemQueueName(Object mqDistributionList,Object mqDistributionListItem)
{
final String METHOD_NAME = "getDistributionItemQueueName(mqDistributionList, mqDistributionListItem) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

String queueName = null;

try
{
queueName = (String)ReflectionUtils.getFieldValueOfObject(mqDistributionListItem.getClass(),
mqDistributionListItem,"queueName");
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"queueName "+queueName);
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return queueName;
}

/**
 * Reads an item's queueManagerName field and falls back to the list's queue manager name when that
 * is null or blank.
 */
public static String getDistributionItemQueueManagerName(Object mqDistributionList,Object mqDistributionListItem)
{
final String METHOD_NAME = "getDistributionItemQueueManagerName(mqDistributionList, mqDistributionListItem) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

String qmName = null;

try
{
qmName = (String)ReflectionUtils.getFieldValueOfObject(mqDistributionListItem.getClass(),
mqDistributionListItem,"queueManagerName");

if(qmName == null || qmName.trim().length() == 0)
{
qmName = getDistributionListQueueManagerName(mqDistributionList);
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"distributionItemQueueManagerName "+qmName);
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return qmName;
}

/**
 * Collects each item's message id in item order; a failed read adds a null entry, and a list with
 * no items gives an empty list.
 */
public static List<Object> getDistributionListMessageIDs(Object mqDistributionList)
{
final String METHOD_NAME = "getDistributionListMessageIDs(mqDistributionList) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

List<Object> messageIDs = new ArrayList<Object>();

Object[] items = getDistributionListItems(mqDistributionList);

try
{
if(items != null && items.length != 0)
{
Object messageID = null;

for(int i=0;i<items.length;i++)
{
messageID = getDistributionItemMessageID(items[i]);

messageIDs.add(messageID);
}
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"messageIDs "+messageIDs); 
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return messageIDs;
}

/**
 * Reads an item's messageId field as it is, without hex conversion; null on failure.
 */
public static Object getDistributionItemMessageID(Object mqDistributionListItem)
{
final String METHOD_NAME = "getDistributionItemMessageID(mqDistributionListItem) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

Object messageID = null;

try
{
messageID = CAQueueUtils.getFieldValueOfObject(mqDistributionListItem.getClass(), mqDistributionListItem,"messageId");
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"messageID "+messageID); 
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return messageID;
}

/**
 * Collects each item's correlation id in item order, as getDistributionListMessageIDs does for
 * message ids.
 */
public static List<Object> getDistributionListCorrelationIDs(Object mqDistributionList)
{
final String METHOD_NAME = "getDistributionListCorrelationIDs(mqDistributionList) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

List<Object> correlationIDs = new ArrayList<Object>();

Object[] items = getDistributionListItems(mqDistributionList);

try
{
if(items != null && items.length != 0)
{
Object correlationID = null;

for(int i=0;i<items.length;i++)
{
correlationID = getDistributionItemCorrelationID(items[i]);

correlationIDs.add(correlationID);
}
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"correlationIDs "+correlationIDs); 
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return correlationIDs;
}

public static Object getDistributionItemCorrelationID(Object mqDistributionListItem)
{
final String METHOD_NAME = "getDistributionItemCorrelationID(mqDistributionListItem) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

Object correlationID = null;

try
{
correlationID = CAQueueUtils.getFieldValueOfObject(mqDistributionListItem.getClass(), mqDistributionListItem,"correlationId");
}
catch(Exception e)
{
// A failed read is logged at debug level here, unlike the warn level used by the message id
// reader.
logger.debug(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"correlationID "+correlationID); 
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return correlationID;
}

/**
 * Resolves an item's QueueVO only when the item's trimmed queue manager name is blank or equals
 * the list's name ignoring case; items on other queue managers give null.
 */
public static QueueVO getDistributionListItemQueueVO(Object mqDistributionList,Object mqDistributionListItem,Object distributionListQM,String distributionListQMName)
{
final String METHOD_NAME = "getDistributionListItemQueueVO(mqDistributionList, mqDistributionListItem, distributionListQM, distributionListQMName) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

QueueVO distributionItemQueueVO = null;

try
{
// Checking whether the distribution list item belongs to the
// same queue manager as the distribution list
String remoteQMName = getDistributionItemQueueManagerName(mqDistributionList,mqDistributionListItem);

// Only items on the distribution list's own queue manager are resolved
if((remoteQMName == null || remoteQMName.trim().length() == 0) || 
                  remoteQMName.trim().equalsIgnoreCase(distributionListQMName))
{
String qName = getDistributionItemQueueName(mqDistributionList,mqDistributionListItem);

if(qName != null && qName.trim().length() != 0)
{
distributionItemQueueVO = QueueManagerRepository.getQueueVO(distributionListQM,qName);
}
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"distributionItemQueueVO "+distributionItemQueueVO); 
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return distributionItemQueueVO;
}

/**
 * Closes the cached producers, then the activity queues, then empties the distribution list cache;
 * closeQueue and closeMessageProducer catch their own failures, so one failed close does not stop
 * the rest.
 */
public static void clearAllObjects()
{
final String METHOD_NAME = "clearAllObjects ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

try
{
closeSessionMessageProducers();
closeActivityQueues();
clearAllDistributionLists();
	}catch(Exception ex)
	{
	logger.warn(kModule, ex.getMessage(), ex );
	}

if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

private static void clearAllDistributionLists()
{
final String METHOD_NAME = "clearAllDistributionLists ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

distributionListObjects.clear();

if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

private static void closeActivityQueues()
{
final String METHOD_NAME = "closeActivityQueues ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

try{
// The values are copied into a list first, so closing works on a snapshot rather than on the
// synchronized map's live view; the map is emptied after the loop.
Collection<Object> activityQueues = new ArrayList<Object>(qmActivityQueues.values());
Iterator<Object> iter = activityQueues.iterator();
Object queue;
while(iter.hasNext())
{
queue = iter.next();
closeQueue(queue);
}

qmActivityQueues.clear();
	}catch(Exception ex)
	{
	logger.warn(kModule, ex.getMessage(), ex );
	}

if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

private static void closeSessionMessageProducers()
{
final String METHOD_NAME = "closeSessionMessageProducers ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

try
{
// Same snapshot-then-clear order as closeActivityQueues, here for the session producers.
Collection<Object> messageProducers = new ArrayList<Object>(sessionMessageProducers.values());
Iterator<Object> iter = messageProducers.iterator();
Object messageProducer;
while(iter.hasNext())
{
messageProducer = iter.next();
closeMessageProducer(messageProducer);
}

sessionMessageProducers.clear();
	}catch(Exception ex)
	{
	logger.warn(kModule, ex.getMessage(), ex );
	}

if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

/**
 * Reads the reason code from an MQ object's reason field, read through the superclass when that
 * superclass is MQDestination; the value counts only when the field holds a Pint, whose x field
 * gives the number, and 0 is returned otherwise.
 */
public static int getMQReasonCode(Object mqObject)
{
final String METHOD_NAME = "getMQReasonCode(mqObject) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

int reasonCode = 0;

try
{
Class mqObjectClass = mqObject.getClass();

if((mqObjectClass.getSuperclass().getName().equals("com.ibm.mq.MQDestination")))
{
mqObjectClass = mqObjectClass.getSuperclass();
}

Object reasonPint = ReflectionUtils.getFieldValueOfObject(mqObjectClass,mqObject,"reason");

if(reasonPint.getClass().getName().equals("com.ibm.mq.jmqi.handles.Pint"))
{
reasonCode = ((Integer)CAQueueUtils.getFieldValueOfObject(reasonPint.getClass(),reasonPint,"x")).intValue();    
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"reasonCode "+reasonCode); 
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return reasonCode;
}

/**
 * Looks for an MQ exception in the given exception or its direct cause only, not in deeper causes,
 * and reads its reasonCode field; no match, a failed read or a null input all end at 0.
 */
public static int getMQReasonCodeFromException(Exception inputException)
{
final String METHOD_NAME = "getMQReasonCodeFromException(mqObject) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

int reasonCode = 0;

try
{
Throwable mqe = null;

if(CLS_MQException.isInstance(inputException)){
            mqe = inputException;
        }else{
            mqe = inputException.getCause();
        }

if(CLS_MQException.isInstance(mqe))
{
            reasonCode = ((Integer)ReflectionUtils.
            getFieldValueOfObject(mqe.getClass(),mqe,"reasonCode")).intValue();              
}
}
catch(Exception e)
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME,e);
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"reasonCode "+reasonCode); 
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return reasonCode;
}

/**
 * Java-serializes obj with ObjectOutputStream and returns every byte written, stream header and
 * type data included; null input gives null, and for a byte array the last bytes are the array's
 * contents in order.
 */
public static byte[] getBytes(Object obj) throws IOException
{
     if(obj == null) return null;
     ByteArrayOutputStream bos = new ByteArrayOutputStream();
     ObjectOutputStream oos = new ObjectOutputStream(bos);
     oos.writeObject(obj);
     oos.flush();
     oos.close();
     bos.close();
        byte[] data = bos.toByteArray();
     return data;
}

/**
 * Builds upper-case hex, two digits per byte, padding values under 16 with a leading 0: bytes 5
 * and 200 give "05C8", and masking with 0xff turns -1 into 255, "FF".
 */
public static String dumpHexId(byte[] myId)
{
String msgID = "";

for(int i=0;i<myId.length;i++)
{
char b = (char)(myId[i] & 0xff);

if(b < 16)
{
msgID += "0";
}
msgID += Integer.toHexString((int)b).toUpperCase();
}
return msgID;
}

/**
 * Gives the same digits as dumpHexId with a StringBuffer: each byte's high and low nibble become
 * one digit each, so 0x3A gives "3A", and the & 0xf masks undo sign extension for negative bytes;
 * null input gives null.
 */
public static String getHexId(byte[] bytes)
{
if(bytes == null) return null;
StringBuffer sb = new StringBuffer(bytes.length*2);

for(int i=0;i<bytes.length;i++)
{
byte b = bytes[i];
sb.append( Character.forDigit((b>>4) & 0xf, 16) );
sb.append( Character.forDigit( b & 0xf, 16) );
}

return new String(sb).toUpperCase();
}

public static long convertTimeinMillisToGMT(long putTime)
{
Calendar calendar = new GregorianCalendar();

// The zone and DST offsets are read for the current moment, since calendar starts at "now", not for
// putTime. For example, in a zone at UTC+2 with no daylight saving, 7,200,000 ms are subtracted.
// An input of 0 comes back as minus the current offset.
calendar.setTimeInMillis(putTime - calendar.get(Calendar.ZONE_OFFSET) - calendar.get(Calendar.DST_OFFSET));

return calendar.getTimeInMillis();
}

/**
 * Registers the message id and the correlation id with the component tracer as extra parameters
 * named "Cor" plus the id, with value IScopeMQID; null, blank and placeholder ids are skipped, and
 * a correlation id equal to the message id ignoring case is not added again.
 */
public static void addToCorrelation(IAgent agent, String messageID, String correlationID) 
{
try
{
if ( (null != messageID) && (0 != messageID.trim().length()) && !"000000000000000000000000000000000000000000000000".equals(messageID) )
{
 if(logger.isDebugEnabled(kModule)) logger.debug(kModule, "Adding messageID "+ messageID +" to transaction trace");
 agent.IAgent_getComponentTracer().addExtraParameter( "Cor"+ messageID, "IScopeMQID" );
}
if ( (null != correlationID) && (0 != correlationID.trim().length()) && !"000000000000000000000000000000000000000000000000".equals(correlationID) && !correlationID.equalsIgnoreCase(messageID) )
{
 if(logger.isDebugEnabled(kModule)) logger.debug(kModule, "Adding correlationID "+ correlationID +" to transaction trace");
 agent.IAgent_getComponentTracer().addExtraParameter( "Cor"+ correlationID, "IScopeMQID" );
   }
}
catch(Exception e)
{
logger.warn(kModule, e.getMessage(), e );
}
}

/**
 * Defers that registration: the callback set on invocationData calls populateCorrelationID with
 * the map the agent passes to addParameters, so no tracer call is made at this point.
 */
public static void addToCorrelation(final IAgent agent, final String messageID, final String correlationID, InvocationData invocationData) 
{
invocationData.setParameterCallback(new IInvocationDataParameterCallback()
{
public void IInvocationDataParameterCallback_addParameters( InvocationData invocation, Map extraParamsMap )
{
MQTransactionTracerUtil.populateCorrelationID( agent, messageID, correlationID, extraParamsMap );
}
});
}

/**
 * Applies the same filters as the first addToCorrelation but writes into extraParamsMap; message
 * id "AB" with correlation id "ab" adds only "CorAB".
 */
public static void populateCorrelationID(IAgent agent, String messageID, String correlationID, Map<String, String> extraParamsMap)
  {
    try
    {
      if ((null != messageID) && (0 != messageID.trim().length()) && (!"000000000000000000000000000000000000000000000000".equals(messageID)))
      {
        if (logger.isDebugEnabled(kModule)) logger.debug(kModule, "Adding messageID " + messageID + " to transaction trace");
        extraParamsMap.put("Cor" + messageID, "IScopeMQID");
      }
      if (((null != correlationID) && (0 != correlationID.trim().length())) && (!("000000000000000000000000000000000000000000000000".equals(correlationID))) && (!(correlationID.equalsIgnoreCase(messageID))))
      {
        if (logger.isDebugEnabled(kModule)) logger.debug(kModule, "Adding correlationID " + correlationID + " to transaction trace");
        extraParamsMap.put("Cor" + correlationID, "IScopeMQID");
      }
    }
    catch (Exception e)
    {
      logger.warn(kModule, e.getMessage(), e);
    }
  }
 
/**
 * Tells whether a queue is excluded from tracing: the trimmed queue manager name selects a pattern
 * in TraceProperties.excludeQMQueuesRegexMap, and the trimmed queue name must match it; blank
 * input, no pattern or a failure gives false.
 */
public static boolean shouldExcludeQueue(String qmName, String queueName)
{
boolean shouldExcludeList = false;

try
{
if(qmName != null && qmName.trim().length() != 0 && queueName != null && queueName.trim().length() != 0)
{
    // Called before the map is read; its return value is not used.
    TraceProperties.getExcludedQueuesList();

   Pattern queueRegexPattern = TraceProperties.excludeQMQueuesRegexMap.get(qmName.trim());

   if(queueRegexPattern != null)
   {
       Matcher matcher = queueRegexPattern.matcher(queueName.trim());

       // matches() needs the whole name to fit the pattern: "TEMP\..*" accepts "TEMP.Q1" but not
       // "MY.TEMP.Q1".
       shouldExcludeList = matcher.matches();

   }
}
}
catch(Exception e)
{
logger.warn(kModule,e.getMessage(),e);
}

return shouldExcludeList;
}

/**
 * Returns the message type through getMessageType or the messageType field; null input, another
 * class or a failure gives -1.
 */
public static int getMQMessageType(Object mqMessage)
{
final String METHOD_NAME = "getMQMessageType(mqMessage) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

int messageType = -1;

if(mqMessage != null)
{
Class mqMessageClass = mqMessage.getClass();

if((mqMessageClass.getName().equals("com.ibm.mq.MQMessage")) || (mqMessageClass.getSuperclass().getName().equals("com.ibm.mq.MQMsg2")))
{
mqMessageClass = mqMessageClass.getSuperclass();
}

try
{
if(mqMessageClass.getName().equals("com.ibm.mq.MQMsg2"))
{
messageType = (Integer)ReflectionUtils.invokeMethodOnObject(mqMessage,"getMessageType",new Class[]{},new Object[]{});
}
else if(mqMessageClass.getName().equals("com.ibm.mq.MQMD"))
{
messageType = ((Integer)CAQueueUtils.getFieldValueOfObject(mqMessage.getClass(), mqMessage,"messageType")).intValue();   

}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+messageType); 
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return messageType;
}

/**
 * Returns the feedback value through getFeedback or the feedback field; null input, another class
 * or a failure gives 0.
 */
public static int getMQMessageFeedback(Object mqMessage)
{
final String METHOD_NAME = "getMQMessageFeedback(mqMessage) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

int feedback = 0;

if(mqMessage != null)
{
Class mqMessageClass = mqMessage.getClass();

if(mqMessageClass.getName().equals("com.ibm.mq.MQMessage") || mqMessageClass.getSuperclass().getName().equals("com.ibm.mq.MQMsg2"))
{
mqMessageClass = mqMessageClass.getSuperclass();
}

try
{
if(mqMessageClass.getName().equals("com.ibm.mq.MQMsg2"))
{
feedback = (Integer)ReflectionUtils.invokeMethodOnObject(mqMessage,"getFeedback",new Class[]{},new Object[]{});
}
else if(mqMessageClass.getName().equals("com.ibm.mq.MQMD"))
{
feedback = ((Integer)CAQueueUtils.getFieldValueOfObject(mqMessage.getClass(), mqMessage,"feedback")).intValue();   
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+feedback); 
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return feedback;
}

/**
 * Writes a feedback value through setFeedback or the feedback field; null input and other classes
 * are skipped, and a failure is logged.
 */
public static void setMQMessageFeedback(Object mqMessage,int newFeedback)
{
final String METHOD_NAME = "setMQMessageFeedback(mqMessage,newFeedback) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

if(mqMessage != null)
{
Class mqMessageClass = mqMessage.getClass();

if(mqMessageClass.getName().equals("com.ibm.mq.MQMessage") || mqMessageClass.getSuperclass().getName().equals("com.ibm.mq.MQMsg2"))
{
mqMessageClass = mqMessageClass.getSuperclass();
}

try
{
if(mqMessageClass.getName().equals("com.ibm.mq.MQMsg2"))
{
ReflectionUtils.invokeMethodOnObject(mqMessage,"setFeedback",
new Class[]{int.class},new Object[]{new Integer(newFeedback)});
}
else if(mqMessageClass.getName().equals("com.ibm.mq.MQMD"))
{
CAQueueUtils.setFieldValueOfObject(mqMessage.getClass(), mqMessage,"feedback",new Integer(newFeedback)); 

}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}
}

if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

/**
 * Reads an int property from a JMS message; a null message, an empty name or any failure in the
 * lookup, such as a property that is not set, gives 0.
 */
public static int getJMSMessageIntProperty(Object jmsMessage,String propertyName)
{
final String METHOD_NAME = "getJMSMessageIntProperty(jmsMessage,propertyName) ";
if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

int propertyValue = 0;
Integer propertyInteger = null;
 
if(jmsMessage != null && propertyName != null && propertyName.length() != 0)
{
try
{
try
{
propertyInteger = (Integer)ReflectionUtils.invokeMethodOnObject(jmsMessage,"getIntProperty",
                      new Class[]{String.class},
                      new Object[]{propertyName});
}
catch(Exception getIntPropertyException)
{
// a failed lookup leaves the value at 0
}
}
catch(Exception e)
{
// The inner catch already takes any Exception from the lookup, so this outer handler only logs
// what escapes that.
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}
}

// A null result, which a failed lookup leaves behind, also gives 0.
if(propertyInteger != null) propertyValue = propertyInteger.intValue();

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+propertyName +"="+ propertyValue); 
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

return propertyValue;
}

/**
 * Sets an int property on a JMS message; a null message or an empty name is skipped and a failure
 * is logged.
 */
public static void setJMSMessageIntProperty(Object jmsMessage,String propertyName,int propertyValue)
{
final String METHOD_NAME = "setJMSMessageFeedback(jmsMessage,propertyName,propertyValue) ";
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"entry");

if(jmsMessage != null && propertyName != null && propertyName.length() != 0)
{
try
{
ReflectionUtils.invokeMethodOnObject(jmsMessage,"setIntProperty",
new Class[]{String.class,int.class},
new Object[]{propertyName, new Integer(propertyValue)});
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}
}

if(logger.isDebugEnabled(kModule)) logger.debug(kModule,CLASS_NAME+METHOD_NAME+"exit");
}

/**
 * Reads the options field of a get-message-options object and tests the 0x2000000 bit; options
 * 0x2000040 give true and 0x40 give false, and null input or a failure gives false.
 */
public static boolean isGMOSetToForcePropsInRFH2(Object mqGetMessageOptions)
{
final String METHOD_NAME = "isGMOSetToForcePropsInRFH2(mqGetMessageOptions) ";
boolean isGMOSetToForcePropsInRFH2 = false;
int gmoOptions = 0;

if(mqGetMessageOptions != null)
{
try
{
gmoOptions = ((Integer)CAQueueUtils.getFieldValueOfObject(mqGetMessageOptions.getClass(),
                mqGetMessageOptions,"options")).intValue();

//0x2000000 = MQGMO_PROPERTIES_FORCE_MQRFH2
if((gmoOptions & 0x2000000) == 0x2000000)
{
isGMOSetToForcePropsInRFH2 = true;
}
}
catch(Exception e)
{
logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"isGMOSetToForcePropsInRFH2 "+isGMOSetToForcePropsInRFH2); 
}

return isGMOSetToForcePropsInRFH2;
}

// Reads the CorIDForSOAPInvocation element from the user folder of a
// com.ibm.mq.soap.transport.jms.RFH2Message; the data offset is reset to 0 afterwards
public static String getRFH2MessageCorrelationProperty(Object rfh2Message)
{
final String METHOD_NAME = "getRFH2MessageCorrelationProperty(rfh2Message) ";
String soapCorrelationID = null;

if(rfh2Message != null && rfh2Message.getClass().getName().equals("com.ibm.mq.soap.transport.jms.RFH2Message"))
{
try
{
// The get method and the usrBuff field are looked up once and kept in static fields for later
// calls; the field is made accessible because it is read directly.
if (mRFH2Message_get == null)
{
mRFH2Message_get = rfh2Message.getClass().getMethod("get");
}
if (fRFH2Message_usrBuff == null)
{
      	fRFH2Message_usrBuff = rfh2Message.getClass().getDeclaredField("usrBuff");
     fRFH2Message_usrBuff.setAccessible(true);
}
// get() is invoked before usrBuff is read.
mRFH2Message_get.invoke(rfh2Message);

Object rfh2UserProperties = fRFH2Message_usrBuff.get(rfh2Message);

if(rfh2UserProperties != null)
{
    // Takes the text between the '>' that ends the opening tag and the closing tag:
    // "<CorIDForSOAPInvocation dt='x'>ABC</CorIDForSOAPInvocation>" gives "ABC".
    int startPos = rfh2UserProperties.toString().indexOf("<CorIDForSOAPInvocation");
    if (startPos != -1)
    {
        int startPos2 = rfh2UserProperties.toString().indexOf(">",startPos);
        int lastPos = rfh2UserProperties.toString().indexOf("</CorIDForSOAPInvocation>");
        soapCorrelationID = rfh2UserProperties.toString().substring(startPos2+1,lastPos);
    }
}
}
catch(Exception e)
{
   logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
}
finally
{
  // The reset runs even when the read above failed; its own failure is logged separately.
  try
   {
    ReflectionUtils.invokeMethodOnObject(rfh2Message,"setDataOffset",
             new Class[]{int.class},
             new Object[]{new Integer(0)});
   }
   catch(Exception e)
   {
  logger.warn(kModule,CLASS_NAME+METHOD_NAME,e);
   }
}
}

if(logger.isDebugEnabled(kModule))
{
logger.debug(kModule,CLASS_NAME+METHOD_NAME+"soapCorrelationID "+soapCorrelationID); 
}

return soapCorrelationID;
}
/**
 * Retrieves an existing CA_APM_CorID property value on the message 
 * and, if found, appends it to the CorID attribute. If no CA_APM_CorID property 
 * exists on the MQ message, adds the CA_APM_CorID message property with the
 * outgoing correlation id.
 *	
 * @param mqMessage
 * @param invocationData 
 * @param queueName
 */
public static void addCustomMQCorrelationParameter(Object mqMessage, InvocationData invocationData, String queueName)
{
	// A null message returns without any change.
	if (mqMessage == null)
	{
		return;
	}

	//If CA_APM_CorID property exist on the message then it will be extracted 
	//and it will be appended to the CorID transaction trace attribute
	
	Object existingProperty = null;
	Map<Object,Object> messageProperties = null;
	
	if (messageContainsCorrelationProperty(mqMessage))
	{
		try
		{
			// The existing property value goes into a new CorrelationId built with true; a read
			// failure is only logged and leaves existingProperty null, so the write branch below
			// runs.
			existingProperty = ReflectionUtils.invokeMethodOnObject(mqMessage, "getStringProperty",
					new Class[] {String.class},
					new Object[] {MQ_CORRELATION_PROPERTY_NAME});
			//constructor is called to add extracted property to existing CorID
			new CorrelationId((String) existingProperty, true);
		}
		catch (InvocationTargetException e)
		{
			//we might have run into a condition where we can't set the properties on the jms message object , but lets not
			//break the actual application
			logger.error(kModule,
					"getStringProperty() failed for message object (" +
							mqMessage +
							") parameter to method: " +
							invocationData.getProbeInformation().getProbeIdentification().getProbeMethodName(),
					e);
		}
		catch (Throwable t)
		{
			logger.error(kModule,
					"Failed reflection call for getStringProperty() on message object: " + mqMessage,
					t);
		}
	}

	//If CA_APM_CorID property doesn't exist on the message, then CA_APM_CorID will be
	//added with the outgoing correlation id
	if (existingProperty == null)
	{
		try
		{
			// The snapshot is taken before clearProperties and put back in finally, so the
			// original properties return even when setStringProperty fails; the new properties,
			// set after the clear, are not in the snapshot and stay on the message.
			if (TraceProperties.shouldDoCustomCorrelation())
			{
				// get the correlation id
				String correlationID = getOutgoingCorrelationID(invocationData);

				// get the JMS properties of the Message. 
				messageProperties = getMessageProperties(mqMessage);

				// clear the properties on the Message. 
				clearProperties(mqMessage);

				if (logger.isDebugEnabled(kModule))
					logger.debug(kModule, "Cleared the existing message properties on the outgoing message object");

				// set the APM correlation property and the value (CorID)
				ReflectionUtils.invokeMethodOnObject(mqMessage, "setStringProperty",
						new Class[] {String.class, String.class},
						new Object[] {MQ_CORRELATION_PROPERTY_NAME, correlationID});
				// The destination property is written only for a non-empty queue name.
				if (queueName != null && queueName.length() != 0)
					ReflectionUtils.invokeMethodOnObject(mqMessage, "setStringProperty",
							new Class[] {String.class, String.class},
							new Object[] {MQ_DESTINATION_PROPERTY_NAME, queueName});
			}
		}
		catch (InvocationTargetException e)
		{
			//we might have run into a condition where we can't set the properties on the jms message object , but lets not
			// break the actual application
			Throwable t = e.getCause();
			logger.error(kModule,
					"setStringProperty() failed for message object (" +
							mqMessage +
							") parameter to method: " +
							invocationData.getProbeInformation().getProbeIdentification().getProbeMethodName(),
					t);
		}
		catch (Throwable t)
		{
			logger.error(kModule,
					"Failed reflection call for setStringProperty() on message object: " + mqMessage,
					t);
		}
		finally
		{
			// messageProperties is still null when custom correlation is off or a failure came
			// before the snapshot, and then nothing is restored.
			if (messageProperties != null)
			{
				// restore the properties back on to the message. 
				restoreProperties(mqMessage, messageProperties);
			}

			if (logger.isDebugEnabled(kModule))
			{
				logger.debug(kModule, "Restored the original message properties on the outgoing message object");
			}
		}

	}
}

/**
 * Writes the destination property with setStringProperty; failures print their stack trace to
 * standard error rather than to the agent log.
 */
public static void updateDestinationQueueName(Object mqMessage, String destinationQueueName) {
    try {
        ReflectionUtils.invokeMethodOnObject(mqMessage, "setStringProperty",
                new Class[] {String.class, String.class},
                new Object[] {MQ_DESTINATION_PROPERTY_NAME, destinationQueueName});
    } catch (NoSuchMethodException e) {
        e.printStackTrace();
    } catch (SecurityException e) {
        e.printStackTrace();
    } catch (IllegalArgumentException e) {
        e.printStackTrace();
    } catch (IllegalAccessException e) {
        e.printStackTrace();
    } catch (InvocationTargetException e) {
        e.printStackTrace();
    }
}
/**
 * Wraps the CorrelationId's method to retrieve the outgoing correlation id
 */
private final static String getOutgoingCorrelationID(InvocationData invocationData)
{
	// A CorrelationId built with no arguments supplies the outgoing id in its form stripped for a
	// header.
	CorrelationId correlationId = new CorrelationId();
	String iD = correlationId.getOutgoingCorrelationIdStrippedForHeader();
	return iD;
}
/**
 * Checks whether the message carries the CA_APM_CorID property
 */
private static Boolean messageContainsCorrelationProperty(Object mqMessage)
{
	// Any Throwable, a missing method included, leaves the result false; it is true only when the
	// enumeration yields the exact property name.
	Boolean containsElement = false;

	try
	{
		Enumeration<?> propertyNames = (Enumeration<?>) ReflectionUtils.invokeMethodOnObject(mqMessage,
				"getPropertyNames",
				new Class[] {String.class},
				new Object[] {MQ_CORRELATION_PROPERTY_NAME});
		while (propertyNames.hasMoreElements())
		{
			String propertyName = (String) propertyNames.nextElement();
			if (propertyName.equals(MQ_CORRELATION_PROPERTY_NAME))
			{
				containsElement = true;
				break;
			}
		}
	}
	catch (Throwable t)
	{
		// ignore the exception since again this number of conditions and exceptions abound on property setting. 
	}
	
	return containsElement;
}
/**
 * Get all the properties that are currently set on the Message
 * @return a Map of existing message properties. This will be used
 *			by the restore method
 */
public static Map<Object,Object> getMessageProperties(Object jmsMessage)
{
	// Copies every property name and its getObjectProperty value into a HashMap; a failure partway
	// keeps what was read so far, and a failure at the start gives an empty map.
	Map<Object,Object> properties = new HashMap<Object,Object>();
	try
	{
		for (Enumeration<?> e = (Enumeration<?>) ReflectionUtils.invokeMethodOnObject(jmsMessage,
				"getPropertyNames",
				new Class[] {},
				new Object[] {}); e
				.hasMoreElements();)
		{
			Object propertyName = e.nextElement();
			Object propertyValueAsObject = ReflectionUtils.invokeMethodOnObject(jmsMessage,
					"getObjectProperty",
					new Class[] {String.class},
					new Object[] {propertyName});

			properties.put(propertyName, propertyValueAsObject);
		}
	}
	catch (Throwable t)
	{
		// ignore
	}

	return properties;
}
/**
 * Clear all the existing properties 
 */
public static void clearProperties(Object jmsMessage)
{
	// A failure is logged only at debug level, and the message keeps its properties.
	try
	{
		ReflectionUtils.invokeMethodOnObject(jmsMessage,
				"clearProperties",
				new Class[] {},
				new Object[] {});
	}
	catch (Exception e)
	{
		// This has to be implemented for any messaging provider that doesn't implement the jms spec
		if (logger.isDebugEnabled(MQPPLog.getModule())) 
			logger.debug(kModule,"Could not clear message properties using the JMS API: clearProperties() ");
	}
}

/**
 * Restore all the message properties that were sent in through the Map
 */
public static void restoreProperties(Object jmsMessage, Map<Object,Object> properties)
{
	// Puts each entry back with setObjectProperty, casting the key to String; a failure on one key
	// is logged and the loop goes on with the next.
	for (Iterator<Object> iterator = properties.keySet().iterator(); iterator.hasNext();)
	{
		Object key = iterator.next();
		Object value = properties.get(key);

		Class<?>[] paramTypes = {String.class, Object.class};
		Object[] paramvalues = {(String) key, value};
		try
		{
			ReflectionUtils.invokeMethodOnObject(jmsMessage,
					"setObjectProperty",
					paramTypes,
					paramvalues);
		}
		catch (Exception e)
		{
			logger.warn(kModule, "Could not restore message properties on the JMS message object: ");
		}
	}
}

/**
 * Reads the destination property from a JMS message; any failure gives null, and an
 * InvocationTargetException is dropped without a log entry.
 */
public static String getDestinationQueueName(Object jmsMessageObject)
{
String destinationQueueName = null;
try
{
destinationQueueName = (String)ReflectionUtils.invokeMethodOnObject(jmsMessageObject,
"getStringProperty",
new Class[] {String.class},
new Object[] {MQ_DESTINATION_PROPERTY_NAME});
if(logger.isDebugEnabled(MQPPLog.getModule()))
logger.debug(MQPPLog.getModule(),"MQTransactionTracerUtil:getDestinationQueueName:CA_APM_Destination_Queue_Name property from jms message object is: "+destinationQueueName);
} catch (InvocationTargetException e) { //Ignore the InvocationTargetException
} catch (SecurityException e) {
logger.warn(kModule,"MQTransactionTracerUtil:getDestinationQueueName: Failed getting Destination Queue Name");
} catch (IllegalArgumentException e) {
logger.warn(kModule,"MQTransactionTracerUtil:getDestinationQueueName: Failed getting Destination Queue Name due to IllegalArgumentException");
} catch (NoSuchMethodException e) {
logger.warn(kModule,"MQTransactionTracerUtil:getDestinationQueueName: Failed getting Destination Queue Name due to NoSuchMethodException");
} catch (IllegalAccessException e) {
logger.warn(kModule,"MQTransactionTracerUtil:getDestinationQueueName: Failed getting Destination Queue Name due to IllegalAccessException");
}
return destinationQueueName;
}


}
