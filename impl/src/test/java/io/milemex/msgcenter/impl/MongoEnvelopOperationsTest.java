/*
 * Tests countConversation on MongoEnvelopOperations directly, beneath the services, on a fresh
 * in-memory server per test. Envelopes are built straight from messages without a body and filed
 * under their recipient. They are then counted for two users within a tenant, a time window and
 * optional message types.
 */
package io.milemex.msgcenter.impl;

import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import io.milemex.msgcenter.api.Message;
import io.milemex.msgcenter.spi.Envelop;
import io.milemex.msgcenter.spi.QConversationEnvelop;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.data.mongodb.core.MongoTemplate;

import static org.junit.Assert.assertEquals;

public class MongoEnvelopOperationsTest {

    private MongoServer server;

    private MongoClient client;

    private MongoEnvelopOperations envelopOps;

    @Before
    public void setUp() {
        server = new MongoServer(new MemoryBackend());
        client = new MongoClient(new ServerAddress(server.bind()));
        envelopOps = new MongoEnvelopOperations(new MongoTemplate(client, "msgcenter"));
    }

    @After
    public void tearDown() {
        client.close();
        server.shutdownNow();
    }

    /**
     * Owner is the recipient and the message has no body; only ids, types, senders, recipients,
     * tenants and times matter for counting.
     */
    private static Envelop envelop(String tenantId, String id, Message.Type type, String from, String to, long time) {
        Message message = Message.ofType(type).from(from).to(to).deliveryId(id).deliveryTime(time).build();
        return Envelop.newBuilder().tenantId(tenantId).owner(to).content(message).build();
    }

    @Test
    public void countsTheConversationBetweenTwoUsersInBothDirections() {
        // Four envelopes in "t1" and one in "t2", the latter matching alice and bob by users only.
        envelopOps.store(Arrays.asList(
                envelop("t1", "h1", Message.Type.CHAT, "alice", "bob", 1),
                envelop("t1", "h2", Message.Type.GROUP_CHAT, "bob", "alice", 2),
                envelop("t1", "h3", Message.Type.CHAT, "bob", "alice", 3),
                envelop("t1", "h4", Message.Type.CHAT, "carol", "bob", 4),
                envelop("t2", "h5", Message.Type.CHAT, "alice", "bob", 5)));

        // h1, h2 and h3 pass in either direction; h4 involves carol and h5 is in "t2", giving 3.
        assertEquals(3, envelopOps.countConversation(QConversationEnvelop.tenantId("t1")
                .actors("alice", "bob").between(0, 100).build()));
        // Starting the window at 2 drops h1, at time 1, leaving 2.
        assertEquals(2, envelopOps.countConversation(QConversationEnvelop.tenantId("t1")
                .actors("alice", "bob").between(2, 100).build()));
        // With actors reversed and type "CHAT", the group chat h2 drops, leaving h1 and h3.
        assertEquals(2, envelopOps.countConversation(QConversationEnvelop.tenantId("t1")
                .actors("bob", "alice").types("CHAT").between(0, 100).build()));
    }
}
