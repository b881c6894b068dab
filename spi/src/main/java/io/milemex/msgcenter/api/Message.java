/*
 * A message value holding type, sender, recipient, a free-form body map, delivery id and delivery
 * time. Instances come only from the Builder returned by ofType, whose build() copies each field
 * into a new Message. There are no setters afterwards, but the body map is the same object handed
 * to the builder, so later changes to that map show through.
 */
package io.milemex.msgcenter.api;

import java.io.Serializable;
import java.util.Map;

public class Message implements Serializable {

	private static final long serialVersionUID = 4120957305627710471L;

	public enum Type {
		CHAT, GROUP_CHAT
	}

	private Type type;

	private String from;

	private String to;

	private Map<String, Object> body;

	private String deliveryId;

	/**
	 * Stays 0 when the builder never sets a time.
	 */
	private long deliveryTime;

	Message() {
		super();
	}

	Message(Builder builder) {
		super();
		this.type = builder.type;
		this.from = builder.from;
		this.to = builder.to;
		this.body = builder.body;
		this.deliveryId = builder.deliveryId;
		this.deliveryTime = builder.deliveryTime;
	}

	public Type type() {
		return type;
	}

	public String from() {
		return from;
	}

	public String to() {
		return to;
	}

	public Map<String, Object> body() {
		return body;
	}

	/**
	 * Returns null both when there is no body and when the key is missing, so callers can read a
	 * key without checking the map first.
	 */
	public Object body(String key) {
		return null == body ? null : body.get(key);
	}

	public String deliveryId() {
		return deliveryId;
	}

	public long deliveryTime() {
		return deliveryTime;
	}

	/**
	 * The type is fixed here and the builder offers no way to change it.
	 */
	public static Builder ofType(Type type) {
		return new Builder(type);
	}

	public static class Builder {

		Type type;

		String from;

		String to;

		Map<String, Object> body;

		String deliveryId;

		long deliveryTime;

		Builder(Type type) {
			super();
			this.type = type;
		}

		public Builder from(String from) {
			this.from = from;
			return this;
		}

		public Builder to(String to) {
			this.to = to;
			return this;
		}

		public Builder body(Map<String, Object> body) {
			this.body = body;
			return this;
		}

		public Builder deliveryId(String deliveryId) {
			this.deliveryId = deliveryId;
			return this;
		}

		public Builder deliveryTime(long deliveryTime) {
			this.deliveryTime = deliveryTime;
			return this;
		}

		/**
		 * May be called more than once; each call makes a new Message sharing the builder's
		 * current body map.
		 */
		public Message build() {
			return new Message(this);
		}

	}

}
