/*
 * Builds metric names for MQ calls by filling the {hostname}, {queuemanager}, {destinationtype}
 * and {destinationname} tokens in a name template. For each token in the template,
 * INameFormatter_format finds a PlaceHolder for the invocation object's class through
 * MonitoredClassFactory and asks it for the value. The value is then normalised, stored in the
 * InvocationData under the token, and written over every copy of the token in a StringBuilder kept
 * for each thread. Values already stored in the data are reused, so resolved parts are shared
 * between tokens and calls on the same data. A null template, or any failure while formatting,
 * gives a name built from the probe's class and method instead.
 */
package com.ca.apm.agent.extension.mq.nameformatter;

import com.ca.apm.agent.extension.mq.MonitoredClasses.MonitoredClassFactory;
import com.ca.apm.agent.extension.mq.MonitoredClasses.PlaceHolder;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.ca.apm.agent.extension.mq.utils.CAMQUtils;
import com.ca.apm.agent.extension.mq.utils.MQClassLoaderUtil;
import com.wily.introscope.agent.IAgent;
import com.wily.introscope.agent.trace.INameFormatter;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.util.feedback.IModuleFeedbackChannel;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class MQNameFormatter implements INameFormatter {
    /**
     * The index of each token matches its PLACEHOLDER_ constant and fixes the order of resolution.
     * The destination name case reads the type resolved just before it.
     */
    public final static String[] PLACEHOLDERS = {
                                                    "{hostname}",
                                                    "{queuemanager}",
                                                    "{destinationtype}",
                                                    "{destinationname}"
    };

    public final static int PLACEHOLDER_HOST_NAME = 0;
    public final static int PLACEHOLDER_QUEUEMANAGER_NAME = 1;
    public final static int PLACEHOLDER_DESTINATION_TYPE  = 2;
    public final static int PLACEHOLDER_DESTINATION_NAME  = 3;
    static private IModuleFeedbackChannel logger=MQPPLog.getLogger();

    /**
     * The agent argument is ignored; the formatter keeps no state per instance.
     */
    public MQNameFormatter(IAgent agent)
    {

    }

    /**
     * Each thread reuses its own builder, so no builder is shared between threads and none is
     * allocated per call. Its old contents are overwritten at the start of every format call.
     */
    private static ThreadLocal<Object> NameFormatterBuilder = new ThreadLocal<Object>()
    {
        @Override
        protected Object initialValue()
        {
            return new StringBuilder();
        }
    };

    /**
   	 * Replaces the occurrences specified by the <code>source</code> pattern with the <code>dest</code>.
   	 * @param source a place holder pattern (ex: {hostname})
   	 * @param dest a value to replace the place holder with.
   	 */
   	protected StringBuilder replaceAll(StringBuilder builder, String source, String dest)
   	{
   		// With a null builder or a null value the builder comes back unchanged, so the token stays
   		// in the name.
   		if (builder == null || dest == null)
   		{
   			return builder;
   		}
   		int index = builder.indexOf(source);

   		while(index != -1)
   		{
   			builder.replace(index, index + source.length(), dest);
   			// The search resumes after the inserted value, so a value that contains the token is
   			// not replaced again. For example, replacing "{hostname}" at index 0 with
   			// "a{hostname}" moves index to 11 and finds nothing more, so the loop does not run
   			// forever.
   			index += dest.length();
   			index = builder.indexOf(source, index);
   		}
   		return builder;
   	}

    /**
     * Reads the static hostname field of MQEnvironment by reflection, passing null because the
     * field is static, and only when that class was found. Otherwise, or on error, the value
     * starts as "UnknownHost".
     */
    public String gethostname()
    {
    	String hostName = "UnknownHost";
    	try
    	{
    	    if(MQClassLoaderUtil.CLS_MQEnvironment != null){
                hostName = (String)MQClassLoaderUtil.fMQEnvironment_hostname.get(null);
                if(logger.isDebugEnabled(MQPPLog.getModule()))
                    logger.debug(MQPPLog.getModule(),"MQNameFormatter:gethostname:MQEnvironment hostname: "+hostName);
            }
    	}
    	catch (Exception e1) {
    		logger.warn(MQPPLog.getModule(), "MQNameFormatter:getHostName:Exception: "+e1.getMessage());
    		logger.debug(e1);
		}

    	// Null, blank or "UnknownHost" in any case becomes "UnknownHost". A loopback name is
    	// swapped for this machine's name, and any other value is returned trimmed with its case
    	// kept.
    	if (hostName == null || (hostName=hostName.trim()).length() == 0 ||
    			hostName.equalsIgnoreCase("UnknownHost"))
    	{
    	    if(logger.isDebugEnabled(MQPPLog.getModule()))
    	           logger.debug(MQPPLog.getModule(),"MQNameFormatter:INameFormatter_format:gethostname:missing host information");
    	    hostName = "UnknownHost";
    	}
    	else if (hostName.equals("localhost")||hostName.equals("127.0.0.1"))
    	    {
    	       if(logger.isDebugEnabled(MQPPLog.getModule()))
    	           logger.debug(MQPPLog.getModule(),"MQNameFormatter:getHostName:hostname NULL getting localhost name");
    	       hostName=getlocalhost();
            }
          return hostName;

    }
    public String getlocalhost()
    {


        InetAddress addr;
        String hostName = "UnknownHost";

        try
        {
            // If the local name cannot be resolved, "UnknownHost" is returned instead of throwing.
            addr = InetAddress.getLocalHost();
            if(addr != null)
                hostName = addr.getHostName();
        }
        catch (UnknownHostException e)
        {
            logger.warn(MQPPLog.getModule(), "MQNameFormatter:getlocalhost:UnknownHostException: "+CAMQUtils.getExceptionMessage(e));
            logger.debug(e);

        }
         return hostName;

    }

    public String INameFormatter_format(String name, InvocationData data) {
        String result = null;
        try
        {
        	{
        		MonitoredClassFactory monclass = null;
        		PlaceHolder pholderobj = null;
        		String hostName = "UnknownHost";
        		String qManagerName = "UnknownQueueManager";
        		String destinationType = "UnknownDestinationType";
        		String destinationName = "UnknownDestination";
        		String className ="UnknownObject";
        	if (name != null)
        	{

                StringBuilder metricBldr = (StringBuilder)NameFormatterBuilder.get();
                // The template is copied into the reused builder, replacing whatever the previous
                // call on this thread left there.
                metricBldr.replace(0, metricBldr.length(), name);
                for(int i = 0; i < PLACEHOLDERS.length; i++)
                {
                    // A token missing from the template is skipped, so no lookups are made for it.
                    int index = metricBldr.indexOf(PLACEHOLDERS[i]);
                    if (index >= 0)
                    {

                        // The PlaceHolder lookup repeats for each token found. Without an
                        // invocation object, pholderobj keeps its previous value, which is null
                        // for the first token.
                        Object invocationObject = data.getInvocationObject();
                        if(invocationObject != null){
                            Class<? extends Object> objcls = invocationObject.getClass();
                            MonitoredClassFactory.loadMQClasses(invocationObject);
                            className = objcls.getName();
                            if(logger.isDebugEnabled(MQPPLog.getModule()))
                            {
                                logger.debug(MQPPLog.getModule(),"MQNameFormatter:INameFormatter_format:InvocationObjectClass: "+className);
                                logger.debug(MQPPLog.getModule(),"MQNameFormatter:INameFormatter_format:Metric Path: "+name);
                            }
                            monclass = new MonitoredClassFactory();
                            // The PlaceHolder is chosen by the runtime class name of the
                            // invocation object, and loadMQClasses is called with that object
                            // first.
                            pholderobj = monclass.getInstance(className);
                        }
                        switch(i)
                        {
                        case PLACEHOLDER_HOST_NAME:
                            // A host already stored in the data is used as is. Only an absent
                            // entry or "UnknownHost" triggers resolution, and the result is stored
                            // back at the end of this case.
                            hostName = (String)data.get(PLACEHOLDERS[i]);
                            if (hostName == null || hostName.equals("UnknownHost"))
                            {
                                try
                                {

                                    if(pholderobj != null) {
                                        hostName = pholderobj.getHostName(data);
                                        if(logger.isDebugEnabled(MQPPLog.getModule()))
                                            logger.debug(MQPPLog.getModule(),"MQNameFormatter:INameFormatter_format:after pholderobj.getHostName:Host Name: "+hostName);
                                    }
                                    else {
                                        // With no PlaceHolder, the host falls back to the
                                        // MQEnvironment hostname.
                                        hostName = gethostname();
                                    }
                                    if (hostName == null || (hostName=hostName.trim()).length() == 0 ||
                                            hostName.equalsIgnoreCase("UnknownHost"))
                                    {
                                        if(logger.isDebugEnabled(MQPPLog.getModule()))
                                            logger.debug(MQPPLog.getModule(),"Object:" + className +" missing hostname: " + hostName);
                                    hostName = "UnknownHost";
                                    }
                                    else
                                    {
                                        // A resolved host is lowercased and its colons become
                                        // dots, so "MyHost:1" becomes "myhost.1".
                                        hostName = hostName.toLowerCase().trim();
                                        hostName = hostName.replace(':', '.');
                                    }
                                    // The loopback check runs after lowercasing, so "LOCALHOST"
                                    // also matches and is replaced by this machine's name.
                                    if(hostName.equals("localhost")||hostName.equals("127.0.0.1"))
                                        hostName = getlocalhost();
                                }
                                 catch (Exception e)
                                {
                                     logger.warn(MQPPLog.getModule(), "MQNameFormatter:INameFormatter_format:Exception: "+CAMQUtils.getExceptionMessage(e));
                                     logger.debug(e);
                                    hostName = "UnknownHost";
                                }

                                // "UnknownHost" is stored too, but the check above treats it as
                                // unresolved, so a later call on the same data tries again.
                                data.put(PLACEHOLDERS[i], hostName);
                            }
                            metricBldr = replaceAll(metricBldr, PLACEHOLDERS[i], hostName);
                            break;
                        case PLACEHOLDER_QUEUEMANAGER_NAME:
                            qManagerName = (String)data.get(PLACEHOLDERS[i]);
                            // Uses the same caching as the host case: an absent entry or
                            // "UnknownQueueManager" triggers a fresh lookup.
                            if (qManagerName == null || qManagerName.equals("UnknownQueueManager"))
                            {
                                 try
                                {
                                    if(logger.isDebugEnabled(MQPPLog.getModule()))
                                        logger.debug(MQPPLog.getModule(),"MQNameFormatter:INameFormatter_format:Inside QManager");
                                    // With no PlaceHolder, the value from the data is kept, and a
                                    // null then becomes "UnknownQueueManager" below.
                                    if(pholderobj != null)
                                    {
                                        qManagerName = pholderobj.getQueueManagerName(data);
                                        if(logger.isDebugEnabled(MQPPLog.getModule()))
                                            logger.debug(MQPPLog.getModule(),"MQNameFormatter:INameFormatter_format:after pholderobj.getQueueManagerName:Queue Manager Name: "+qManagerName);
                                    }

                                    // Only null or blank names are replaced here; a resolved name
                                    // is trimmed but otherwise left as is.
                                    if (qManagerName == null || (qManagerName=qManagerName.trim()).length() == 0)
                                    {
                                    	if(logger.isDebugEnabled(MQPPLog.getModule()))
                                    		logger.debug(MQPPLog.getModule(),"Object:" + className +" missing QueueManager name: " +qManagerName);
                                        qManagerName = "UnknownQueueManager";
                                    }

                                 }
                                 catch (Exception e)
                                {
                                     logger.warn(MQPPLog.getModule(), "MQNameFormatter:INameFormatter_format:QueueManagerPlaceholder: "+CAMQUtils.getExceptionMessage(e));
                                     logger.debug(e);
                                    qManagerName = "UnknownQueueManager";
                                }
                                data.put(PLACEHOLDERS[i], qManagerName);
                            }
                            metricBldr = replaceAll(metricBldr, PLACEHOLDERS[i], qManagerName);
                            break;
                        case PLACEHOLDER_DESTINATION_TYPE:
                            destinationType = (String)data.get(PLACEHOLDERS[i]);
                            // An absent entry or "UnknownDestinationType" triggers resolution; any
                            // other stored value, including an extended one, is reused.
                            if (destinationType == null || destinationType.equals("UnknownDestinationType"))
                            {
                                try
                                {
                                    if(pholderobj != null) {
                                        destinationType = pholderobj.getDestinationType(data);
                                        // When both parts are known, the type is extended, for
                                        // example to "Queues in QM1 hosted on host1". The raw
                                        // queue manager name and host are also cached under their
                                        // own tokens, so later calls on the same data reuse them.
                                        // The host stored here is not lowercased, so it is only
                                        // stored when the host name case has not resolved one.
                                        String qmName = pholderobj.getQueueManagerName(data);
                                        String queueManagerHostName = pholderobj.getHostName(data);

                                        if(qmName != null && queueManagerHostName != null) {
                                            destinationType = destinationType+" in "+qmName+" hosted on "+queueManagerHostName;
                                            if(data.get(PLACEHOLDERS[PLACEHOLDER_HOST_NAME]) == null)
                                                data.put(PLACEHOLDERS[PLACEHOLDER_HOST_NAME], queueManagerHostName);
                                            data.put(PLACEHOLDERS[PLACEHOLDER_QUEUEMANAGER_NAME], qmName);
                                        }
                                        if(logger.isDebugEnabled(MQPPLog.getModule()))
                                            logger.debug(MQPPLog.getModule(),"MQNameFormatter:INameFormatter_format:after pholderobj.getHostName:Host Name: "+destinationType);
                                    }
                                    // A blank result, or "UnknownDestinationType" in any case, is
                                    // normalised to the exact default spelling before it is
                                    // stored.
                                    if (destinationType == null || (destinationType=destinationType.trim()).length() == 0 ||
                                            destinationType.equalsIgnoreCase("UnknownDestinationType"))
                                    {
                                    	if(logger.isDebugEnabled(MQPPLog.getModule()))
                                    		logger.debug(MQPPLog.getModule(),"Object:" + className +" missing hostname: "+destinationType);
                                        destinationType = "UnknownDestinationType";
                                    }
                                 }
                                catch (Exception e)
                                {
                                     logger.warn(MQPPLog.getModule(), "MQNameFormatter:INameFormatter_format:Exception: "+CAMQUtils.getExceptionMessage(e));
                                     logger.debug(e);
                                    destinationType = "UnknownDestinationType";
                                }
                                data.put(PLACEHOLDERS[i], destinationType);
                            }
                            metricBldr = replaceAll(metricBldr, PLACEHOLDERS[i], destinationType);
                            break;
                        case PLACEHOLDER_DESTINATION_NAME:
                            destinationName = (String)data.get(PLACEHOLDERS[i]);
                            // An absent entry or "UnknownDestination" triggers a lookup through
                            // the PlaceHolder's queue name.
                            if (destinationName == null || destinationName.equals("UnknownDestination"))
                            {
                                try
                                {
                                    if(logger.isDebugEnabled(MQPPLog.getModule()))
                                        logger.debug(MQPPLog.getModule(),"MQNameFormatter:INameFormatter_format:Inside Destination name");
                                    if(pholderobj != null)
                                    {
                                        String queueName  = pholderobj.getQueueName(data);
                                        // A name containing "Queues|" or "Topics" loses its first 7
                                        // characters: the 6 letters of that prefix plus one
                                        // separator. The type may have been extended above, so
                                        // only its start is compared.
                                        if(destinationType != null && destinationType.startsWith("Queues"))
                                        {
                                            if(queueName != null && queueName.contains("Queues|"))
                                                queueName = queueName.substring(7);
                                            destinationName = queueName;
                                        }
                                        else {
                                            if(queueName != null && queueName.contains("Topics"))
                                                queueName = queueName.substring(7);
                                            destinationName = queueName;
                                        }
                                        if(logger.isDebugEnabled(MQPPLog.getModule()))
                                            logger.debug(MQPPLog.getModule(),"MQNameFormatter:INameFormatter_format:after pholderobj.getQueueName:Queue Name: "+destinationName);
                                    }

                                    // A null or blank name becomes "UnknownDestination"; without a
                                    // PlaceHolder this is the outcome whenever no value was stored
                                    // before.
                                    if (destinationName == null || (destinationName=destinationName.trim()).length() == 0)
                                    {
                                    	if(logger.isDebugEnabled(MQPPLog.getModule()))
                                    		logger.debug(MQPPLog.getModule(),"Object:" + className +" missing QueueManager name: " +destinationName);
                                        destinationName = "UnknownDestination";
                                    }

                                 }
                                catch (Exception e)
                                {
                                     logger.warn(MQPPLog.getModule(), "MQNameFormatter:INameFormatter_format:DestinationNamePlaceholder: "+CAMQUtils.getExceptionMessage(e));
                                     logger.debug(e);
                                    destinationName = "UnknownDestination";
                                }
                                data.put(PLACEHOLDERS[i], destinationName);
                            }
                            metricBldr = replaceAll(metricBldr, PLACEHOLDERS[i], destinationName);
                            break;
                        default:
                            logger.warn(MQPPLog.getModule(), "An unknown name formatter placeholder requested:" + i);
                            break;
                        }

                    }
                }
                // The result is set only when the template was non-null and no Throwable escaped
                // the loop.
                result = metricBldr.toString();
            }
        	}
        }
        catch (ThreadDeath td)
        {
            throw td;
        }
        catch (Throwable t)
        {
            try
            {
                // A failure while logging is itself swallowed so the fallback name is still
                // produced.
                logger.error("An error occurred formatting MQ client metric name" + t.getMessage());
            }
            catch (ThreadDeath td)
            {
                throw td;
            }
            catch (Throwable e)
            {
            }
        }

        if (result == null)
        {
            // If the formatting failed use the fully qualified class name and method name as the metric name
            ProbeIdentification pid = data.getProbeInformation().getProbeIdentification();
            // This also runs when the template was null. For probe class "com.x.Sender" and method
            // "send", the name is "com.x.Sender|send".
            StringBuilder buf = new StringBuilder();
            buf.append(pid.getProbeClassName());
            buf.append('|');
            buf.append(pid.getProbeMethodName());
            String defaultName = buf.toString();
            if(logger.isDebugEnabled(MQPPLog.getModule()))
                logger.debug("MQNameFormatter returned null. So, using the default resource name : " +defaultName);
            return defaultName;
        }

        return result;
    }

}
