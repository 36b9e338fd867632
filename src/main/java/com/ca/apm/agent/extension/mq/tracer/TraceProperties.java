/*
 * Holds the MQ extension's settings in static fields that the rest of the extension reads through
 * getters and public fields. The first call to init registers ten hot configuration properties
 * with the agent's ConfigurationManager. Each property overrides set to cast the new value and
 * pass it to a private setter, which stores it and logs at debug level. getExcludedQueuesList uses
 * the stored agent and the current excluded queue manager set to rebuild a map from queue manager
 * name to a compiled queue-name regex. init must therefore run before getExcludedQueuesList is
 * called.
 */
package com.ca.apm.agent.extension.mq.tracer;

import com.ca.apm.agent.extension.mq.constants.MQConstants;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.wily.introscope.agent.IAgent;
import com.wily.util.feedback.IModuleFeedbackChannel;
import com.wily.util.properties.hot.BooleanConfigurationProperty;
import com.wily.util.properties.hot.ConfigurationManager;
import com.wily.util.properties.hot.IntegerConfigurationProperty;
import com.wily.util.properties.hot.StringSetConfigurationProperty;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Extending MQConstants lets the class use constants such as MQ_QUEUE_MANAGER_CONNECTION_MAX_COUNT
 * without qualifying them.
 */
public final class TraceProperties extends MQConstants
{
   
	private static IModuleFeedbackChannel logger =MQPPLog.getLogger();
    public static boolean isValidMQAgentId=false;
    public static boolean extractUserid = false;
    /**
     * Maps a queue manager name to the compiled pattern for its excluded queues; it is emptied and
     * refilled on each getExcludedQueuesList call.
     */
    public static Map<String, Pattern> excludeQMQueuesRegexMap = new HashMap<String, Pattern>();
    public static boolean mqQueueManagerConnection = true;
    private static boolean crossProcessTracingFlag = false;
    private static boolean sysviewFlag = true;
    public static String mqDiscoveryQueueNameValue = null;
    private static boolean mqDiscoveryFlag = false;
    private static boolean mqHeaderInsertionFlag = true;
    private static boolean mqHeaderReadFlag = true;
    private static boolean mqCustomCorrelationFlag = true;
    
    /**
     * Replaced on every init call, even after the properties have been registered;
     * getExcludedQueuesList reads indexed properties through it.
     */
    private static IAgent fAgent;
    /**
     * Keeps the properties from being registered more than once when init is called again.
     */
    private static boolean initialized = false;
    
    /**
     * Replaced with the set supplied by the exclude-list property rather than copied into it.
     */
    private static Set<String> excludedQueueManagerList = new HashSet<String>();
    /**
     * Starts at the MQConstants default and is overwritten when the integer property's set
     * callback runs.
     */
    public static Integer queueManagerMaxConnectionsForCrossProcess = MQ_QUEUE_MANAGER_CONNECTION_MAX_COUNT;
    public static Integer queueManagerNamesMapSize = MQ_QUEUE_MANAGER_CONNECTION_FOR_QMNAME_SIZE;

    private static boolean mqResetCodePageFlag = false;
    
    /**
     * The agent is stored before the check because initialize reads the configuration manager and
     * string localizer from fAgent.
     */
    public static void init(IAgent agent) {
    	fAgent = agent;
    	if(!initialized) {
    		initialize();
    		initialized = true;
    	}
    }
    
    /**
     * These getters return whatever the property callbacks last wrote, or the field's initial
     * value if no callback has run.
     */
    public static boolean shouldTraceMQCPT() {
		return crossProcessTracingFlag;
	}	

	public static boolean shouldTraceMQSYSVIEW() {
		return sysviewFlag;
	}
	
	public static boolean shouldStartDiscovery() {
		return mqDiscoveryFlag;
	}
	
	public static boolean shouldInsertIntoMQHeader() {
		return mqHeaderInsertionFlag;
	}
	
	public static boolean shouldReadFromMQHeader() {
		return mqHeaderReadFlag;
	}
	
	public static boolean shouldDoCustomCorrelation() {
		return mqCustomCorrelationFlag;
	}
	
