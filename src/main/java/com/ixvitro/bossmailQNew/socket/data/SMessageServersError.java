/*
 * An error message built from a command code; mState is a public short left at its default of zero
 * by the constructor.
 */
package com.ixvitro.bossmailQNew.socket.data;

public class SMessageServersError extends SMessageOld {
	public short mState;
	public SMessageServersError(short cmd) {
		super(cmd);
	}
}
