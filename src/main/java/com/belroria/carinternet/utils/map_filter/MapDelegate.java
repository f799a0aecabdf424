package com.belroria.carinternet.utils.map_filter;

/**
 * 映射策略
 * @param <FromType>
 * @param <ToType>
 */
public interface MapDelegate<FromType, ToType> {
	/**
	 * 映射操作
	 */
	public ToType map(FromType from);
}
