/*
 * Callback taking an index, a flag and an object when the image changes.
 */
package com.belroria.navigation.imp;

public interface OnImageChangedListener 
{
	void onImageChanged(int index, boolean flag, Object obj);
}
