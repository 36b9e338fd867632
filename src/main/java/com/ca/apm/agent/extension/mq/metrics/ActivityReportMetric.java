/*
 * Publishes an MQ trace handshake status to the agent as two metrics: an integer status flag and a
 * text message. Callers obtain the single instance through getInstance, which also starts a daemon
 * thread. That thread calls updateMetricValues in an endless loop, and each call ends with a 15
 * second sleep. setMetric and the recording step both lock the instance, so the flag and message
 * recorded in one cycle always come from the same setMetric call. The recorders are created only
 * once MonitoredClassFactory.classesLoaded is true, and are created again whenever the agent
 * reports either of them as removed or shut off.
 */
package com.ca.apm.agent.extension.mq.metrics;

import com.ca.apm.agent.extension.mq.MonitoredClasses.MonitoredClassFactory;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.wily.introscope.agent.api.DataRecorderFactory;
import com.wily.introscope.agent.api.IntCounterDataRecorder;
import com.wily.introscope.agent.api.StringEventDataRecorder;

public final class ActivityReportMetric {

    /**
     * Values for the status flag: 0 means the trace is on and 1 means it is off.
     */
    public final static int VALUE_STATUS_ID_ACTIVITYREPORT_ON                   = 0;
    public final static int VALUE_STATUS_ID_ACTIVITYREPORT_OFF                  = 1;
    public final static String VALUE_STATUS_MESSAGE_MQMONITORLIST_NOT_SET       = new String("No MQMonitor agent is set in 'mqmonitor.mqagent.id.list' property. The MQ trace will remain always on.");
    public final static String VALUE_STATUS_MESSAGE_MQAGENTID_NOT_SET           = new String("MQAgent id is not set in 'handshake.mqagent.id' property. The MQ trace will remain always off.");
    public final static String VALUE_STATUS_MESSAGE_ALL_QM_NOT_MONITORED        = new String("All MQMonitor agents(s) are not running. Check if all MQMonitor agents with agentid given in MQAgent.properties are running.");
    public final static String VALUE_STATUS_MESSAGE_ALL_MQMONITOR_RUNNING       = new String("All MQMonitors are running and monitoring all queue managers.");
    public final static String VALUE_STATUS_MESSAGE_INITIALIZATION              = new String("Initializing...");
    public final static String VALUE_STATUS_MESSAGE_NOT_STARTED                 = new String("MQ trace process not started.");

    /**
     * Until the first setMetric call, the metrics report the off flag (1) together with the
     * initialization message.
     */
    private int             status_flag     = VALUE_STATUS_ID_ACTIVITYREPORT_OFF;
    private String          status_message  = VALUE_STATUS_MESSAGE_INITIALIZATION;

    /**
     * Set once by the first getInstance call and never cleared afterwards.
     */
    private static ActivityReportMetric instance = null;
    public  static final String ROOT_METRIC_PATH   = "Health|MQ Trace Handshake";
    /**
     * Both metric names share ROOT_METRIC_PATH and differ only in the part after the colon.
     */
    public  static final String METRIC_STATUS  = ROOT_METRIC_PATH + ":Handshake Status Value";
    public  static final String METRIC_STATUS_MESSAGE = ROOT_METRIC_PATH + ":Handshake Status";
    /**
     * These stay null until createDataRecorder succeeds; the updater treats a null flag recorder
     * as the signal that creation has not happened yet.
     */
    private static StringEventDataRecorder      statusMessageRecorder   = null;
    private static IntCounterDataRecorder       statusFlagRecorder      = null;


    /**
     * When the MQ classes are not loaded yet, no recorders are made here and the updater thread
     * retries on each cycle.
     */
    private  ActivityReportMetric()
    {
    	try
    	{
			if(MonitoredClassFactory.classesLoaded) 
			{
				createDataRecorder();
            }
        }
        catch (Exception e)
        {
        	MQPPLog.getLogger().error(MQPPLog.getModule(), "ActivityReportMetric"+ e.getMessage());
        	MQPPLog.getLogger().debug(e);
        }
    }

    /**
     * Any exception is logged and swallowed, and a recorder that had already been assigned before
     * the failure keeps its new value.
     */
    private void createDataRecorder()
    {
    	try
    	{
    		statusFlagRecorder = DataRecorderFactory.createIntCounterDataRecorder(METRIC_STATUS);
    		statusMessageRecorder = DataRecorderFactory.createStringEventDataRecorder(METRIC_STATUS_MESSAGE);
        }
        catch (Exception e)
        {
        	MQPPLog.getLogger().error(MQPPLog.getModule(), "ActivityReportMetric"+ e.getMessage());
        	MQPPLog.getLogger().debug(e);
        }
    }


    /**
     * Each call either creates the recorders or records the current values, never both, and then
     * sleeps 15 s. Right after first creation, the values are therefore recorded one cycle later.
     */
    private void updateMetricValues()
    {
        	if (statusFlagRecorder == null)
        	{
                    if(MonitoredClassFactory.classesLoaded) {
                        if (MQPPLog.getLogger().isDebugEnabled(MQPPLog.getModule()))
                            MQPPLog.getLogger().debug(MQPPLog.getModule(), "Creating the Handhshake Metrcis for the first time");
                        createDataRecorder();
                    }
            }
        	else
        	{
        		// The agent can remove or shut off a recorder, and one in that state no longer
        		// reports, so both recorders are replaced before the next write.
        		if (statusFlagRecorder.isRemoved() || statusFlagRecorder.isShutoff()
        				|| statusMessageRecorder.isRemoved()
        				|| statusMessageRecorder.isShutoff())
        									{
        											createDataRecorder();
        										}

        		// This uses the same lock as setMetric, so a concurrent update cannot pair a new
        		// flag with an old message.
        		synchronized (this) {
        			statusFlagRecorder.recordCurrentValue(status_flag);
        			statusMessageRecorder.recordDataPoint(status_message);
        		}
            }

            // 15000 ms sets the reporting interval; an interrupt only logs and ends the current
            // cycle early.
            try { Thread.sleep(15000);} catch (InterruptedException e) { MQPPLog.getLogger().debug(e);};
    }



    /**
     * Synchronized so that concurrent first calls create exactly one instance and start exactly
     * one updater thread. The updater loop has no exit condition; the thread is a daemon, so it
     * does not keep the JVM running.
     */
    public synchronized static ActivityReportMetric getInstance()
    {
        if (instance == null)
        {
            instance = new ActivityReportMetric();
            // Each updateMetricValues call sleeps, so this loop runs about once every 15 s instead
            // of spinning.
            Thread updater = new Thread()
            {
                public void run()
                {
                    while (true) { instance.updateMetricValues();}
                }
            };
            updater.setDaemon(true);
            updater.start();
        }
        return instance;
    }


    /**
     * The new values reach the metrics on the updater's next cycle, up to 15 s later.
     */
    public synchronized void setMetric(int status_flag,String status_message)
    {
    	this.status_flag = status_flag;
    	this.status_message = status_message;
    }

  	/**
  	 * Returns the last value set, which may not have been recorded yet.
  	 */
  	public int getStatusFlag()
    {
  		return this.status_flag;
    }

	public String getStatusMessage()
    {
        return this.status_message;

    }
}
