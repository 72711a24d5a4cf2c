/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * INgnConfigurationService: the engine's settings (keys in utils.NgnConfigurationEntry).
 */
package org.doubango.ngn.services;

public interface INgnConfigurationService extends INgnBaseService {
	boolean putString(String entry, String value);

	boolean putInt(String entry, int value);

	boolean putBoolean(String entry, boolean value);

	boolean commit();

	boolean getBoolean(String entry, boolean defaultValue);

	String getString(String entry, String defaultValue);

	int getInt(String entry, int defaultValue);
}
