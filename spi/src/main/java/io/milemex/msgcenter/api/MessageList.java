/*
 * Holds a page of query results plus totalCount, the number of matches before paging.
 * MessageCenterTest shows totalCount as -1 when counting was not requested.
 */
package io.milemex.msgcenter.api;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class MessageList implements Serializable {

	private static final long serialVersionUID = -6520893414906145562L;

	private long totalCount;

	private List<Message> messages;

	MessageList() {
		super();
	}

	public MessageList(long totalCount, List<Message> messages) {
		super();
		this.totalCount = totalCount;
		this.messages = messages;
	}

	public long totalCount() {
		return totalCount;
	}

	/**
	 * Gives an empty list rather than null when no messages were set, so callers can loop without
	 * a null check.
	 */
	public List<Message> messages() {
		return null == messages ? Collections.emptyList() : messages;
	}

}