	/**
	 * Each anonymous property subclass overrides set to unbox the value and forward it to the
	 * matching setter, so the value a property delivers reaches the static fields only through
	 * these callbacks.
	 */
	private static void initialize() {
        	
		ConfigurationManager configManager = fAgent.IAgent_getConfigurationManager();

		BooleanConfigurationProperty mqCrossProcessTracingProperty = new BooleanConfigurationProperty(
				"introscope.agent.mq.crossprocesstracing.enabled",
				false, "Flag for MQ Cross Process Tracing", true, true, logger,
				MQPPLog.getModule(), fAgent.IAgent_getStringLocalizer()) {

			public void set(Object newCrossProcessTracingValue) {
				// The cast assumes a boolean property always delivers a Boolean; any other type
				// would throw ClassCastException here.
				setMqCrossProcessTracingValue(((Boolean) newCrossProcessTracingValue).booleanValue());
			}
		};

		// Although declared second, this property is the last one added to the configuration
		// manager.
		BooleanConfigurationProperty mqCodePageResetOnGet = new BooleanConfigurationProperty(
				"introscope.agent.mq.resetcodepage.enabled",
				false, "Flag for MQ resetting code page to 819 On Reecived "
						+ "Message when its changed to 1208", true, true,
				logger, MQPPLog.getModule(), fAgent.IAgent_getStringLocalizer()) {

			public void set(Object newMqCodePageResetValue) {
				setMqResetCodePage(((Boolean) newMqCodePageResetValue)
						.booleanValue());
			}
		};

		BooleanConfigurationProperty sysviewTracingProperty = new BooleanConfigurationProperty(
				"introscope.agent.mq.sysviewtracing.enabled",
				false, "Value for MQ Sysview Tracing", true, true, logger,
				MQPPLog.getModule(), fAgent.IAgent_getStringLocalizer()) {

			public void set(Object newSysviewTracingValue) {
				setSysviewTracingValue(((Boolean) newSysviewTracingValue).booleanValue());
			}
		};

		BooleanConfigurationProperty headerInsertionProperty = new BooleanConfigurationProperty(
				"introscope.agent.mq.headerinsertion.enabled",
				true, "Value for MQ Header Insertion", true, true, logger,
				MQPPLog.getModule(), fAgent.IAgent_getStringLocalizer()) {

			public void set(Object newHeaderInsertionValue) {
				setHeaderInsertionValue(((Boolean) newHeaderInsertionValue).booleanValue());
			}
		};

		BooleanConfigurationProperty headerReadProperty = new BooleanConfigurationProperty(
				"introscope.agent.mq.headerread.enable", 
				true, "Value for MQ Header Read", true, true, logger,
				MQPPLog.getModule(), fAgent.IAgent_getStringLocalizer()) {

			public void set(Object newHeaderReadValue) {
				setHeaderReadValue(((Boolean) newHeaderReadValue).booleanValue());
			}
		};
		
		BooleanConfigurationProperty queueManagerConnectionProperty = new BooleanConfigurationProperty(
				"introscope.agent.mq.qm.connection.create.enable", true,
				"Value for QM Connection", true, true, logger,
				MQPPLog.getModule(), fAgent.IAgent_getStringLocalizer()) {

			public void set(Object newmqConnectionProperty) {
				setConnectAgentToQueueManagerValue(((Boolean) newmqConnectionProperty).booleanValue());
			}
		};
		
		// Defaults to an empty set, so no queue manager is excluded unless the property lists
		// names.
		StringSetConfigurationProperty queueManagerExcludeList = new StringSetConfigurationProperty(
				"introscope.agent.mq.tracing.exclude.queuemanager.list", Collections.EMPTY_SET,
				"MQMonitor ID", "", true, true, logger, MQPPLog.getModule(),
				fAgent.IAgent_getStringLocalizer()) {

			public void set(Object newQueueManagerExcludeList) {
				// The set is cast without a check and kept as the live exclude list.
				setExcludeQueueManagerList(((Set<String>) newQueueManagerExcludeList));
			}
		};
		
		// Unlike the boolean and string-set properties, both integer properties pass false as
		// their sixth constructor argument.
		IntegerConfigurationProperty queueVOsMapMaxCount = new IntegerConfigurationProperty(
				"introscope.agent.mq.max.cpt.connections", MQ_QUEUE_MANAGER_CONNECTION_MAX_COUNT,
				"Max number queue manager connections for CPT", "", true, false, logger, MQPPLog.getModule(),
				fAgent.IAgent_getStringLocalizer()) {

			public void set(Object newqueueVOsMapMaxCountValue) {
				setQueueManagerMaxConnectionForCrossProcess(((Integer) newqueueVOsMapMaxCountValue).intValue());
			}
		};
		
		IntegerConfigurationProperty queueManagerNamesMap = new IntegerConfigurationProperty(
				"introscope.agent.mq.queuemanager.connection.size", MQ_QUEUE_MANAGER_CONNECTION_FOR_QMNAME_SIZE,
				"Max number queue manager connections for CPT", "", true, false, logger, MQPPLog.getModule(),
				fAgent.IAgent_getStringLocalizer()) {

			public void set(Object newqueueManagerNamesMapValue) {
				setQueueManagerNamesMapSize(((Integer) newqueueManagerNamesMapValue).intValue());
			}
		};
		
		// Create custom correlation property.
		BooleanConfigurationProperty mqcustomCorrelationProperty = new BooleanConfigurationProperty(
				"introscope.agent.mq.custom.correlation.enabled", 
				true, "Value for MQ Custom Correlation", true, true, logger,
				MQPPLog.getModule(), fAgent.IAgent_getStringLocalizer()) {

			public void set(Object customCorrelationFlag) {
				setCustomCorrelationValue(((Boolean) customCorrelationFlag).booleanValue());
			}
		};
				
		//Add the property to Configuration Manager
		configManager.add(mqCrossProcessTracingProperty, true);
		// All ten properties are passed to configManager.add with the same second argument, true.
		configManager.add(sysviewTracingProperty, true);
		configManager.add(headerInsertionProperty, true);
		configManager.add(headerReadProperty, true);
		configManager.add(queueManagerConnectionProperty, true);
		configManager.add(queueManagerExcludeList, true);
		configManager.add(queueVOsMapMaxCount, true);
		configManager.add(queueManagerNamesMap, true);
		configManager.add(mqcustomCorrelationProperty, true);
		configManager.add(mqCodePageResetOnGet, true);
	}

