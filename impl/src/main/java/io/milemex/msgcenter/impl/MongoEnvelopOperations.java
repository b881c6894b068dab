/*
 * Implements EnvelopOperations over MongoOperations using two collections: delivered envelops
 * (MongoEnvelop, keyed by delivery id) and offline envelops (MongoOfflineEnvelop, with a generated
 * id plus a deliveryId field and an owner). Each method starts a Criteria with the tenant id and
 * adds the owner or conversation filter, an optional time window, ids, types and a keyword. It
 * then removes, counts or finds matching documents. List methods sort newest first, page with skip
 * and limit, and can count the full match with the same criteria.
 */
package io.milemex.msgcenter.impl;

import io.milemex.msgcenter.spi.Envelop;
import io.milemex.msgcenter.spi.EnvelopList;
import io.milemex.msgcenter.spi.EnvelopOperations;
import io.milemex.msgcenter.spi.QConversationEnvelop;
import io.milemex.msgcenter.spi.QEnvelop;

import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.dayatang.utils.Assert;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoOperations;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

import static org.springframework.data.mongodb.core.query.Criteria.where;
import static org.springframework.data.mongodb.core.query.Query.query;

public class MongoEnvelopOperations implements EnvelopOperations {

    private final static String ID = "_id";

    private final static String TENANT_ID = "tenantId";

    private final static String FROM = "from";

    private final static String TO = "to";

    private final static String TYPE = "type";

    /**
     * Only offline documents have an owner field; queries on MongoEnvelop compare the owner
     * against TO instead.
     */
    private final static String OWNER = "owner";

    private final static String DELIVERY_ID = "deliveryId";

    private final static String DELIVERY_TIME = "deliveryTime";

    private final static String BODY_STRING = "bodyString";

    /**
     * Shared by every list method; ordering by deliveryTime descending before skip and limit makes
     * each page follow from the previous one in time order.
     */
    private final static Sort SORT = new Sort(Sort.Direction.DESC, DELIVERY_TIME);

    private final MongoOperations mongoOps;

    public MongoEnvelopOperations(MongoOperations mongoOps) {
        Assert.notNull(mongoOps, "mongoOps must not be null.");
        this.mongoOps = mongoOps;
    }

    @Override
    public void store(List<Envelop> envelops) {
        // Each envelop's delivery id becomes its document _id, so removing those ids first lets
        // insertAll write without colliding with documents already stored under the same ids.
        List<MongoEnvelop> mEnvelops = envelops.stream().map(MongoEnvelop::from).collect(Collectors.toList());
        List<String> mEnvelopIds = mEnvelops.stream().map(it -> it.id).collect(Collectors.toList());
        // replace envelops already stored under the same ids
        mongoOps.remove(query(where(ID).in(mEnvelopIds)), MongoEnvelop.class);
        mongoOps.insertAll(mEnvelops);
    }

    @Override
    public void storeOffline(List<Envelop> envelops) {
        // No removal happens here: offline documents get a generated _id on insert, so storing the
        // same delivery id twice keeps both copies.
        List<MongoOfflineEnvelop> mEnvelops = envelops.stream().map(MongoOfflineEnvelop::from).collect(Collectors.toList());
        mongoOps.insertAll(mEnvelops);
    }

    @Override
    public void clean(QEnvelop query) {
        // Tenant and recipient are always required; with neither ids nor types given, every
        // envelop for that owner in the tenant is removed.
        Criteria criteria = where(TENANT_ID).is(query.tenantId())
                .and(TO).is(query.owner());

        if (query.hasIds()) {
            criteria.and(ID).in(query.ids());
        }

        if (query.hasTypes()) {
            criteria.and(TYPE).in(query.types());
        }

        mongoOps.remove(Query.query(criteria), MongoEnvelop.class);
    }

