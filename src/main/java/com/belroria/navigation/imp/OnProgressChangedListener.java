/*
 * Single callback that receives the progress as a string.
 */
package com.belroria.navigation.imp;

public interface OnProgressChangedListener 
{
	public void onProgressChanged(String strProgress);
}