    /**
     * Private setters like this one are reached only through the property callbacks in initialize.
     */
    private static void setMqCrossProcessTracingValue(boolean mqCrossProcessTracingValue) 
    {
    	crossProcessTracingFlag = mqCrossProcessTracingValue;
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "MQ cross process tracing flag has been set to: " + mqCrossProcessTracingValue);
		}
    }

    /**
     * Public, unlike the other setters, so code outside the class can also change the code page
     * flag directly.
     */
    public static void setMqResetCodePage(boolean mqResetCodePage) {
    	
		mqResetCodePageFlag = mqResetCodePage;
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "MQ code page flag has been set to: " + mqResetCodePage);
		}
    }

	public static boolean isMqResetCodePageFlag() {
		return mqResetCodePageFlag;
	}
    private static void setSysviewTracingValue(boolean sysviewTracingValue) 
    {
    	sysviewFlag = sysviewTracingValue;
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "Sysview Tracing enabled value set at: " + sysviewTracingValue);
		}
    }
     
    private static void setCustomCorrelationValue(boolean customCorrelationFlag) 
    {
    	mqCustomCorrelationFlag = customCorrelationFlag;
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "MQ Custom Correlation value set at: " + customCorrelationFlag);
		}
    }
    
    private static void setHeaderInsertionValue(boolean headerInsertionValue) 
    {
    	mqHeaderInsertionFlag = headerInsertionValue;
		if (logger.isDebugEnabled(MQPPLog.getModule())) {
			logger.debug(MQPPLog.getModule(), "Header Insertion value set at: "+ mqHeaderInsertionFlag);
		}
    }
    
    private static void setHeaderReadValue(boolean headerReadValue) 
   	{
       	mqHeaderReadFlag = headerReadValue;
   		if (logger.isDebugEnabled(MQPPLog.getModule())) {
   			logger.debug(MQPPLog.getModule(), "Header Read value set at: " + headerReadValue);
   		}
   	}
    
