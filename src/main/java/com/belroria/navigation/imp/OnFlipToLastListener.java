/*
 * Single no-argument callback for reaching the last flipped item.
 */
package com.belroria.navigation.imp;

public interface OnFlipToLastListener 
{
	void onFlipToLast();
}
