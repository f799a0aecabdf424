/*
 * Single no-argument callback for a click on the flipper.
 */
package com.belroria.navigation.imp;

public interface OnFlipperClickListener 
{
	void onFlipperClick();
}
