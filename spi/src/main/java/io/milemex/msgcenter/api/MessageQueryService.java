/*
 * Read side of the message center: stat counts matching messages and list returns a page of them.
 */
package io.milemex.msgcenter.api;

public interface MessageQueryService {

	long stat(MessageStatRequest request);

	MessageList list(MessageListRequest request);

}
