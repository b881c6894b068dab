/*
 * Drives the write service and the query service end to end, checking which delivery ids come back
 * after stores, cleans, counts and lists. Both services share one MongoEnvelopOperations over a
 * fresh in-memory backend made in setUp and torn down after each test, so no data carries over
 * between tests. Static helpers file each message under its recipient and fix request builders to
 * tenant "t1" and the window 0 to 100. Each test chains extra filters onto those builders.
 * Assertions compare ordered id lists, so they also pin the order in which results come back.
 */
package io.milemex.msgcenter.engine;

import com.mongodb.MongoClient;
import com.mongodb.ServerAddress;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import io.milemex.msgcenter.api.Message;
import io.milemex.msgcenter.api.MessageCleanRequest;
import io.milemex.msgcenter.api.MessageConversationRequest;
import io.milemex.msgcenter.api.MessageList;
import io.milemex.msgcenter.api.MessageListRequest;
import io.milemex.msgcenter.api.MessageStatRequest;
import io.milemex.msgcenter.api.MessageStoreRequest;
import io.milemex.msgcenter.api.MessageStoreType;
import io.milemex.msgcenter.impl.MongoEnvelopOperations;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.data.mongodb.core.MongoTemplate;

import static io.milemex.msgcenter.api.MessageStoreType.HISTORY;
import static io.milemex.msgcenter.api.MessageStoreType.OFFLINE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/**
 * The engine's jobs through the real chain: MessageServiceImpl / MessageQueryServiceImpl over
 * MongoEnvelopOperations, on mongo-java-server standing in for MongoDB.
 */
public class MessageCenterTest {

    /**
     * Tenant every helper uses; the isolation test writes under "t2" and checks that "t1" queries
     * never see it.
     */
    private static final String TENANT = "t1";

    private MongoServer server;

    private MongoClient client;

    private MessageServiceImpl service;

    private MessageQueryServiceImpl queries;

    @Before
    public void setUp() {
        // A new in-memory backend per test, so every test starts with empty stores.
        server = new MongoServer(new MemoryBackend());
        // bind() starts the server and returns the local address it listens on, which the client
        // then connects to.
        client = new MongoClient(new ServerAddress(server.bind()));
        // One operations object feeds both services in database "msgcenter", so what the write
        // service stores is exactly what the query service reads.
        MongoEnvelopOperations envelopOps = new MongoEnvelopOperations(new MongoTemplate(client, "msgcenter"));
        service = new MessageServiceImpl(envelopOps);
        queries = new MessageQueryServiceImpl(envelopOps);
    }

    /**
     * JUnit runs this after every test, failing ones included, so no connection or server outlives
     * its test.
     */
    @After
    public void tearDown() {
        client.close();
        server.shutdownNow();
    }

    /**
     * Every test message gets a body with type "text" and a content entry; tests read
     * body("content") back to see whether a store replaced an earlier message.
     */
    private static Message message(String id, Message.Type type, String from, String to, long time, String text) {
        Map<String, Object> body = new HashMap<>();
        body.put("type", "text");
        body.put("content", text);
        return Message.ofType(type).from(from).to(to).body(body).deliveryId(id).deliveryTime(time).build();
    }

    /**
     * Content is "text of " plus the id, so keyword filters such as "lunch" or "ping" never match
     * messages made here.
     */
    private static Message chat(String id, String from, String to, long time) {
        return message(id, Message.Type.CHAT, from, to, time, "text of " + id);
    }

    /**
     * The owner is always the recipient: chat("h5", "bob", "alice", 5) is filed under alice and so
     * is absent from bob's lists.
     */
    private static MessageStoreRequest store(MessageStoreType type, String tenantId, Message message) {
        return MessageStoreRequest.tenantId(tenantId).type(type).owner(message.to()).message(message).build();
    }

    /**
     * The window 0 to 100 covers every time the tests use (1 to 5), no limit is set, and counting
     * is on so totalCount is filled. The builder is returned unbuilt so tests can chain skip,
     * limit, ids, types or kw.
     */
    private static MessageListRequest.Builder list(MessageStoreType type, String owner) {
        return MessageListRequest.tenantId(TENANT).type(type).owner(owner).between(0, 100).doCounting(true);
    }