    @Override
    public void cleanOffline(QEnvelop query) {
        // Only the tenant is mandatory here, so a query carrying nothing else removes all offline
        // envelops of that tenant. Ids are matched against deliveryId because _id is generated.
        Criteria criteria = where(TENANT_ID).is(query.tenantId());

        if (query.hasIds()) {
            criteria.and(DELIVERY_ID).in(query.ids());
        }

        if (query.hasTypes()) {
            criteria.and(TYPE).in(query.types());
        }

        if (query.hasFrom()) {
            criteria.and(FROM).is(query.from());
        }

        if (query.hasOwner()) {
            criteria.and(OWNER).is(query.owner());
        }

        if (query.hasTo()) {
            criteria.and(TO).is(query.to());
        }

        mongoOps.remove(Query.query(criteria), MongoOfflineEnvelop.class);
    }

    @Override
    public long count(QEnvelop query) {
        // The time window is half-open: begin 1000 and end 2000 count deliveryTime values from
        // 1000 through 1999.
        Criteria criteria = where(TENANT_ID).is(query.tenantId())
                .and(TO).is(query.owner())
                .and(DELIVERY_TIME).gte(query.begin()).lt(query.end());

        if (query.hasTypes()) {
            criteria.and(TYPE).in(query.types());
        }

        if (query.hasKw()) {
            // Pattern.quote makes the keyword literal; for example, kw "a.b" becomes
            // ".*\Qa.b\E.*", so the dot matches only a dot. Only text bodies carry a bodyString
            // that can match.
            criteria.and(BODY_STRING).regex(String.format(".*%s.*", Pattern.quote(query.kw())));
        }

        return mongoOps.count(Query.query(criteria), MongoEnvelop.class);
    }

    @Override
    public long countOffline(QEnvelop query) {
        // Offline counts filter on the stored owner rather than the recipient, matching how
        // offline documents are addressed.
        Criteria criteria = where(TENANT_ID).is(query.tenantId())
                .and(OWNER).is(query.owner())
                .and(DELIVERY_TIME).gte(query.begin()).lt(query.end());

        if (query.hasTypes()) {
            criteria.and(TYPE).in(query.types());
        }

        if (query.hasKw()) {
            criteria.and(BODY_STRING).regex(String.format(".*%s.*", Pattern.quote(query.kw())));
        }

        return mongoOps.count(Query.query(criteria), MongoOfflineEnvelop.class);
    }


    @Override
    public long countConversation(QConversationEnvelop query) {
        // A conversation covers both directions: from "u1" to "u2" matches messages u1→u2 and
        // u2→u1. The type and keyword conditions added below apply to both branches of the $or.
        Criteria criteria = where(TENANT_ID).is(query.tenantId())
                .and(DELIVERY_TIME).gte(query.begin()).lt(query.end())
                .orOperator(
                        where(FROM).is(query.from()).and(TO).is(query.to()),
                        where(TO).is(query.from()).and(FROM).is(query.to())
                );

        if (query.hasTypes()) {
            criteria.and(TYPE).in(query.types());
        }

        if (query.hasKw()) {
            criteria.and(BODY_STRING).regex(String.format(".*%s.*", Pattern.quote(query.kw())));
        }

        return mongoOps.count(Query.query(criteria), MongoEnvelop.class);
    }

    @Override
    public EnvelopList list(QEnvelop query) {

        // Same filters as count, plus optional ids matched against _id, the delivery id.
        Criteria criteria = where(TENANT_ID).is(query.tenantId())
                .and(TO).is(query.owner())
                .and(DELIVERY_TIME).gte(query.begin()).lt(query.end());

        if (query.hasIds()) {
            criteria.and(ID).in(query.ids());
        }

        if (query.hasTypes()) {
            criteria.and(TYPE).in(query.types());
        }

        if (query.hasKw()) {
            criteria.and(BODY_STRING).regex(String.format(".*%s.*", Pattern.quote(query.kw())));
        }

        // The sort is applied before skip and limit, so skip 20 and limit 10 return the 21st to
        // 30th newest matches.
        Query mQuery = Query.query(criteria)
                .with(SORT)
                .skip(query.skip())
                .limit(query.limit());

        List<MongoEnvelop> envelops = mongoOps.find(mQuery, MongoEnvelop.class);
        // The count reuses the criteria without sort or paging, so it reports the total number of
        // matches, not the size of this page.
        return new EnvelopList(
                envelopCount(query, criteria),
                envelops.stream().map(MongoEnvelop::toEnvelop).collect(Collectors.toList()));
    }

