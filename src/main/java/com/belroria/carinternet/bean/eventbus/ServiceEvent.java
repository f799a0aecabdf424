/*
 * Immutable event holding an integer id and a message string; ACTION_FILE is one id value.
 */
package com.belroria.carinternet.bean.eventbus;

public class ServiceEvent {

    public static final int ACTION_FILE = 1010;

    private int eventId;

    private String msg;

    public ServiceEvent(int eventId,String msg) {
        this.eventId = eventId;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public int getEventId() {
        return eventId;
    }
}
