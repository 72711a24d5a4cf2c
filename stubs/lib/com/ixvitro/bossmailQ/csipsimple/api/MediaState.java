/*
 * Stand-in for MediaState of the SIP library (CSipSimple-style api): the audio routing state the SIP
 * service reports. Only the member the app reads; equal when the routing is equal.
 */
package com.ixvitro.bossmailQ.csipsimple.api;

public class MediaState {

	public boolean isSpeakerphoneOn = false;

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof MediaState)) {
			return false;
		}
		return ((MediaState) o).isSpeakerphoneOn == isSpeakerphoneOn;
	}

	@Override
	public int hashCode() {
		return isSpeakerphoneOn ? 1 : 0;
	}
}
