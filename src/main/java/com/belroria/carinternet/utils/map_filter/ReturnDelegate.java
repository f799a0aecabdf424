/*
 * Supplies a new collection of type R to hold results.
 */
package com.belroria.carinternet.utils.map_filter;

import java.util.Collection;

/**
 * 返回值集合的策略
 * @param <R>
 */
public interface ReturnDelegate<R extends Collection<?>> {
	public R createReturnCollection();
}
