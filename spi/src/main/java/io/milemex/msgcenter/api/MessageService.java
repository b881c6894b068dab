/*
 * Write side: store files one request or a batch, and clean removes what a request selects.
 */
package io.milemex.msgcenter.api;

import java.util.List;

public interface MessageService {

	void store(MessageStoreRequest request);

	void store(List<MessageStoreRequest> requests);

	void clean(MessageCleanRequest request);

}
