/*
 * Adapter contract for a grid with section headers: header count, items per header and each
 * header's view.
 */
package com.belroria.carinternet.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersBaseAdapter extends ListAdapter{
	int getNumHeaders();
    int getCountForHeader(int header);
    View getHeaderView(int position, View convertView, ViewGroup parent);
}
