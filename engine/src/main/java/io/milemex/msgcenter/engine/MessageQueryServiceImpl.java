/*
 * Answers message counts and lists by turning each API request into an envelope query and passing
 * it to the shared EnvelopOperations store. Counting and listing branch on the request type to
 * reach either the offline operations or the history operations. Each query carries tenant, owner,
 * keyword, message types and time range, and list queries add paging and a counting flag.
 * Conversation listing keys its query on the two actors instead of an owner. Every list result
 * goes through toMessage, which reverses the envelope order before unwrapping each envelope's
 * content.
 */
package io.milemex.msgcenter.engine;

import io.milemex.msgcenter.api.Message;
import io.milemex.msgcenter.api.MessageConversationRequest;
import io.milemex.msgcenter.api.MessageList;
import io.milemex.msgcenter.api.MessageListRequest;
import io.milemex.msgcenter.api.MessageQueryService;
import io.milemex.msgcenter.api.MessageStatRequest;
import io.milemex.msgcenter.spi.Envelop;
import io.milemex.msgcenter.spi.EnvelopList;
import io.milemex.msgcenter.spi.EnvelopOperations;
import io.milemex.msgcenter.spi.QConversationEnvelop;
import io.milemex.msgcenter.spi.QEnvelop;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.dayatang.utils.Assert;

public class MessageQueryServiceImpl implements MessageQueryService {

    /**
     * Single backend for every count and list; the constructor rejects null, so later calls need
     * no null check.
     */
    private final EnvelopOperations envelopOps;

    public MessageQueryServiceImpl(EnvelopOperations envelopOps) {
        Assert.notNull(envelopOps, "envelopOps must not be null.");
        this.envelopOps = envelopOps;
    }

    @Override
    public long stat(MessageStatRequest request) {
        Assert.notNull(request, "request must not be null.");
        // Only OFFLINE reaches the offline count; every other type, HISTORY included, is counted
        // against history.
        switch (request.type()) {
            case OFFLINE:
                return doStatOffline(request);
            default:
                return doStatHistory(request);
        }
    }

    private long doStatOffline(MessageStatRequest request) {
        QEnvelop query = QEnvelop.tenantId(request.tenantId())
                .owner(request.owner())
                .kw(request.kw())
                .types(request.types())
                .between(request.begin(), request.end())
                .build();
        return this.envelopOps.countOffline(query);
    }

    private long doStatHistory(MessageStatRequest request) {
        QEnvelop query = QEnvelop.tenantId(request.tenantId())
                .owner(request.owner())
                .kw(request.kw())
                .types(request.types())
                .between(request.begin(), request.end())
                .build();
        return this.envelopOps.count(query);
    }

    @Override
    public MessageList list(MessageListRequest request) {
        Assert.notNull(request, "request must not be null.");
        // The default here runs the other way from stat: only HISTORY reads history, and any other
        // type reads the offline store.
        switch (request.type()) {
            case HISTORY:
                return listHistory(request);
            default:
                return listOffline(request);
        }
    }

    private MessageList listHistory(MessageListRequest request) {
        QEnvelop query = QEnvelop.tenantId(request.tenantId())
                .owner(request.owner())
                .kw(request.kw())
                .ids(request.ids())
                .types(request.types())
                .between(request.begin(), request.end())
                .skip(request.skip())
                .limit(request.limit())
                .doCounting(request.doCounting())
                .build();
        EnvelopList envelopList = this.envelopOps.list(query);
        // The total is taken from the store result unchanged; only the envelope list is converted.
        return new MessageList(envelopList.totalCount(), toMessage(envelopList.envelops()));
    }

    private MessageList listOffline(MessageListRequest request) {
        QEnvelop query = QEnvelop.tenantId(request.tenantId())
                .owner(request.owner())
                .kw(request.kw())
                .ids(request.ids())
                .types(request.types())
                .between(request.begin(), request.end())
                .skip(request.skip())
                .limit(request.limit())
                .doCounting(request.doCounting())
                .build();
        EnvelopList envelopList = this.envelopOps.listOffline(query);
        return new MessageList(envelopList.totalCount(), toMessage(envelopList.envelops()));
    }

    /**
     * Collections.reverse works in place, so the list returned by the store is itself reordered
     * before the stream copies each content into a new list; envelopes [a, b, c] become the
     * contents of c, b, a.
     */
    private List<Message> toMessage(List<Envelop> envelops) {
        Collections.reverse(envelops);
        return envelops.stream().map(Envelop::content).collect(Collectors.toList());
    }

    public MessageList listConversation(MessageConversationRequest request) {
        // Filters by the from and to actors rather than a single owner; the other filters and the
        // paging match listHistory.
        QConversationEnvelop query = QConversationEnvelop.tenantId(request.tenantId())
                .actors(request.from(), request.to())
                .kw(request.kw())
                .ids(request.ids())
                .types(request.types())
                .between(request.begin(), request.end())
                .skip(request.skip())
                .limit(request.limit())
                .doCounting(request.doCounting())
                .build();
        EnvelopList envelopList = this.envelopOps.listConversation(query);
        return new MessageList(envelopList.totalCount(), toMessage(envelopList.envelops()));
    }
}
