/*
 * Checks that QueueRepository and QueueManagerRepository hand back one shared QueueVO for a queue
 * however it is reached, and none for a queue that cannot be opened.
 */
package com.ca.apm.agent.extension.mq.utils;

import com.ca.apm.agent.extension.mq.MQExtensionTestBase;
import com.ibm.mq.MQQueue;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class QueueRepositoryTest extends MQExtensionTestBase {

    @Test
    void putAndLaterGetThroughOtherHandlesShareOneQueueVO() throws Exception {
        defineLocalQueues("REPO.SHARED");
        MQQueue putQueue = qm.accessQueue("REPO.SHARED", 16);
        QueueVO queueVO = QueueRepository.getQueueVO(putQueue, null);

        // A handle from another connection and a lookup by queue manager and name both return the
        // very same object, whose queue type and definition type both read 1 here.
        assertSame(queueVO, QueueRepository.getQueueVO(connect().accessQueue("REPO.SHARED", 1), null));
        assertSame(queueVO, QueueManagerRepository.getQueueVO(qm, "REPO.SHARED"));
        assertEquals(1, queueVO.getQueueType());
        assertEquals(1, queueVO.getQueueDefinitionType());
    }

    @Test
    void aQueueThatCannotBeOpenedHasNoQueueVO() {
        assertNull(QueueManagerRepository.getQueueVO(qm, "REPO.MISSING"));
    }
}
