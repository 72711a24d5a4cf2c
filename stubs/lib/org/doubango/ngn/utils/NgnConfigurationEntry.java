/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * NgnConfigurationEntry: keys of the engine's settings.
 */
package org.doubango.ngn.utils;

public class NgnConfigurationEntry {
	public static final String IDENTITY_DISPLAY_NAME = "IDENTITY_DISPLAY_NAME";
	public static final String IDENTITY_IMPU = "IDENTITY_IMPU";
	public static final String IDENTITY_IMPI = "IDENTITY_IMPI";
	public static final String IDENTITY_PASSWORD = "IDENTITY_PASSWORD";
	public static final String NETWORK_REALM = "NETWORK_REALM";
	public static final String NETWORK_PCSCF_HOST = "NETWORK_PCSCF_HOST";
	public static final String NETWORK_PCSCF_PORT = "NETWORK_PCSCF_PORT";
	public static final String GENERAL_USE_FFC = "GENERAL_USE_FFC";
}
