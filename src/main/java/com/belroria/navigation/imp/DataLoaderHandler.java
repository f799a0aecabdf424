/*
 * Two callbacks taking string varargs: loadItem returns an int, onLoadData returns nothing.
 */
package com.belroria.navigation.imp;

public interface DataLoaderHandler 
{
	int loadItem(String... strs);
	void onLoadData(String... strs);
}