    /**
     * Same window as list(), for counts; tests narrow it with another between call, which
     * overwrites both ends.
     */
    private static MessageStatRequest.Builder stat(MessageStoreType type, String owner) {
        return MessageStatRequest.tenantId(TENANT).type(type).owner(owner).between(0, 100);
    }

    /**
     * Only tenant and store type are fixed; each test adds the owner, sender, recipient, ids or
     * message types that pick what is removed.
     */
    private static MessageCleanRequest.Builder clean(MessageStoreType type) {
        return MessageCleanRequest.tenantId(TENANT).type(type);
    }

    private List<String> ids(MessageList list) {
        return list.messages().stream().map(Message::deliveryId).collect(Collectors.toList());
    }

    /**
     * Builds and runs the request, keeping the ids in the order the query returned them.
     */
    private List<String> listed(MessageListRequest.Builder request) {
        return ids(queries.list(request.build()));
    }

    /**
     * Sends all messages in one call through the batch overload, each wrapped by store() with its
     * recipient as owner.
     */
    private void storeAll(MessageStoreType type, Message... messages) {
        service.store(Arrays.stream(messages).map(it -> store(type, TENANT, it)).collect(Collectors.toList()));
    }

    @Test
    public void storesHistoryAndOfflineAndReplacesHistoryOfTheSameDeliveryId() {
        // One batch may mix stores: h1 lands in bob's history and o1 in his offline messages, and
        // neither list shows the other.
        service.store(asList(store(HISTORY, TENANT, chat("h1", "alice", "bob", 1)),
                store(OFFLINE, TENANT, chat("o1", "alice", "bob", 2))));
        service.store(store(HISTORY, TENANT, chat("h2", "carol", "bob", 3)));
        assertEquals(asList("h1", "h2"), listed(list(HISTORY, "bob")));
        assertEquals(asList("o1"), listed(list(OFFLINE, "bob")));

        // Storing h1 again with new content replaces it rather than adding a copy: the count stays
        // 2 and the first message, h1 at time 1, now reads "edited".
        service.store(store(HISTORY, TENANT, message("h1", Message.Type.CHAT, "alice", "bob", 1, "edited")));
        MessageList history = queries.list(list(HISTORY, "bob").build());
        assertEquals(2, history.totalCount());
        assertEquals("edited", history.messages().get(0).body("content"));
    }

    @Test
    public void cleansHistoryOfAnOwnerByIdsAndMessageTypes() {
        storeAll(HISTORY, chat("h1", "alice", "bob", 1), chat("h2", "alice", "bob", 2), chat("h3", "bob", "alice", 3),
                message("h4", Message.Type.GROUP_CHAT, "alice", "bob", 4, "group"));
        // h1 is owned by bob, its recipient, so cleaning it under owner alice leaves bob's history
        // unchanged.
        service.clean(clean(HISTORY).owner("alice").ids(asList("h1")).build());
        assertEquals(asList("h1", "h2", "h4"), listed(list(HISTORY, "bob")));

        // Removes h1 by id, then h4 by the type name "GROUP_CHAT"; alice's h3 survives both
        // because its owner differs.
        service.clean(clean(HISTORY).owner("bob").ids(asList("h1")).build());
        service.clean(clean(HISTORY).owner("bob").messageTypes(asList("GROUP_CHAT")).build());
        assertEquals(asList("h2"), listed(list(HISTORY, "bob")));
        assertEquals(asList("h3"), listed(list(HISTORY, "alice")));
    }

