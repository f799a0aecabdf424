/*
 * Receives a located position and a reverse-geocoded position, each as a PositionEntity.
 */
package com.belroria.navigation;

public interface OnLocationGetListener {
	public void onLocationGet(PositionEntity pLoc);
	public void onRegecodeGet(PositionEntity pPt);
}
