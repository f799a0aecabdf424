/*
 * Adapter contract where each item reports a header id and can supply the header view for its
 * position.
 */
package com.belroria.carinternet.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter{
	public long getHeaderId(int position);
	public View getHeaderView(int position, View convertView, ViewGroup parent);
	
}
