/*
 * Checks how CAQueueManagerUtils names a queue manager from an MQQueueManager's managed
 * connection, using its static queueManagerNamesMap keyed by host|port. A stale unavailable mark
 * is replaced by the real name. Once the map holds as many entries as
 * TraceProperties.queueManagerNamesMapSize allows, a connection not yet in it gets Default, while
 * one already cached still resolves.
 */
package com.ca.apm.agent.extension.mq.utils;

import com.ca.apm.agent.extension.mq.MQExtensionTestBase;
import com.ca.apm.agent.extension.mq.tracer.TraceProperties;
import com.ibm.mq.InMemoryQueueManager;
import com.ibm.mq.MQQueueManager;
import com.wily.introscope.agent.util.ReflectionUtils;
import org.junit.jupiter.api.Test;

import java.util.Hashtable;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CAQueueManagerUtilsTest extends MQExtensionTestBase {

    /**
     * Reads the private mqManCon field by reflection, since the lookup takes that object rather
     * than the queue manager.
     */
    private static Object managedConnection(MQQueueManager queueManager) throws Exception {
        return ReflectionUtils.getFieldValueOfObject(MQQueueManager.class, queueManager, "mqManCon");
    }

    @Test
    void aQueueManagerMarkedUnavailableIsNamedOnceReachedAgainAndAFullCacheAnswersDefault() throws Exception {
        Map<String, String> names = (Map<String, String>) ReflectionUtils.getFieldValueOfObject(CAQueueManagerUtils.class, null, "queueManagerNamesMap");
        // marked unavailable more than 15 minutes ago
        names.put("mq.test|1414", "CA_WILY_QM:0");
        assertEquals("TQM1", CAQueueManagerUtils.getQueueManagerDetailFromMQManConnJ11(managedConnection(qm)));
        assertEquals("TQM1", names.get("mq.test|1414"));

        InMemoryQueueManager.start("TQMN", "mq.names", 1414);
        Hashtable<String, Object> connection = new Hashtable<String, Object>();
        connection.put("hostname", "mq.names");
        Object uncached = managedConnection(new MQQueueManager("TQMN", connection));
        Integer limit = TraceProperties.queueManagerNamesMapSize;
        // A limit equal to the current size makes the map full; the finally puts the profile value
        // back for other tests.
        TraceProperties.queueManagerNamesMapSize = names.size();
        try {
            assertEquals("Default", CAQueueManagerUtils.getQueueManagerDetailFromMQManConnJ11(uncached));
            assertEquals("TQM1", CAQueueManagerUtils.getQueueManagerDetailFromMQManConnJ11(managedConnection(qm)));
        } finally {
            TraceProperties.queueManagerNamesMapSize = limit;
        }
    }
}
