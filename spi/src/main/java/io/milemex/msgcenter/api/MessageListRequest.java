/*
 * Queries the messages one owner holds in one store of a tenant, narrowed by keyword, delivery
 * ids, message type names and a time window. Results are paged by skip and limit, and doCounting
 * asks for totalCount. It is built through the Builder from tenantId; filters never set stay null
 * and numbers stay 0. MessageCenterTest shows a limit of 0 returning every match, ids filtering
 * within the owner, and a limit keeping the newest matches returned oldest first.
 */
package io.milemex.msgcenter.api;

import java.io.Serializable;
import java.util.List;

public class MessageListRequest implements Serializable {

	private static final long serialVersionUID = -4093618462279810527L;

	private MessageStoreType type;

	private String tenantId;

	private String owner;

	private String kw;

	private List<String> ids;

	private List<String> types;

	private long begin;

	private long end;

	/**
	 * Matches passed over before the page starts; totalCount ignores it.
	 */
	private int skip;

	private int limit;

	/**
	 * When false, the result's totalCount is -1 in MessageCenterTest.
	 */
	private boolean doCounting;

	MessageListRequest() {
		super();
	}

	MessageListRequest(Builder builder) {
		super();
		this.type = builder.type;
		this.tenantId = builder.tenantId;
		this.owner = builder.owner;
		this.kw = builder.kw;
		this.ids = builder.ids;
		this.types = builder.types;
		this.begin = builder.begin;
		this.end = builder.end;
		this.skip = builder.skip;
		this.limit = builder.limit;
		this.doCounting = builder.doCounting;
	}

	public MessageStoreType type() {
		return type;
	}

	public String tenantId() {
		return tenantId;
	}

	public String owner() {
		return owner;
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

		MessageStoreType type;

		String tenantId;

		String owner;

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

		public Builder type(MessageStoreType type) {
			this.type = type;
			return this;
		}

		public Builder owner(String owner) {
			this.owner = owner;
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

		/**
		 * Sets both window ends together; a second call replaces both.
		 */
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

		public MessageListRequest build() {
			return new MessageListRequest(this);
		}

	}

}
