/*
 * Stores and deletes messages through the shared EnvelopOperations store, which keeps a history
 * side and an offline side. Storing wraps each request's tenant, owner and message in an Envelop
 * and routes it by the request's type checks; a single request goes through the list overload.
 * Cleaning branches on the request type and builds a QEnvelop filter for the chosen side.
 */
package io.milemex.msgcenter.engine;

import com.google.common.collect.ImmutableList;

import io.milemex.msgcenter.api.MessageCleanRequest;
import io.milemex.msgcenter.api.MessageService;
import io.milemex.msgcenter.api.MessageStoreRequest;
import io.milemex.msgcenter.spi.Envelop;
import io.milemex.msgcenter.spi.EnvelopOperations;
import io.milemex.msgcenter.spi.QEnvelop;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.dayatang.utils.Assert;

public class MessageServiceImpl implements MessageService {

    private final EnvelopOperations envelopOps;

    public MessageServiceImpl(EnvelopOperations envelopOps) {
        Assert.notNull(envelopOps, "envelopOps must not be null.");
        this.envelopOps = envelopOps;
    }

    @Override
    public void store(MessageStoreRequest request) {
        Assert.notNull(request, "request must not be null.");
        // Wrapping the request in a one-element list makes single and batch stores route the same
        // way.
        store(ImmutableList.of(request));
    }

    @Override
    public void store(List<MessageStoreRequest> requests) {
        Assert.notEmpty(requests, "requests must not be null or empty.");
        // Each request is tested against both filters separately, so a request that passes both is
        // stored twice and one that passes neither is dropped; both store calls run even on an
        // empty list, history first.
        List<Envelop> envelops = requests.stream().filter(MessageStoreRequest::isHistoryType)
                .map(this.asEnvelop())
                .collect(Collectors.toList());
        List<Envelop> offlineEnvelops = requests.stream().filter(MessageStoreRequest::isOfflineType)
                .map(this.asEnvelop())
                .collect(Collectors.toList());
        this.envelopOps.store(envelops);
        this.envelopOps.storeOffline(offlineEnvelops);
    }

    /**
     * The envelope carries no type, so its destination is set only by the list it was collected
     * into.
     */
    private Function<MessageStoreRequest, Envelop> asEnvelop() {
        return it -> Envelop.newBuilder()
                .tenantId(it.tenantId())
                .owner(it.owner())
                .content(it.message())
                .build();
    }

    @Override
    public void clean(MessageCleanRequest request) {
        Assert.notNull(request, "request must not be null.");
        // Only HISTORY cleans history; any other type cleans offline, the only cleanup that also
        // filters by from and to.
        switch (request.type()) {
            case HISTORY:
                doCleanHistory(request);
                break;
            default:
                doCleanOffline(request);
                break;
        }
    }

    private void doCleanHistory(MessageCleanRequest request) {
        QEnvelop query = QEnvelop.tenantId(request.tenantId())
                .owner(request.owner())
                .ids(request.ids())
                .types(request.messageTypes())
                .build();
        this.envelopOps.clean(query);
    }

    private void doCleanOffline(MessageCleanRequest request) {
        QEnvelop query = QEnvelop.tenantId(request.tenantId())
                .owner(request.owner())
                .from(request.from())
                .to(request.to())
                .ids(request.ids())
                .types(request.messageTypes())
                .build();
        this.envelopOps.cleanOffline(query);
    }
}
