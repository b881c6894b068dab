/*
 * Declares store, clean, count and list operations over envelopes. Each of these has an Offline
 * variant taking the same argument, and count and list also have conversation variants taking a
 * QConversationEnvelop.
 */
package io.milemex.msgcenter.spi;

import java.util.List;

public interface EnvelopOperations {

	void store(List<Envelop> envelops);

	void storeOffline(List<Envelop> envelops);

	void clean(QEnvelop query);

	void cleanOffline(QEnvelop query);

	long count(QEnvelop query);

	long countOffline(QEnvelop query);

	long countConversation(QConversationEnvelop query);

	EnvelopList list(QEnvelop query);

	EnvelopList listOffline(QEnvelop query);

	EnvelopList listConversation(QConversationEnvelop query);

}
