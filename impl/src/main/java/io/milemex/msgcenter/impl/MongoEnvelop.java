/*
 * Converts between an Envelop and the document kept in the "envelops" collection. from copies the
 * message fields and tenant, using the message's delivery id as the document id, so there is one
 * stored document per delivery id. toEnvelop rebuilds the message and wraps it again, and
 * bodyString holds searchable text.
 */
package io.milemex.msgcenter.impl;

import io.milemex.msgcenter.api.Message;
import io.milemex.msgcenter.spi.Envelop;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "envelops")
public class MongoEnvelop {

    @Id
    String id;

    String tenantId;

    String from;

    String to;

    long deliveryTime;

    Message.Type type;

    Map<String, Object> body;

    String bodyString;

    static MongoEnvelop from(Envelop envelop) {
        Message content = envelop.content();
        MongoEnvelop result = new MongoEnvelop();
        result.id = content.deliveryId();
        result.deliveryTime = content.deliveryTime();
        result.from = content.from();
        result.to = content.to();
        result.type = content.type();
        result.body = content.body();
        result.tenantId = envelop.tenantId();
        // bodyString is set only when the body's "type" entry equals "text", ignoring case. For
        // example, a body {type: "TEXT", content: "hi"} gives "hi". Any other body leaves
        // bodyString null, so keyword searches never match it.
        if (StringUtils.equalsIgnoreCase((String) content.body("type"), "text")) {
            result.bodyString = (String) content.body("content");
        }
        return result;
    }

    Envelop toEnvelop() {
        Message message = Message.ofType(type)
                .from(from)
                .to(to)
                .body(body)
                .deliveryId(id)
                .deliveryTime(deliveryTime)
                .build();

        // Owner is not stored in this document, so it is rebuilt from the recipient; after a round
        // trip the owner always equals to.
        return Envelop.newBuilder()
                .tenantId(tenantId)
                .owner(to)
                .content(message)
                .build();
    }
}
