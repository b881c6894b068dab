/*
 * Carries one page of envelopes plus a total count. The constructor accepts the count
 * independently of the list size, so totalCount can describe more items than the list holds.
 */
package io.milemex.msgcenter.spi;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class EnvelopList implements Serializable {

	private static final long serialVersionUID = 1922099434507042705L;

	private long totalCount;

	private List<Envelop> envelops;

	EnvelopList() {
		super();
	}

	public EnvelopList(long totalCount, List<Envelop> envelops) {
		super();
		this.totalCount = totalCount;
		this.envelops = envelops;
	}

	public long totalCount() {
		return totalCount;
	}

	public List<Envelop> envelops() {
		// A null list is replaced by an immutable empty list. This lets stream and forEach work
		// even when null was passed, but callers cannot add to the result in that case.
		return null == envelops ? Collections.emptyList() : envelops;
	}

	public Stream<Envelop> stream() {
		return envelops().stream();
	}

	public void forEach(Consumer<? super Envelop> action) {
		envelops().forEach(action);
	}

	@Override
	public String toString() {
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}

}
