package com.belroria.carinternet.utils.map_filter;

/**
 * 过滤策略
 * @param <T>
 */
public interface FilterDelegate<T> {
	/**
	 * 过滤操作
	 * @param t
	 * @return 通过过滤返回true
	 */
	public boolean filter(T t);
}
