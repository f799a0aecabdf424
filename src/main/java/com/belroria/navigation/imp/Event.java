/*
 * Single callback taking a view, an event id and an object; it returns an int.
 */
package com.belroria.navigation.imp;

import android.view.View;

public interface Event 
{
	int onEvent(View view, final int eventId , Object depand);
}
