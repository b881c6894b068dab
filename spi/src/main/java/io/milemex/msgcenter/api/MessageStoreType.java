package io.milemex.msgcenter.api;

/**
 * The store a request aims at: the history of messages, or the offline messages waiting for their owner.
 */
public enum MessageStoreType {
	/**
	 * A request whose type is null matches neither constant.
	 */
	HISTORY, OFFLINE
}