    private long envelopCount(QEnvelop query, Criteria criteria) {
        // -1 marks that counting was not requested; a count of 0 means nothing matched.
        return query.doCounting() ? mongoOps.count(query(criteria), MongoEnvelop.class) : -1;
    }

    @Override
    public EnvelopList listOffline(QEnvelop query) {
        Criteria criteria = where(TENANT_ID).is(query.tenantId())
                .and(OWNER).is(query.owner())
                .and(DELIVERY_TIME).gte(query.begin()).lt(query.end());

        if (query.hasIds()) {
            // Offline ids are matched against the stored deliveryId field, since _id is a
            // generated value.
            criteria.and(DELIVERY_ID).in(query.ids());
        }

        if (query.hasTypes()) {
            criteria.and(TYPE).in(query.types());
        }

        if (query.hasKw()) {
            criteria.and(BODY_STRING).regex(String.format(".*%s.*", Pattern.quote(query.kw())));
        }

        Query mQuery = Query.query(criteria)
                .with(SORT)
                .skip(query.skip())
                .limit(query.limit());
        // Offline documents are converted back with their stored owner, not the recipient.
        List<MongoOfflineEnvelop> offlineEnvelops = mongoOps.find(mQuery, MongoOfflineEnvelop.class);
        return new EnvelopList(
                offlineEnvelopCount(query, criteria),
                offlineEnvelops.stream().map(MongoOfflineEnvelop::toEnvelop).collect(Collectors.toList()));
    }

    private long offlineEnvelopCount(QEnvelop query, Criteria criteria) {
        // Same -1 convention as envelopCount, but it counts in the offline collection.
        return query.doCounting() ? mongoOps.count(query(criteria), MongoOfflineEnvelop.class) : -1;
    }

    @Override
    public EnvelopList listConversation(QConversationEnvelop query) {

        // Conversation lists read from the delivered collection only, with both directions joined
        // by $or as in countConversation.
        Criteria criteria = where(TENANT_ID).is(query.tenantId())
                .and(DELIVERY_TIME).gte(query.begin()).lt(query.end())
                .orOperator(
                        where(FROM).is(query.from()).and(TO).is(query.to()),
                        where(TO).is(query.from()).and(FROM).is(query.to())
                );

        if (query.hasIds()) {
            criteria.and(ID).in(query.ids());
        }

        if (query.hasTypes()) {
            criteria.and(TYPE).in(query.types());
        }

        if (query.hasKw()) {
            criteria.and(BODY_STRING).regex(String.format(".*%s.*", Pattern.quote(query.kw())));
        }

        Query mQuery = Query.query(criteria)
                .with(SORT)
                .skip(query.skip())
                .limit(query.limit());

        List<MongoEnvelop> envelops = mongoOps.find(mQuery, MongoEnvelop.class);
        return new EnvelopList(
                envelopCount(query, criteria),
                envelops.stream().map(MongoEnvelop::toEnvelop).collect(Collectors.toList()));
    }

    /**
     * This overload is for conversation queries; it counts delivered envelops with the criteria it
     * is given, and returns -1 when counting is off.
     */
    private long envelopCount(QConversationEnvelop query, Criteria criteria) {
        return query.doCounting() ? mongoOps.count(query(criteria), MongoEnvelop.class) : -1;
    }
}