    @Test
    public void cleansOfflineByOwnerFromToIdsAndMessageTypes() {
        storeAll(OFFLINE, chat("o1", "alice", "bob", 1), chat("o2", "carol", "bob", 2), chat("o3", "alice", "bob", 3),
                message("o4", Message.Type.GROUP_CHAT, "alice", "bob", 4, "group"), chat("o5", "bob", "alice", 5));

        // With only sender and recipient set, the clean removes o2 alone, the single message carol
        // sent to bob.
        service.clean(clean(OFFLINE).from("carol").to("bob").build());
        assertEquals(asList("o1", "o3", "o4"), listed(list(OFFLINE, "bob")));
        service.clean(clean(OFFLINE).owner("bob").ids(asList("o1")).build());
        assertEquals(asList("o3", "o4"), listed(list(OFFLINE, "bob")));
        service.clean(clean(OFFLINE).owner("bob").messageTypes(asList("GROUP_CHAT")).build());
        assertEquals(asList("o3"), listed(list(OFFLINE, "bob")));
        // With only the owner set, everything bob still owns goes, while o5, owned by alice,
        // stays.
        service.clean(clean(OFFLINE).owner("bob").build());
        assertEquals(Collections.emptyList(), listed(list(OFFLINE, "bob")));
        assertEquals(asList("o5"), listed(list(OFFLINE, "alice")));
    }

    @Test
    public void countsHistoryAndOfflineInARangeByTypesAndKeyword() {
        // Only h3 contains "(at", while both h1 and h3 contain "lunch".
        storeAll(HISTORY, message("h1", Message.Type.CHAT, "alice", "bob", 1, "lunch today?"),
                message("h2", Message.Type.GROUP_CHAT, "carol", "bob", 2, "meeting"),
                message("h3", Message.Type.CHAT, "alice", "bob", 3, "lunch (at noon)"));
        // o3 is built by hand with a body holding only content "ping.png" and no "type" entry.
        storeAll(OFFLINE, chat("o1", "alice", "bob", 1), message("o2", Message.Type.GROUP_CHAT, "carol", "bob", 2, "ping"),
                Message.ofType(Message.Type.CHAT).from("alice").to("bob").deliveryId("o3").deliveryTime(3)
                        .body(Collections.singletonMap("content", "ping.png")).build());

        assertEquals(3, queries.stat(stat(HISTORY, "bob").build()));
        // Times 2 and 3 fall inside a window starting at 2 and time 1 does not, giving 2.
        assertEquals(2, queries.stat(stat(HISTORY, "bob").between(2, 4).build()));
        assertEquals(2, queries.stat(stat(HISTORY, "bob").types(asList("CHAT")).build()));
        // The parenthesis in "(at" is matched as plain text, so the count is 1, only h3.
        assertEquals(1, queries.stat(stat(HISTORY, "bob").kw("(at").build()));
        assertEquals(3, queries.stat(stat(OFFLINE, "bob").build()));
        assertEquals(1, queries.stat(stat(OFFLINE, "bob").types(asList("GROUP_CHAT")).build()));
        // Both o2 ("ping") and o3 ("ping.png") contain "ping", yet the expected count is 1, so o3
        // is left out.
        assertEquals(1, queries.stat(stat(OFFLINE, "bob").kw("ping").build()));
        // All three offline messages are owned by bob, so alice has none.
        assertEquals(0, queries.stat(stat(OFFLINE, "alice").build()));
    }

    @Test
    public void listsTheNewestHistoryOfAnOwnerOldestFirstWithFilters() {
        storeAll(HISTORY, chat("h1", "alice", "bob", 1), chat("h2", "alice", "bob", 2),
                message("h3", Message.Type.GROUP_CHAT, "carol", "bob", 3, "lunch?"), chat("h4", "alice", "bob", 4),
                chat("h5", "bob", "alice", 5));

        // Bob owns h1 to h4, since h5 belongs to alice. Skip 1 and limit 2 return h2 and h3, while
        // totalCount still counts all 4 matches, ignoring paging.
        MessageList page = queries.list(list(HISTORY, "bob").skip(1).limit(2).build());
        assertEquals(asList("h2", "h3"), ids(page));
        assertEquals(4, page.totalCount());
        // With counting off, totalCount is -1 rather than a count.
        assertEquals(-1, queries.list(list(HISTORY, "bob").doCounting(false).build()).totalCount());
        // The id filter still keeps the owner filter: h5 is named but belongs to alice, so only h1
        // and h4 come back.
        assertEquals(asList("h1", "h4"), listed(list(HISTORY, "bob").ids(asList("h1", "h4", "h5"))));
        assertEquals(asList("h3"), listed(list(HISTORY, "bob").types(asList("GROUP_CHAT"))));
        assertEquals(asList("h3"), listed(list(HISTORY, "bob").kw("lunch")));
    }

