/*
 * Tracks one call's id, direction and state code. Its predicates sort the InvState codes into
 * ended, pre-confirmed and active groups. Setting any pre-confirmed state raises isCalling on a
 * VoipQServerCommunication instance; nothing here ever lowers it.
 */
package com.ixvitro.bossmailQNew.activity.voip.entity;

import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunication;

public class VoipSession {

	public static final int			INVALID_CALL_ID	= -1;
	/**
	 * A new session starts with call id -1 and state INVALID, so isAfterEnded is true until a
	 * state is set.
	 */
	protected long					callId			= INVALID_CALL_ID;
	protected int					callState		= InvState.INVALID;
	
	protected boolean				isOut			= false;

	public boolean isOut() {
		return isOut;
	}

	public void setOut(boolean isOut) {
		this.isOut = isOut;
	}

	public long getCallId() {
		return callId;
	}

	public void setCallId(long callId) {
		this.callId = callId;
	}

	public int getCallState() {
		return callState;
	}

	public void setCallState(int callState) {
		this.callState = callState;
		// Only CALLING, INCOMING, EARLY or CONNECTING set the flag; a later CONFIRMED or
		// DISCONNECTED leaves it true.
		if (isBeforeConfirmed()) {
			VoipQServerCommunication.newInstance().isCalling = true;
		}
	}

	public boolean isAfterEnded() {
		// INVALID, NULL and DISCONNECTED all count as ended, so a session that never started reads
		// as ended.
		return callState == InvState.DISCONNECTED || callState == InvState.INVALID|| callState == InvState.NULL;
	}

	public boolean isBeforeConfirmed() {
		return callState == InvState.CALLING || callState == InvState.INCOMING
				|| callState == InvState.EARLY || callState == InvState.CONNECTING;
	}

	/**
	 * Same as isBeforeConfirmed except that CONNECTING is excluded.
	 */
	public boolean isBeforeConfirmedToRegister() {
		return callState == VoipSession.InvState.CALLING
				|| callState == VoipSession.InvState.INCOMING
				|| callState == VoipSession.InvState.EARLY;
	}

	/**
	 * The four pre-confirmed states plus CONFIRMED; it is the negation of isAfterEnded for codes
	 * -1 to 6.
	 */
	public boolean isActive() {
		return callState == InvState.INCOMING || callState == InvState.EARLY
				|| callState == InvState.CALLING
				|| callState == InvState.CONFIRMED
				|| callState == InvState.CONNECTING;
	}

	
	/**
	 * State codes -1 to 6; the private constructor keeps this a holder of constants only.
	 */
	public static class InvState {
		public static final int	INVALID			= -1;
		public static final int	NULL			= 0;
		public static final int	CALLING			= 1;
		public static final int	INCOMING		= 2;
		public static final int	EARLY			= 3;
		public static final int	CONNECTING		= 4;
		public static final int	CONFIRMED		= 5;
		public static final int	DISCONNECTED	= 6;
		
		
		private InvState() {
			// Nothing to do here
		}
	}
	
	public String toString(){
		return "VoipSession ["
				+ "callId=" + callId
				+ ", callState=" + callState 
				+ ", isOut=" + isOut 
				+ "]";
	}
}
