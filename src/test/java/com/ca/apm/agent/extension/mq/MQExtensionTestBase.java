/*
 * Builds the static state the MQ extension tests share, once per JVM: a profile defined in code, a
 * name formatter, and one connection to the in-memory queue manager. probe runs a call between a
 * tracer's start and finish as an agent probe would, and hands back the metric, result, exception
 * and transaction. It ends the transaction on each call. The other helpers define local queues,
 * build text messages, pick the activity-queue messages correlated to a message id, and format ids
 * as Cor followed by hex.
 */
package com.ca.apm.agent.extension.mq;

import com.ca.apm.agent.extension.mq.nameformatter.MQNameFormatter;
import com.ca.apm.agent.extension.mq.service.MQAgentService;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerUtil;
import com.ibm.mq.InMemoryQueueManager;
import com.ibm.mq.MQException;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQQueueManager;
import com.wily.introscope.agent.AgentShim;
import com.wily.introscope.agent.ProfileAgent;
import com.wily.introscope.agent.trace.ASingleMetricTracerFactory;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.transactiontrace.TransactionTrace;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

/**
 * Does what the agent does before the tests run, once per JVM as the extension's static state
 * expects: registers an agent configured from a test profile and starts MQAgentService on it.
 * Queue manager TQM1 runs in memory at mq.test:1414.
 */
public abstract class MQExtensionTestBase {

    /**
     * A call that may throw; probe keeps the exception in Traced.thrown instead of rethrowing it.
     */
    public interface Call {
        Object run() throws Exception;
    }

    /** One traced call as the agent's probe sees it: its metric name and its transaction. */
    public static final class Traced {
        /**
         * returned is null when the call threw, and thrown is null when it returned.
         */
        public String metric;
        public Object returned;
        public Exception thrown;
        /**
         * probe ends this transaction before returning Traced; its extra parameters already hold
         * what the invocation's parameter callback added.
         */
        public TransactionTrace transaction;
    }

    /** A JMS connection, session or destination as the code reads it: string properties by name. */
    public static class JmsObject {
        private final Map<String, String> properties = new HashMap<String, String>();

        /**
         * Arguments alternate between name and value; a later duplicate name overwrites an earlier
         * one, and an odd count throws ArrayIndexOutOfBoundsException on the last name.
         */
        public JmsObject(String... namesAndValues) {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                properties.put(namesAndValues[i], namesAndValues[i + 1]);
            }
        }

        /**
         * Null for a name that was never given.
         */
        public Object getStringProperty(String name) {
            return properties.get(name);
        }
    }

    public static final String METRIC = "MQ|{hostname}|{queuemanager}|{destinationtype}|{destinationname}";
    public static final String ACTIVITY_QUEUE = "SYSTEM.ADMIN.ACTIVITY.QUEUE";
    /**
     * Static fields initialize in textual order, so agent and server exist before the static block
     * runs; the block needs agent for AgentShim and the formatter, and needs the server running
     * before connect.
     */
    public static final ProfileAgent agent = new ProfileAgent(profile());
    public static final InMemoryQueueManager server = InMemoryQueueManager.start("TQM1", "mq.test", 1414);
    public static final MQNameFormatter formatter;
    public static final MQQueueManager qm;

    static {
        AgentShim.setAgent(agent);
        formatter = new MQNameFormatter(agent);
        try {
            new MQAgentService().IAgentService_startService(agent, new HashMap<Object, Object>());
            qm = connect();
        } catch (Exception e) {
            // A failure to start the service or to connect fails class initialization, so the
            // tests that use this class cannot load and never run with partly built state.
            throw new ExceptionInInitializerError(e);
        }
    }

    private static Properties profile() {
        Properties profile = new Properties();
        // Both tracing kinds are on, header insertion is off, and TQM1 and TQM2 are on the queue
        // manager exclude list; the TQM1 queue regex matches names that start with APP.AUDIT.,
        // such as APP.AUDIT.LOG.
        profile.setProperty("introscope.agent.mq.crossprocesstracing.enabled", "true");
        profile.setProperty("introscope.agent.mq.sysviewtracing.enabled", "true");
        profile.setProperty("introscope.agent.mq.headerinsertion.enabled", "false");
        profile.setProperty("introscope.agent.mq.max.cpt.connections", "20");
        profile.setProperty("introscope.agent.mq.tracing.exclude.queuemanager.list", "TQM1, TQM2");
        profile.setProperty("TQM1.mq.tracing.exclude.queues.regex", "APP\\.AUDIT\\..*");
        return profile;
    }

    /**
     * Each call opens a new connection to TQM1; qm holds the one made when the class loaded.
     */
    public static MQQueueManager connect() throws MQException {
        Hashtable<String, Object> connection = new Hashtable<String, Object>();
        connection.put("hostname", "mq.test");
        connection.put("port", 1414);
        return new MQQueueManager("TQM1", connection);
    }

    /**
     * Defines local predefined queues with no extra attributes.
     */
    public static void defineLocalQueues(String... names) {
        for (String name : names) {
            server.defineQueue(name, InMemoryQueueManager.LOCAL, InMemoryQueueManager.PREDEFINED, null);
        }
    }

    public static MQMessage message(String text) {
        MQMessage message = new MQMessage();
        message.writeString(text);
        return message;
    }

    /** The agent's probe around one call: names the metric, starts the tracer, calls, finishes. */
    public static Traced probe(ASingleMetricTracerFactory tracer, Object target, String method, Call call, Object... parameters) {
        Traced traced = new Traced();
        // The invocation is identified by the target's runtime class name, because the formatter
        // and MonitoredClassFactory match classes by exact name.
        InvocationData data = new InvocationData(new ProbeIdentification(target.getClass().getName(), method), target, parameters);
        traced.metric = formatter.INameFormatter_format(METRIC, data);
        tracer.ITracer_startTrace(0, data);
        try {
            traced.returned = call.run();
            // Set only when the call returns, so the tracer's finish and the parameter callback
            // can see the result.
            data.setInvocationReturnValue(traced.returned);
        } catch (Exception e) {
            traced.thrown = e;
        } finally {
            tracer.ITracer_finishTrace(0, data);
        }
        traced.transaction = TransactionTrace.current();
        // The invocation's parameter callback has to run before end() so that its values land in
        // this transaction's extra parameters.
        data.runParameterCallback(traced.transaction.getExtraParameters());
        TransactionTrace.end();
        return traced;
    }

    /** The messages on the activity queue that correlate to the message id. */
    public static List<MQMessage> dummiesFor(byte[] messageId) throws MQException {
        // Compares the whole correlation id with Arrays.equals; an empty list means that no
        // message on the activity queue carries this id.
        return server.browse(ACTIVITY_QUEUE).stream().filter(dummy -> Arrays.equals(dummy.correlationId, messageId)).collect(Collectors.toList());
    }

    public static String cor(byte[] id) {
        // Puts Cor in front of the hex form that getHexId gives for the id.
        return "Cor" + MQTransactionTracerUtil.getHexId(id);
    }
}
