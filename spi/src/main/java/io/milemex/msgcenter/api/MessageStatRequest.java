/*
 * Counts one owner's messages in one store of a tenant, narrowed by keyword, message type names
 * and a time window. Unlike the list request it has no ids, paging or counting flag, since the
 * count is the whole result. It is built through the Builder from tenantId, with unset filters
 * left null.
 */
package io.milemex.msgcenter.api;

import java.io.Serializable;
import java.util.List;

public class MessageStatRequest implements Serializable {

	private static final long serialVersionUID = 7392851046217356684L;

	private MessageStoreType type;

	private String tenantId;

	private String owner;

	private String kw;

	/**
	 * Type names as strings, such as "CHAT".
	 */
	private List<String> types;

	private long begin;

	private long end;

	MessageStatRequest() {
		super();
	}

	MessageStatRequest(Builder builder) {
		super();
		this.type = builder.type;
		this.tenantId = builder.tenantId;
		this.owner = builder.owner;
		this.kw = builder.kw;
		this.types = builder.types;
		this.begin = builder.begin;
		this.end = builder.end;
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

	public List<String> types() {
		return types;
	}

	public long begin() {
		return begin;
	}

	public long end() {
		return end;
	}

	public static Builder tenantId(String tenantId) {
		return new Builder(tenantId);
	}

	public static class Builder {

		MessageStoreType type;

		String tenantId;

		String owner;

		String kw;

		List<String> types;

		long begin;

		long end;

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

		public Builder types(List<String> types) {
			this.types = types;
			return this;
		}

		/**
		 * Sets both window ends together; MessageCenterTest counts a message at time 2 in a window
		 * starting at 2, so the start is inclusive.
		 */
		public Builder between(long begin, long end) {
			this.begin = begin;
			this.end = end;
			return this;
		}

		public MessageStatRequest build() {
			return new MessageStatRequest(this);
		}

	}

}
