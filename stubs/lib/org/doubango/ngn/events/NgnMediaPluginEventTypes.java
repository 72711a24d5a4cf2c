/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * NgnMediaPluginEventTypes.
 */
package org.doubango.ngn.events;

public enum NgnMediaPluginEventTypes {
	STARTED_OK, PREPARED_OK, PREPARED_NOK
}
