/*
 * Callback that is invoked with the position of a clicked item.
 */
package com.belroria.carinternet.view;

public interface CalendarItemClickListener {
    public void onClick(int position);
}
