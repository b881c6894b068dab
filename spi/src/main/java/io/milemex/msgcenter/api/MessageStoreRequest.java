/*
 * Holds one message to file in a tenant's history or offline store under an owner, built through
 * the Builder from tenantId. The store type is exposed only through isHistoryType and
 * isOfflineType, and with no type set both return false.
 */
package io.milemex.msgcenter.api;

import java.io.Serializable;

public class MessageStoreRequest implements Serializable {

	private static final long serialVersionUID = 2861495034165939237L;

	private MessageStoreType type;

	private String tenantId;

	/**
	 * MessageCenterTest and the example set this to the message's recipient.
	 */
	private String owner;

	private Message message;

	MessageStoreRequest() {
		super();
	}

	MessageStoreRequest(Builder builder) {
		super();
		this.type = builder.type;
		this.tenantId = builder.tenantId;
		this.owner = builder.owner;
		this.message = builder.message;
	}

	/**
	 * Compared by identity, which is exact for enum constants; false when type is null.
	 */
	public boolean isHistoryType() {
		return MessageStoreType.HISTORY == type;
	}

	public boolean isOfflineType() {
		return MessageStoreType.OFFLINE == type;
	}

	public String tenantId() {
		return tenantId;
	}

	public String owner() {
		return owner;
	}

	public Message message() {
		return message;
	}

	public static Builder tenantId(String tenantId) {
		return new Builder(tenantId);
	}

	public static class Builder {

		MessageStoreType type;

		String tenantId;

		String owner;

		Message message;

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

		public Builder message(Message message) {
			this.message = message;
			return this;
		}

		public MessageStoreRequest build() {
			return new MessageStoreRequest(this);
		}

	}

}
