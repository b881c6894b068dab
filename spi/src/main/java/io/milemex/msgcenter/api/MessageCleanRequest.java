/*
 * Says what to remove from one store of a tenant: the store type plus optional filters on owner,
 * sender, recipient, delivery ids and message type names. It is built through the Builder that
 * tenantId starts, and any filter never set stays null. In MessageCenterTest, owner alone removes
 * everything that owner holds, and sender with recipient removes that pair's messages. Ids or type
 * names narrow a clean within an owner.
 */
package io.milemex.msgcenter.api;

import java.io.Serializable;
import java.util.List;

public class MessageCleanRequest implements Serializable {

	private static final long serialVersionUID = -1745303729151482276L;

	private MessageStoreType type;

	private String tenantId;

	private String owner;

	private String from;

	private String to;

	/**
	 * Delivery ids; the list is kept as the same reference the builder received.
	 */
	private List<String> ids;

	/**
	 * Names of Message.Type constants as strings, such as "GROUP_CHAT", not the enum values.
	 */
	private List<String> messageTypes;

	MessageCleanRequest() {
		super();
	}

	MessageCleanRequest(Builder builder) {
		super();
		this.type = builder.type;
		this.tenantId = builder.tenantId;
		this.owner = builder.owner;
		this.from = builder.from;
		this.to = builder.to;
		this.ids = builder.ids;
		this.messageTypes = builder.messageTypes;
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

	public String from() {
		return from;
	}

	public String to() {
		return to;
	}

	public List<String> ids() {
		return ids;
	}

	public List<String> messageTypes() {
		return messageTypes;
	}

	/**
	 * The only way to start a request; the tenant is set first and the builder has no method to
	 * change it.
	 */
	public static Builder tenantId(String tenantId) {
		return new Builder(tenantId);
	}

	public static class Builder {

		MessageStoreType type;

		String tenantId;

		String owner;

		String from;

		String to;

		List<String> ids;

		List<String> messageTypes;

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

		public Builder from(String from) {
			this.from = from;
			return this;
		}

		public Builder to(String to) {
			this.to = to;
			return this;
		}

		public Builder ids(List<String> ids) {
			this.ids = ids;
			return this;
		}

		public Builder messageTypes(List<String> messageTypes) {
			this.messageTypes = messageTypes;
			return this;
		}

		public MessageCleanRequest build() {
			return new MessageCleanRequest(this);
		}

	}

}
