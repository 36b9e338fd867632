/*
 * Resolves IBM MQ and JMS classes from a caller-supplied class loader and publishes them, together
 * with the MQEnvironment hostname field, as public static handles for other code. Call initialize
 * before reading those handles; until it succeeds they may be null or only partly filled.
 */
package com.ca.apm.agent.extension.mq.utils;

import com.ca.apm.agent.extension.mq.constants.MQClassConstants;
import com.ca.apm.agent.extension.mq.logger.MQPPLog;
import com.wily.util.feedback.IModuleFeedbackChannel;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * This class maintains all the classes which will be used in instrumentation process.
 *
 */
public abstract class MQClassLoaderUtil implements MQClassConstants {

    private static final String CLASS_NAME = "MQClassLoaderUtil.";

    /**
     * MQ Classes which we needed in MQ instrumentation
     */
    public static Class<?> CLS_MQEnvironment = null;
    public static Class<?> CLS_MQMessage = null;
    public static Class<?> CLS_MQException = null;
    public static Class<?> CLS_Message = null;
    public static Class<?> CLS_Destination = null;

    /**
     * Reflected MQ methods and fields
     */
    public static Method mRFH2Message_get = null;
    public static Field fMQEnvironment_hostname = null;
    public static Field fRFH2Message_usrBuff = null;

    /**
     * Set only after every lookup succeeds. While it is false, each initialize call repeats the
     * whole sequence.
     */
    private static boolean loadSuccess = false;

    private static IModuleFeedbackChannel logger = MQPPLog.getLogger();

    /**
     * This method loads the MQ and JMS classes.
     *
     * @param classLoader
     * @return loadSuccess - true / false
     */
    public static boolean initialize(ClassLoader classLoader) {
        final String METHOD_NAME = "initialize(ClassLoader) ";
        try {
            if (!loadSuccess) {
                if (logger.isDebugEnabled(MQPPLog.getModule())) {
                    logger.debug(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME + "entry");
                }

                // Passing false to Class.forName loads the classes without running their static
                // initializers. The steps run in order, so a failure partway leaves earlier
                // handles set while loadSuccess stays false.
                CLS_MQEnvironment = Class.forName("com.ibm.mq.MQEnvironment", false, classLoader);
                CLS_MQMessage = Class.forName("com.ibm.mq.MQMessage", false, classLoader);
                CLS_MQException = Class.forName("com.ibm.mq.MQException", false, classLoader);

                // getField requires hostname to be public, and it may find the field on a
                // superclass.
                fMQEnvironment_hostname = CLS_MQEnvironment.getField("hostname");

                CLS_Message = Class.forName("javax.jms.Message", false, classLoader);
                CLS_Destination = Class.forName("javax.jms.Destination",false, classLoader);

                loadSuccess = true;
                if (logger.isDebugEnabled(MQPPLog.getModule())) {
                    logger.debug(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME + " successful");
                }
            }

        } catch (Exception e) {
            MQPPLog.getLogger().error(MQPPLog.getModule(),
                            CLASS_NAME + METHOD_NAME +
                            "Exception: " + e.getMessage() + ". Make sure that MQ libraries such as com.ibm.mq.jar and com.ibm.mqjms.jar exist in server class path.");

            if (logger.isDebugEnabled(MQPPLog.getModule())) {
                logger.debug(MQPPLog.getModule(), CLASS_NAME + METHOD_NAME, e);
            }
            // Any failure resets the flag, so the next initialize call starts the loading again.
            loadSuccess = false;
        }

        return loadSuccess;
    }
}