    @Test
    public void listsOfflineMessagesOfAnOwner() {
        storeAll(OFFLINE, chat("o1", "alice", "bob", 1), message("o2", Message.Type.GROUP_CHAT, "carol", "bob", 2, "ping"),
                chat("o3", "alice", "bob", 3), chat("o4", "bob", "alice", 4));

        // Limit 2 over o1, o2 and o3 keeps the newest two and returns them oldest first, giving o2
        // and o3, while totalCount stays 3.
        MessageList page = queries.list(list(OFFLINE, "bob").limit(2).build());
        assertEquals(asList("o2", "o3"), ids(page));
        assertEquals(3, page.totalCount());
        // Type "CHAT" drops o2, the group chat.
        assertEquals(asList("o1", "o3"), listed(list(OFFLINE, "bob").types(asList("CHAT"))));
        // o4 is owned by alice, so only o3 passes both the id and the owner filters.
        assertEquals(asList("o3"), listed(list(OFFLINE, "bob").ids(asList("o3", "o4"))));
        assertEquals(asList("o2"), listed(list(OFFLINE, "bob").kw("ping")));
    }

    @Test
    public void listsTheConversationBetweenTwoUsers() {
        storeAll(HISTORY, chat("h1", "alice", "bob", 1), chat("h2", "bob", "alice", 2), chat("h3", "carol", "bob", 3),
                chat("h4", "alice", "carol", 4), chat("h5", "alice", "bob", 5));

        // Actors are given as bob then alice, yet messages in both directions come back: h1 and h5
        // from alice to bob and h2 from bob to alice, though h2 is owned by alice and the others
        // by bob. h3 and h4 involve carol and are left out.
        MessageList conversation = queries.listConversation(MessageConversationRequest.tenantId(TENANT)
                .actors("bob", "alice").between(0, 100).doCounting(true).build());
        assertEquals(asList("h1", "h2", "h5"), ids(conversation));
        assertEquals(3, conversation.totalCount());
    }

    @Test
    public void refusesNullRequestsEmptyBatchesAndOfflineMessagesWithoutDeliveryId() {
        // The cast picks the single-request overload, since a bare null would fit both store
        // methods.
        assertThrows(IllegalArgumentException.class, () -> service.store((MessageStoreRequest) null));
        // An empty batch is refused just like a null request.
        assertThrows(IllegalArgumentException.class, () -> service.store(Collections.emptyList()));
        assertThrows(IllegalArgumentException.class, () -> service.clean(null));
        assertThrows(IllegalArgumentException.class, () -> queries.stat(null));
        assertThrows(IllegalArgumentException.class, () -> queries.list(null));
        // An offline message without a delivery id is refused, and the next line checks nothing
        // was written.
        assertThrows(IllegalArgumentException.class,
                () -> service.store(store(OFFLINE, TENANT, chat(null, "alice", "bob", 1))));
        assertEquals(Collections.emptyList(), listed(list(OFFLINE, "bob")));
    }

    @Test
    public void neverShowsAnotherTenantsMessages() {
        // Writes only under tenant "t2"; every "t1" query below must come back empty or zero.
        service.store(asList(store(HISTORY, "t2", chat("h1", "alice", "bob", 1)),
                store(OFFLINE, "t2", chat("o1", "alice", "bob", 1))));

        assertEquals(Collections.emptyList(), listed(list(HISTORY, "bob")));
        assertEquals(Collections.emptyList(), listed(list(OFFLINE, "bob")));
        assertEquals(0, queries.stat(stat(HISTORY, "bob").build()));
        assertEquals(0, queries.stat(stat(OFFLINE, "bob").build()));
        assertEquals(0, queries.listConversation(MessageConversationRequest.tenantId(TENANT)
                .actors("alice", "bob").between(0, 100).doCounting(true).build()).totalCount());
        // Cleaning bob's offline messages in "t1" must not touch "t2": the "t2" count afterwards
        // is still 1.
        service.clean(clean(OFFLINE).owner("bob").build());
        assertEquals(1, queries.stat(MessageStatRequest.tenantId("t2").type(OFFLINE).owner("bob").between(0, 100).build()));
    }
}