private static void setConnectAgentToQueueManagerValue(boolean queueManagerConnectionValue) 
    {
    	mqQueueManagerConnection = queueManagerConnectionValue;
    	if(logger.isDebugEnabled(MQPPLog.getModule())) {
    		logger.debug(MQPPLog.getModule(), "MQ Java Agent to Queue Manager Connection set at: "+queueManagerConnectionValue);
    	}
    }
    
private static void setQueueManagerMaxConnectionForCrossProcess(int queueManagerMaxCount) 
       {
           queueManagerMaxConnectionsForCrossProcess = queueManagerMaxCount;
           if(logger.isDebugEnabled(MQPPLog.getModule())) {
               logger.debug(MQPPLog.getModule(), "Max number of Queue Manager connections set at: " + queueManagerMaxConnectionsForCrossProcess);
           }
       }

private static void setQueueManagerNamesMapSize(int queueManagerNamesSize) 
{
   queueManagerNamesMapSize = queueManagerNamesSize;
   if(logger.isDebugEnabled(MQPPLog.getModule())) {
       logger.debug(MQPPLog.getModule(), "QueueManager names map size set at: " + queueManagerNamesMapSize);
   }
}

private static void setExcludeQueueManagerList(Set<String> queueManagerList) 
    {
        // The old set is emptied before the field moves to the new one, so any code still holding
        // the old set sees it empty.
        excludedQueueManagerList.clear();
        excludedQueueManagerList = queueManagerList;
        if(logger.isDebugEnabled(MQPPLog.getModule())) {
            logger.debug(MQPPLog.getModule(), "MQ Java Agent to Queue Manager Connection set at: " + queueManagerList);
        }
}

/**
 * Returns nothing despite its name; it rebuilds excludeQMQueuesRegexMap from
 * excludedQueueManagerList and the agent's indexed properties. For a listed manager QM1, it reads
 * the property "QM1.mq.tracing.exclude.queues.regex" and stores the compiled pattern under the key
 * QM1.
 */
public static void getExcludedQueuesList()
{
	if (logger.isDebugEnabled(MQPPLog.getModule())) {
		logger.debug(MQPPLog.getModule(),
				"Excluded Queue Manager List: " + excludedQueueManagerList);
	}
	// Clearing first means a manager that has been dropped from the list, or whose regex is now
	// blank, loses its old entry.
	excludeQMQueuesRegexMap.clear();
	String qmName = null;
	String queueRegex = null;
	String excludeQueuePropertyRegex = "mq.tracing.exclude.queues.regex";
	String propertyName = null;
	Pattern queuePattern = null;
	Iterator<String> itr = excludedQueueManagerList.iterator();
	while (itr.hasNext()) 
	{
		qmName = itr.next();
		// substring(0) returns the whole string, so the name is simply the manager name, a dot and
		// the suffix.
		propertyName = qmName + "."+ excludeQueuePropertyRegex.substring(0);
			queueRegex = fAgent.IAgent_getIndexedProperties().getProperty(propertyName);

		// A blank manager name or a missing or blank regex adds no entry, and the loop goes on to
		// the next manager.
		if (qmName != null && qmName.trim().length() != 0 && queueRegex != null && queueRegex.trim().length() != 0) 
		{
			// An invalid regex is logged and gives no entry; the other managers still get theirs.
			try {
				queuePattern = Pattern.compile(queueRegex);
			} catch (PatternSyntaxException e) {
				logger.warn(MQPPLog.getModule(), "Invalid " + propertyName + ": " + e.getMessage());
				continue;
			}
			// Keys come from a set, so each manager gets at most one entry per rebuild.
			excludeQMQueuesRegexMap.put(qmName, queuePattern);
			// Logs the whole map as it stands after each entry is added, so the last message shows
			// the complete result.
			logger.info(MQPPLog.getModule(),
					"Loaded queue manager(s) exclude queue(s) regex property (<queue manager name>|<queue name regex>) "
							+ excludeQueuePropertyRegex + ": " + excludeQMQueuesRegexMap);
		}
	}
}
}
