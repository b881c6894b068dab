/*
 * Holds an immutable query over envelopes scoped to a tenant, with optional owner, from, to,
 * keyword, id and type filters, a begin and end pair, paging values and a counting flag. Callers
 * start from the static tenantId factory, chain Builder setters and call build, which copies every
 * builder field into a new instance. The has methods report a string or list filter as absent when
 * it is null or empty.
 */
package io.milemex.msgcenter.spi;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class QEnvelop implements Serializable {

	private static final long serialVersionUID = 1461665458366088663L;

	private String tenantId;

	private String owner;

	private String from;

	private String to;

	private String kw;

	private List<String> ids;

	private List<String> types;

	private long begin;

	private long end;

	private int skip;

	private int limit;

	private boolean doCounting;

	QEnvelop() {
		super();
	}

	/**
	 * Fields are copied in a different order from their declarations, but each builder field is
	 * copied exactly once, so adding a field means adding it both to the Builder and to this
	 * constructor.
	 */
	QEnvelop(Builder builder) {
		super();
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
		this.from = builder.from;
		this.to = builder.to;
	}

	public String tenantId() {
		return tenantId;
	}

	public String owner() {
		return owner;
	}

	/**
	 * For example, an owner of "" gives false, the same as null, while an owner of " " gives true
	 * because whitespace is not trimmed.
	 */
	public boolean hasOwner() {
		return null != this.owner && !this.owner.isEmpty();
	}

	public String from() {
		return from;
	}

	public String to() {
		return to;
	}

	public boolean hasFrom() {
		return null != from && !from.isEmpty();
	}

	public boolean hasTo() {
		return null != to && !to.isEmpty();
	}

	public String kw() {
		return kw;
	}

	public boolean hasKw() {
		return null != kw && !kw.isEmpty();
	}

	public List<String> ids() {
		return ids;
	}

	public boolean hasIds() {
		return null != ids && !ids.isEmpty();
	}

	public List<String> types() {
		return types;
	}

	public boolean hasTypes() {
		return null != types && !types.isEmpty();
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

	/**
	 * This is the required entry point, since the Builder constructor is package-private; the
	 * tenant id is stored as given, including null.
	 */
	public static Builder tenantId(String tenantId) {
		return new Builder(tenantId);
	}

	public static class Builder {

		String tenantId;

		String owner;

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

		public Builder kw(String kw) {
			this.kw = kw;
			return this;
		}

		public Builder ids(String... ids) {
			return ids(Arrays.asList(ids));
		}

		public Builder ids(List<String> ids) {
			this.ids = ids;
			return this;
		}

		public Builder types(String... types) {
			return types(Arrays.asList(types));
		}

		public Builder types(List<String> types) {
			this.types = types;
			return this;
		}

		/**
		 * Both bounds are set together. If between is never called they stay 0, and nothing checks
		 * that begin is not after end.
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

		public QEnvelop build() {
			return new QEnvelop(this);
		}

	}

}
