/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * NgnInviteEventTypes.
 */
package org.doubango.ngn.events;

public enum NgnInviteEventTypes {
	INCOMING, INPROGRESS, RINGING, EARLY_MEDIA, CONNECTED, TERMWAIT, TERMINATED, REMOTE_DEVICE_INFO_CHANGED, REMOTE_TRANSFER_INPROGESS
}
