/*
 * Queries the messages exchanged between two users of a tenant, narrowed by keyword, delivery ids,
 * message type names and a time window, with skip, limit and a counting flag. The Builder from
 * tenantId sets both users at once through actors. MessageCenterTest shows messages in both
 * directions come back whichever user is named first. Values never set keep Java defaults: null
 * filters, 0 for window ends, skip and limit, and false for counting.
 */
package io.milemex.msgcenter.api;

import java.io.Serializable;
import java.util.List;

public class MessageConversationRequest implements Serializable {

	private static final long serialVersionUID = 5518067223946731094L;

	private String tenantId;

	private String from;

	private String to;

	private String kw;

	private List<String> ids;

	private List<String> types;

	/**
	 * Begin and end stay 0 unless between is called, which sets both together.
	 */
	private long begin;

	private long end;

	private int skip;

	/**
	 * Zero unless set; the conversation test leaves it 0 and still gets all three messages.
	 */
	private int limit;

	private boolean doCounting;

	MessageConversationRequest() {
		super();
	}

	MessageConversationRequest(Builder builder) {
		super();
		this.tenantId = builder.tenantId;
		this.from = builder.from;
		this.to = builder.to;
		this.kw = builder.kw;
		this.ids = builder.ids;
		this.types = builder.types;
		this.begin = builder.begin;
		this.end = builder.end;
		this.skip = builder.skip;
		this.limit = builder.limit;
		this.doCounting = builder.doCounting;
	}

	public String tenantId() {
		return tenantId;
	}

	public String from() {
		return from;
	}

	public String to() {
		return to;
	}

	public String kw() {
		return kw;
	}

	public List<String> ids() {
		return ids;
	}

	public List<String> types() {
		return types;
	}

	public long begin() {
		return begin;
	}

	public long end() {
		return end;
	}

	public int skip() {
		return skip;
	}

	public int limit() {
		return limit;
	}

	public boolean doCounting() {
		return doCounting;
	}

	public static Builder tenantId(String tenantId) {
		return new Builder(tenantId);
	}

	public static class Builder {

		String tenantId;

		String from;

		String to;

		String kw;

		List<String> ids;

		List<String> types;

		long begin;

		long end;

		int skip;

		int limit;

		boolean doCounting;

		Builder(String tenantId) {
			super();
			this.tenantId = tenantId;
		}

		/**
		 * Sets both users in one call, the first into from and the second into to, though results
		 * are not limited to that direction.
		 */
		public Builder actors(String from, String to) {
			this.from = from;
			this.to = to;
			return this;
		}

		public Builder kw(String kw) {
			this.kw = kw;
			return this;
		}

		public Builder ids(List<String> ids) {
			this.ids = ids;
			return this;
		}

		public Builder types(List<String> types) {
			this.types = types;
			return this;
		}

		public Builder between(long begin, long end) {
			this.begin = begin;
			this.end = end;
			return this;
		}

		public Builder skip(int skip) {
			this.skip = skip;
			return this;
		}

		public Builder limit(int limit) {
			this.limit = limit;
			return this;
		}

		public Builder doCounting(boolean doCounting) {
			this.doCounting = doCounting;
			return this;
		}

		public MessageConversationRequest build() {
			return new MessageConversationRequest(this);
		}

	}

}
