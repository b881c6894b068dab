/*
 * Holds one message together with the tenant and owner it belongs to. Instances are made through a
 * fluent Builder obtained from newBuilder, and their fields are never reassigned after
 * construction.
 */
package io.milemex.msgcenter.spi;

import io.milemex.msgcenter.api.Message;

import java.io.Serializable;

public class Envelop implements Serializable {

	private static final long serialVersionUID = -3514057137537692992L;

	private String tenantId;

	private String owner;

	private Message content;

	Envelop() {
		super();
	}

	Envelop(Builder builder) {
		super();
		this.tenantId = builder.tenantId;
		this.owner = builder.owner;
		this.content = builder.content;
	}

	public String tenantId() {
		return tenantId;
	}

	public String owner() {
		return owner;
	}

	public Message content() {
		return content;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	/**
	 * Each setter returns the same builder for chaining. build performs no checks, so any field
	 * left unset is null, and one builder can be reused to produce further envelopes.
	 */
	public static class Builder {

		String tenantId;

		String owner;

		Message content;

		Builder() {
			super();
		}

		public Builder tenantId(String tenantId) {
			this.tenantId = tenantId;
			return this;
		}

		public Builder owner(String owner) {
			this.owner = owner;
			return this;
		}

		public Builder content(Message content) {
			this.content = content;
			return this;
		}

		public Envelop build() {
			return new Envelop(this);
		}
	}

}
