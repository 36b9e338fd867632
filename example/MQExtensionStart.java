/*
 * Runs the MQ extension without a real agent. It loads a profile from example/mq-agent.profile,
 * registers a ProfileAgent through AgentShim, starts MQAgentService and builds the name formatter.
 * It then opens queues, a topic and a distribution list on an in-memory queue manager QM1. Each
 * traced MQ call goes through probe, which formats the metric, runs the call between a tracer's
 * start and finish, and prints the metric, the transaction's extra parameters and ids. Last, it
 * adds and removes two transaction trace filters, printing the cached activity queue's state, and
 * browses what the server holds.
 */
import com.ca.apm.agent.extension.mq.nameformatter.MQNameFormatter;
import com.ca.apm.agent.extension.mq.service.MQAgentService;
import com.ca.apm.agent.extension.mq.tracer.MQTransactionTracerUtil;
import com.ca.apm.agent.extension.mq.tracer.QueueVOCacheTracer;
import com.ca.apm.agent.extension.mq.tracer.hc2.MQGetTransactionTracer;
import com.ca.apm.agent.extension.mq.tracer.hc2.MQPutTransactionTracer;
import com.ibm.mq.InMemoryQueueManager;
import com.ibm.mq.MQDistributionList;
import com.ibm.mq.MQDistributionListItem;
import com.ibm.mq.MQGetMessageOptions;
import com.ibm.mq.MQMessage;
import com.ibm.mq.MQPutMessageOptions;
import com.ibm.mq.MQQueue;
import com.ibm.mq.MQQueueManager;
import com.ibm.mq.MQTopic;
import com.wily.introscope.agent.AgentShim;
import com.wily.introscope.agent.ProfileAgent;
import com.wily.introscope.agent.connection.IsengardServerConnectionManager;
import com.wily.introscope.agent.trace.ASingleMetricTracerFactory;
import com.wily.introscope.agent.trace.InvocationData;
import com.wily.introscope.agent.trace.ProbeIdentification;
import com.wily.introscope.agent.transactiontrace.TransactionTrace;
import com.wily.introscope.spec.server.transactiontrace.ITransactionTraceFilter;
import com.wily.util.properties.AttributeListing;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Plays the APM agent's part: loads the agent profile beside this file, starts MQAgentService, and
 * runs the extension's name formatter and tracers around MQ client calls on an in-memory queue
 * manager, as the agent's probes would, printing what the extension computed.
 */
public class MQExtensionStart {

    /**
     * One MQ client call for probe to run between starting and finishing a tracer; it may throw,
     * and probe then prints the exception instead of passing it on.
     */
    interface Call {
        Object run() throws Exception;
    }

    /**
     * Template for INameFormatter_format; each braced part is filled by the formatter from the
     * invocation, and the result is only printed.
     */
    static final String METRIC = "MQ|{hostname}|{queuemanager}|{destinationtype}|{destinationname}";
    /**
     * Both are set in main before the first probe, which reads formatter; agent is also asked for
     * its connection manager near the end.
     */
    static ProfileAgent agent;
    static MQNameFormatter formatter;

