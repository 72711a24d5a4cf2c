/*
 * Shared command codes held as short constants; every literal fits in a short, so the casts do not
 * change the values.
 */
package com.ixvitro.comm.thread.constant;

public class BaseCommandConstant {
	/* 心跳包 */
	public static final short CMDG_HEARTBEAT = 7;
	public static final short CMDG_SERVERS2 = (short) 222;
	public static final short CMDS_NONE_SID = (short) 208;
	public static final short CMDS_GET_PIC = (short) 77;
	public static final short CMDS_SESSION_NOT_EXIST = (short) 110;
}
