/*
 * Converts between an Envelop and a document in the "offlineEnvelops" collection, keeping the
 * owner and the delivery id as plain fields. from checks that the message and its delivery id are
 * present, and leaves id unset so that Mongo assigns one on insert. toEnvelop restores the stored
 * owner instead of deriving it from the recipient.
 */
package io.milemex.msgcenter.impl;

import io.milemex.msgcenter.api.Message;
import io.milemex.msgcenter.spi.Envelop;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.dayatang.utils.Assert;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "offlineEnvelops")
public class MongoOfflineEnvelop {

    @Id
    String id;

    String tenantId;

    String owner;

    String from;

    String to;

    String deliveryId;

    long deliveryTime;

    Message.Type type;

    Map<String, Object> body;

    String bodyString;

    static MongoOfflineEnvelop from(Envelop envelop) {
        Message message = envelop.content();
        Assert.notNull(message, "message must not be null.");
        // A blank delivery id is rejected, because cleanOffline and listOffline select offline
        // envelops by this field.
        Assert.notBlank(message.deliveryId(), "message deliveryId must not be null or empty.");
        // id stays null here, so each insert gets a newly generated _id; the delivery id is never
        // used as the key.
        MongoOfflineEnvelop result = new MongoOfflineEnvelop();
        result.type = message.type();
        result.from = message.from();
        result.to = message.to();
        result.body = message.body();
        result.deliveryId = message.deliveryId();
        result.deliveryTime = message.deliveryTime();
        result.tenantId = envelop.tenantId();
        result.owner = envelop.owner();
        // As in MongoEnvelop, bodyString is kept only for bodies whose type is "text", ignoring
        // case, so keyword filters match text content alone.
        if (StringUtils.equalsIgnoreCase((String) message.body("type"), "text")) {
            result.bodyString = (String) message.body("content");
        }
        return result;
    }

    Envelop toEnvelop() {
        Message content = Message.ofType(type)
                .from(from)
                .to(to)
                .body(body)
                .deliveryId(deliveryId)
                .deliveryTime(deliveryTime)
                .build();

        // Unlike MongoEnvelop, the owner comes from the stored field, so it can differ from to.
        return Envelop.newBuilder().tenantId(tenantId)
                .owner(owner)
                .content(content).build();
    }
}
