/*
 * Stand-in for SipCallSession of the SIP library (CSipSimple-style api) that the voice call runs on:
 * the parcelable snapshot of one SIP call that the SIP service hands to the app.
 * Only the members the app reads, plus the setters the stand-in engine (service.SipService) fills it with.
 */
package com.ixvitro.bossmailQ.csipsimple.api;

import android.os.Parcel;
import android.os.Parcelable;

public class SipCallSession implements Parcelable {

	public static final int INVALID_CALL_ID = -1;
	/** Bundle key of makeCallWithOptions: ask for a video call. */
	public static final String OPT_CALL_VIDEO = "opt_call_video";

	/** States of the INVITE session (pjsip numbering). */
	public static class InvState {
		public static final int INVALID = -1;
		public static final int NULL = 0;
		public static final int CALLING = 1;
		public static final int INCOMING = 2;
		public static final int EARLY = 3;
		public static final int CONNECTING = 4;
		public static final int CONFIRMED = 5;
		public static final int DISCONNECTED = 6;

		private InvState() {
		}
	}

	/** States of the call's media. */
	public static class MediaState {
		public static final int NONE = 0;
		public static final int ACTIVE = 1;
		public static final int LOCAL_HOLD = 2;
		public static final int REMOTE_HOLD = 3;
		public static final int ERROR = 4;

		private MediaState() {
		}
	}

	private int callId = INVALID_CALL_ID;
	private int callState = InvState.INVALID;
	private int mediaStatus = MediaState.NONE;
	private String remoteContact;
	private boolean isIncoming;
	private long accId = SipProfile.INVALID_ID;
	private long callStart = 0;
	private long connectStart = 0;
	private int lastStatusCode = 0;
	private String lastStatusComment = "";
	private String mediaSecureInfo = "";
	/**
	 * No setter fills hasZrtp or mediaSecureInfo, so in this stub they stay false and empty unless
	 * they come from a copy or a parcel. The library's engine, by contrast, fills them from the
	 * call's media security.
	 */
	private boolean hasZrtp = false;
	private boolean zrtpSASVerified = false;

	public SipCallSession() {
	}

	/** Copy, so a state handed out is not changed by the engine afterwards. */
	public SipCallSession(SipCallSession o) {
		callId = o.callId;
		callState = o.callState;
		mediaStatus = o.mediaStatus;
		remoteContact = o.remoteContact;
		isIncoming = o.isIncoming;
		accId = o.accId;
		callStart = o.callStart;
		connectStart = o.connectStart;
		lastStatusCode = o.lastStatusCode;
		lastStatusComment = o.lastStatusComment;
		mediaSecureInfo = o.mediaSecureInfo;
		hasZrtp = o.hasZrtp;
		zrtpSASVerified = o.zrtpSASVerified;
	}

	private SipCallSession(Parcel in) {
		callId = in.readInt();
		callState = in.readInt();
		mediaStatus = in.readInt();
		remoteContact = in.readString();
		isIncoming = in.readInt() == 1;
		accId = in.readLong();
		callStart = in.readLong();
		connectStart = in.readLong();
		lastStatusCode = in.readInt();
		lastStatusComment = in.readString();
		mediaSecureInfo = in.readString();
		hasZrtp = in.readInt() == 1;
		zrtpSASVerified = in.readInt() == 1;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(callId);
		dest.writeInt(callState);
		dest.writeInt(mediaStatus);
		dest.writeString(remoteContact);
		dest.writeInt(isIncoming ? 1 : 0);
		dest.writeLong(accId);
		dest.writeLong(callStart);
		dest.writeLong(connectStart);
		dest.writeInt(lastStatusCode);
		dest.writeString(lastStatusComment);
		dest.writeString(mediaSecureInfo);
		dest.writeInt(hasZrtp ? 1 : 0);
		dest.writeInt(zrtpSASVerified ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<SipCallSession> CREATOR = new Parcelable.Creator<SipCallSession>() {
		@Override
		public SipCallSession createFromParcel(Parcel in) {
			return new SipCallSession(in);
		}

		@Override
		public SipCallSession[] newArray(int size) {
			return new SipCallSession[size];
		}
	};

	public int getCallId() {
		return callId;
	}

	public int getCallState() {
		return callState;
	}

	public int getMediaStatus() {
		return mediaStatus;
	}

	public String getRemoteContact() {
		return remoteContact;
	}

	public boolean isIncoming() {
		return isIncoming;
	}

	public long getAccId() {
		return accId;
	}

	/** Time the call was created (System.currentTimeMillis()). */
	public long getCallStart() {
		return callStart;
	}

	/** Time the call was confirmed, on the SystemClock.elapsedRealtime() base (for a Chronometer). */
	public long getConnectStart() {
		return connectStart;
	}

	public int getLastStatusCode() {
		return lastStatusCode;
	}

	public String getLastStatusComment() {
		return lastStatusComment;
	}

	public String getMediaSecureInfo() {
		return mediaSecureInfo;
	}

	public boolean getHasZrtp() {
		return hasZrtp;
	}

	public boolean isZrtpSASVerified() {
		return zrtpSASVerified;
	}

	public boolean isLocalHeld() {
		return mediaStatus == MediaState.LOCAL_HOLD;
	}

	public boolean isRemoteHeld() {
		return mediaStatus == MediaState.REMOTE_HOLD;
	}

	public boolean isBeforeConfirmed() {
		return callState == InvState.CALLING || callState == InvState.INCOMING
				|| callState == InvState.EARLY || callState == InvState.CONNECTING;
	}

	public boolean isAfterEnded() {
		return callState == InvState.DISCONNECTED || callState == InvState.INVALID
				|| callState == InvState.NULL;
	}

	public boolean isOngoing() {
		return callState == InvState.CALLING || callState == InvState.INCOMING
				|| callState == InvState.EARLY || callState == InvState.CONNECTING
				|| callState == InvState.CONFIRMED;
	}

	public boolean isActive() {
		return mediaStatus == MediaState.ACTIVE || mediaStatus == MediaState.REMOTE_HOLD;
	}

	// Written by the stand-in engine only.

	public void setCallId(int callId) {
		this.callId = callId;
	}

	public void setCallState(int callState) {
		this.callState = callState;
	}

	public void setMediaStatus(int mediaStatus) {
		this.mediaStatus = mediaStatus;
	}

	public void setRemoteContact(String remoteContact) {
		this.remoteContact = remoteContact;
	}

	public void setIncoming(boolean isIncoming) {
		this.isIncoming = isIncoming;
	}

	public void setAccId(long accId) {
		this.accId = accId;
	}

	public void setCallStart(long callStart) {
		this.callStart = callStart;
	}

	public void setConnectStart(long connectStart) {
		this.connectStart = connectStart;
	}

	public void setLastStatusCode(int lastStatusCode) {
		this.lastStatusCode = lastStatusCode;
	}

	public void setLastStatusComment(String lastStatusComment) {
		this.lastStatusComment = lastStatusComment;
	}

	public void setZrtpSASVerified(boolean zrtpSASVerified) {
		this.zrtpSASVerified = zrtpSASVerified;
	}

	@Override
	public String toString() {
		return "SipCallSession [callId=" + callId + ", callState=" + callState + ", mediaStatus="
				+ mediaStatus + ", remoteContact=" + remoteContact + ", isIncoming=" + isIncoming
				+ ", lastStatusCode=" + lastStatusCode + "]";
	}
}
