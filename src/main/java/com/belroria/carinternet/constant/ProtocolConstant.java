/*
 * Message codes offset from a private base of 20000 in steps of ten, giving 20010, 20020, 20030
 * and 20040 for the four AddMaintenance states.
 */
package com.belroria.carinternet.constant;

public class ProtocolConstant {
	private static final int PROTOCOL_MSG_BASE = 20000;

	public static final int AddMaintenance_START = PROTOCOL_MSG_BASE + 10;
	public static final int AddMaintenance_FINISH = PROTOCOL_MSG_BASE + 20;
	public static final int AddMaintenance_SUCCESS = PROTOCOL_MSG_BASE + 30;
	public static final int AddMaintenance_FAILURE = PROTOCOL_MSG_BASE + 40;

}
