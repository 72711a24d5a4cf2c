/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * NgnMediaType: the media of a session.
 */
package org.doubango.ngn.media;

public enum NgnMediaType {
	Audio, AudioVideo
}