    public static void main(String[] args) throws Exception {
        // Makes SimpleFormatter print the level, the message and any throwable on one line, so the
        // extension's java.util.logging output reads compactly.
        System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
        Properties profile = new Properties();
        // The path is relative, so main must run from the directory that holds example/; if the
        // file is missing, main ends with the FileNotFoundException.
        try (InputStream in = new FileInputStream("example/mq-agent.profile")) {
            profile.load(in);
        }
        agent = new ProfileAgent(profile);
        // Registered before the service starts and before the formatter and any tracer are built.
        AgentShim.setAgent(agent);
        new MQAgentService().IAgentService_startService(agent, new HashMap<Object, Object>());
        formatter = new MQNameFormatter(agent);

        // This name, host and port match the connection table below, which the MQQueueManager
        // connects with.
        InMemoryQueueManager server = InMemoryQueueManager.start("QM1", "localhost", 1414);
        // Six local predefined queues: two to put to and get from, one left empty for a get with
        // no message, one audit queue and the two targets of the distribution list.
        for (String name : new String[] { "APP.ORDERS", "APP.INVOICES", "APP.EMPTY", "APP.AUDIT.LOG", "APP.DL.A", "APP.DL.B" }) {
            server.defineQueue(name, InMemoryQueueManager.LOCAL, InMemoryQueueManager.PREDEFINED, null);
        }
        // A remote queue; the message the server ends up holding on it is read back at the end for
        // its report and reply-to fields.
        server.defineQueue("APP.REMOTE", InMemoryQueueManager.REMOTE, InMemoryQueueManager.PREDEFINED, null);
        // A model queue; accessing it below with the name pattern APP.TEMP.* opens a temporary
        // dynamic queue from it.
        server.defineQueue("APP.MODEL", InMemoryQueueManager.MODEL, InMemoryQueueManager.TEMPORARY_DYNAMIC, null);
        Hashtable<String, Object> connection = new Hashtable<String, Object>();
        connection.put("hostname", "localhost");
        connection.put("port", 1414);
        connection.put("channel", "SYSTEM.DEF.SVRCONN");
        MQQueueManager qm = new MQQueueManager("QM1", connection);

        // Each tracer is built with an empty attribute listing; probe hands it the target, method
        // name and arguments of each call, as an agent probe would.
        QueueVOCacheTracer cache = new QueueVOCacheTracer(agent, new AttributeListing(), null, null);
        MQPutTransactionTracer putTracer = new MQPutTransactionTracer(agent, new AttributeListing(), null, null);
        MQGetTransactionTracer getTracer = new MQGetTransactionTracer(agent, new AttributeListing(), null, null);

        // accessQueue and accessTopic go through the cache tracer with the same arguments the real
        // call gets, and probe returns the call's result, so the cast gives back the opened
        // object.
        MQQueue orders = (MQQueue) probe(cache, "accessQueue", qm, () -> qm.accessQueue("APP.ORDERS", 16), "APP.ORDERS", 16);
        MQMessage ordersMessage = textMessage("order 1");
        probe(putTracer, "put", orders, () -> { orders.put(ordersMessage); return null; }, ordersMessage);
        // Reads the correlation property back from the message after the traced put, showing what
        // the put tracer set on it.
        System.out.println("  CA_APM_CorID on the message: " + ordersMessage.getStringProperty(MQTransactionTracerUtil.MQ_CORRELATION_PROPERTY_NAME));

        MQQueue remote = (MQQueue) probe(cache, "accessQueue", qm, () -> qm.accessQueue("APP.REMOTE", 16), "APP.REMOTE", 16);
        MQMessage remoteMessage = textMessage("to a remote queue");
        probe(putTracer, "put", remote, () -> { remote.put(remoteMessage); return null; }, remoteMessage);

        MQMessage invoice = textMessage("invoice 1");
        // A put by queue name on the queue manager itself, so the queue name is the first
        // parameter instead of a queue object being the target.
        probe(putTracer, "put", qm, () -> { qm.put("APP.INVOICES", invoice); return null; }, "APP.INVOICES", invoice);

        MQTopic prices = (MQTopic) probe(cache, "accessTopic", qm, () -> qm.accessTopic("prices/today", "PRICES", 2, 0), "prices/today", "PRICES", 2, 0);
        MQMessage price = textMessage("price 1");
        probe(putTracer, "put", prices, () -> { prices.put(price); return null; }, price);

        MQDistributionListItem[] items = { new MQDistributionListItem(), new MQDistributionListItem() };
        items[0].queueName = "APP.DL.A";
        items[1].queueName = "APP.DL.B";
        // The distribution list is opened without the cache tracer, so only its put is traced.
        MQDistributionList list = qm.accessDistributionList(items, 16);
        MQMessage listMessage = textMessage("to a distribution list");
        MQPutMessageOptions listOptions = new MQPutMessageOptions();
        probe(putTracer, "put", list, () -> { list.put(listMessage, listOptions); return null; }, listMessage, listOptions);

        MQQueue audit = (MQQueue) probe(cache, "accessQueue", qm, () -> qm.accessQueue("APP.AUDIT.LOG", 16), "APP.AUDIT.LOG", 16);
        MQMessage auditMessage = textMessage("excluded");
        probe(putTracer, "put", audit, () -> { audit.put(auditMessage); return null; }, auditMessage);

        // The five arguments appear both in the call and in the parameters, so the invocation the
        // tracer sees matches the call's own arguments.
        MQQueue temporary = (MQQueue) probe(cache, "accessQueue", qm, () -> qm.accessQueue("APP.MODEL", 16, "", "APP.TEMP.*", null),
                "APP.MODEL", 16, "", "APP.TEMP.*", null);
        MQMessage temporaryMessage = textMessage("to a temporary dynamic queue");
        probe(putTracer, "put", temporary, () -> { temporary.put(temporaryMessage); return null; }, temporaryMessage);

        // A second handle on APP.ORDERS, so the message put earlier through the first handle is
        // there to read.
        MQQueue ordersIn = (MQQueue) probe(cache, "accessQueue", qm, () -> qm.accessQueue("APP.ORDERS", 1), "APP.ORDERS", 1);
        MQMessage received = new MQMessage();
        MQGetMessageOptions getOptions = new MQGetMessageOptions();
        probe(getTracer, "get", ordersIn, () -> { ordersIn.get(received, getOptions); return null; }, received, getOptions);
        // Nothing was put on APP.EMPTY; if the get throws, probe prints the exception and still
        // finishes the trace.
        MQQueue empty = (MQQueue) probe(cache, "accessQueue", qm, () -> qm.accessQueue("APP.EMPTY", 1), "APP.EMPTY", 1);
        MQMessage none = new MQMessage();
        probe(getTracer, "get", empty, () -> { empty.get(none, getOptions); return null; }, none, getOptions);

        // Adding two filters and removing them one at a time shows, through isOpen, how the
        // activity queue cached for qm fares while one filter remains and after none remain.
        IsengardServerConnectionManager connectionManager = agent.IAgent_getIsengardServerConnection();
        // qmActivityQueues is keyed by the queue manager object, so this reads the queue cached
        // for qm by the traced calls above.
        MQQueue activityQueue = (MQQueue) MQTransactionTracerUtil.qmActivityQueues.get(qm);
        ITransactionTraceFilter first = new ITransactionTraceFilter() {};
        ITransactionTraceFilter second = new ITransactionTraceFilter() {};
        connectionManager.addTTFilter(first);
        connectionManager.addTTFilter(second);
        connectionManager.removeTTFilter(first);
        System.out.println("\nTT filters: two added, one removed; cached activity queue open: " + activityQueue.isOpen());
        connectionManager.removeTTFilter(second);
        System.out.println("TT filters: both removed; cached activity queue open: " + activityQueue.isOpen()
                + ", activity queues cached: " + MQTransactionTracerUtil.qmActivityQueues.size());

        System.out.println("\nMessages on SYSTEM.ADMIN.ACTIVITY.QUEUE:");
        // readString with the full data length reads each message's whole body; the correlation id
        // is printed in the hex form getHexId gives.
        for (MQMessage message : server.browse("SYSTEM.ADMIN.ACTIVITY.QUEUE")) {
            System.out.println("  correlation id " + MQTransactionTracerUtil.getHexId(message.correlationId) + ": " + message.readString(message.getDataLength()));
        }
        // get(0) needs the earlier traced put to have left a message on APP.REMOTE.
        MQMessage atRemote = server.browse("APP.REMOTE").get(0);
        System.out.println("Message on APP.REMOTE: report " + atRemote.report + ", reply-to " + atRemote.replyToQueueName);
    }

