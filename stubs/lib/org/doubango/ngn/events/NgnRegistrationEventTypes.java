/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * NgnRegistrationEventTypes.
 */
package org.doubango.ngn.events;

public enum NgnRegistrationEventTypes {
	REGISTRATION_OK, REGISTRATION_NOK, REGISTRATION_INPROGRESS, UNREGISTRATION_OK, UNREGISTRATION_NOK, UNREGISTRATION_INPROGRESS
}
