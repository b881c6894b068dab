/*
 * Runs a short demo on an in-memory server. It stores four history messages and two offline copies
 * for tenant "acme", then prints bob's history, bob's offline messages, a keyword count and the
 * alice–bob conversation. Finally it removes m3 from bob's offline messages and prints them again.
 * One MongoEnvelopOperations backs both the write and the query service, so reads see the writes
 * at once. The finally block closes the client and stops the server even when a call throws.
 */
package io.milemex.msgcenter.example;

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
import io.milemex.msgcenter.engine.MessageQueryServiceImpl;
import io.milemex.msgcenter.engine.MessageServiceImpl;
import io.milemex.msgcenter.impl.MongoEnvelopOperations;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.data.mongodb.core.MongoTemplate;

/**
 * Stores, lists, counts and cleans a few messages of one tenant, on mongo-java-server standing in for MongoDB.
 */
public class MessageCenterExample {

    private static final String TENANT = "acme";

    public static void main(String[] args) {
        MongoServer server = new MongoServer(new MemoryBackend());
        MongoClient client = new MongoClient(new ServerAddress(server.bind()));
        try {
            MongoEnvelopOperations envelopOps = new MongoEnvelopOperations(new MongoTemplate(client, "msgcenter"));
            MessageServiceImpl messages = new MessageServiceImpl(envelopOps);
            MessageQueryServiceImpl queries = new MessageQueryServiceImpl(envelopOps);

            // m3 and m4 go into both stores under the same ids; the stores are kept apart, so each
            // copy lives on its own. With the recipient as owner, bob owns m1, m3 and m4 in
            // history and alice owns m2.
            messages.store(Arrays.asList(
                    store(MessageStoreType.HISTORY, text("m1", "alice", "bob", 1000, "hi bob")),
                    store(MessageStoreType.HISTORY, text("m2", "bob", "alice", 2000, "hi alice, lunch?")),
                    store(MessageStoreType.HISTORY, text("m3", "alice", "bob", 3000, "lunch at noon")),
                    store(MessageStoreType.HISTORY, text("m4", "carol", "bob", 4000, "meeting at 3")),
                    store(MessageStoreType.OFFLINE, text("m3", "alice", "bob", 3000, "lunch at noon")),
                    store(MessageStoreType.OFFLINE, text("m4", "carol", "bob", 4000, "meeting at 3"))));

            // Prints m1, m3 and m4 with a count of 3; m2 is filed under alice.
            print("bob's history", queries.list(list(MessageStoreType.HISTORY, "bob")));
            print("bob's offline messages", queries.list(list(MessageStoreType.OFFLINE, "bob")));
            // Only m3 counts: m2 also mentions lunch but is owned by alice. The window 0 to
            // Long.MAX_VALUE takes every time.
            System.out.println("bob's history with 'lunch': " + queries.stat(MessageStatRequest.tenantId(TENANT)
                    .type(MessageStoreType.HISTORY).owner("bob").kw("lunch").between(0, Long.MAX_VALUE).build()));
            // m1, m2 and m3 pass in either direction between alice and bob; m4 comes from carol.
            print("alice and bob", queries.listConversation(MessageConversationRequest.tenantId(TENANT)
                    .actors("alice", "bob").between(0, Long.MAX_VALUE).doCounting(true).build()));

            // Removes m3 from bob's offline messages only, as after reading it; the history copy
            // of m3 stays.
            messages.clean(MessageCleanRequest.tenantId(TENANT).type(MessageStoreType.OFFLINE)
                    .owner("bob").ids(Arrays.asList("m3")).build());
            print("bob's offline messages after reading m3", queries.list(list(MessageStoreType.OFFLINE, "bob")));
        } finally {
            client.close();
            server.shutdownNow();
        }
    }

    /**
     * Every demo message is a CHAT with a body of type "text" holding the content that print
     * shows.
     */
    private static Message text(String id, String from, String to, long time, String content) {
        Map<String, Object> body = new HashMap<>();
        body.put("type", "text");
        body.put("content", content);
        return Message.ofType(Message.Type.CHAT).from(from).to(to).body(body).deliveryId(id).deliveryTime(time).build();
    }

    /**
     * The owner is the recipient, so each message is filed for the user who receives it.
     */
    private static MessageStoreRequest store(MessageStoreType type, Message message) {
        return MessageStoreRequest.tenantId(TENANT).type(type).owner(message.to()).message(message).build();
    }

    /**
     * Limit 10 is above the six messages stored, so nothing is cut off, and counting fills the
     * total shown in each title.
     */
    private static MessageListRequest list(MessageStoreType type, String owner) {
        return MessageListRequest.tenantId(TENANT).type(type).owner(owner)
                .between(0, Long.MAX_VALUE).limit(10).doCounting(true).build();
    }

    /**
     * Prints the title with totalCount in parentheses, then one line per message with id, sender,
     * recipient and content.
     */
    private static void print(String title, MessageList list) {
        System.out.println(title + " (" + list.totalCount() + "):");
        for (Message message : list.messages()) {
            System.out.println("  " + message.deliveryId() + " " + message.from() + " -> " + message.to()
                    + ": " + message.body("content"));
        }
    }
}