    static MQMessage textMessage(String text) {
        MQMessage message = new MQMessage();
        message.writeString(text);
        return message;
    }

    /** What the agent's probe does around one call: name the metric, start the tracer, call, finish. */
    static Object probe(ASingleMetricTracerFactory tracer, String method, Object target, Call call, Object... parameters) {
        // The probe identification uses the target's runtime class name, such as
        // com.ibm.mq.MQQueue, because the extension looks classes up by exact name.
        InvocationData data = new InvocationData(new ProbeIdentification(target.getClass().getName(), method), target, parameters);
        // Formatted before the tracer starts and before any return value is set, so the metric
        // comes from the target and parameters only.
        String metric = formatter.INameFormatter_format(METRIC, data);
        tracer.ITracer_startTrace(0, data);
        String outcome = "returned";
        try {
            // The return value is stored only when the call returns, so finishTrace and the
            // parameter callback can read it, for example the queue that accessQueue opened.
            data.setInvocationReturnValue(call.run());
        } catch (Exception e) {
            outcome = "threw " + e;
        } finally {
            // finishTrace runs whether or not the call threw, so a failed call still has its trace
            // finished.
            tracer.ITracer_finishTrace(0, data);
        }
        // The transaction the tracers worked on during this call; the invocation's parameter
        // callback adds its values to the extra parameters before they are printed.
        TransactionTrace transaction = TransactionTrace.current();
        data.runParameterCallback(transaction.getExtraParameters());
        System.out.println("\n" + target.getClass().getSimpleName() + "." + method + " " + outcome);
        System.out.println("  metric:        " + metric);
        System.out.println("  parameters:    " + transaction.getExtraParameters());
        System.out.println("  outgoing id:   " + transaction.getOutgoingId() + ", incoming ids: " + transaction.getIncomingIds());
        // Ends the transaction so that the next probe starts with a fresh one.
        TransactionTrace.end();
        // Null when the call threw or returned nothing.
        return data.getInvocationReturnValueAsObject();
    }
}
