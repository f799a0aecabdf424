/*
 * Single no-argument callback for reaching the first flipped item.
 */
package com.belroria.navigation.imp;

public interface OnFlipToFirstListener 
{
	void onFlipToFirst();
}
