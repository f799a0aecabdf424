/*
 * Callback returning the view for one adapter position and its data.
 */
package com.belroria.navigation.imp;

import android.view.View;
import android.view.ViewGroup;

public interface AdapterHandler 
{
	public View getAdapterView(int position,View convertView,ViewGroup parent ,Object data);

}
