/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * INgnBaseService: a service of the engine that can be started and stopped.
 */
package org.doubango.ngn.services;

public interface INgnBaseService {
	boolean start();

	boolean stop();
}
