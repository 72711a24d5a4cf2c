/*
 * Stand-in for the doubango NGN stack (android-ngn-stack) under the video call; no SIP/RTP, only the members the app uses.
 * NgnDeviceInfo: what the far end says about its device; here always portrait.
 */
package org.doubango.ngn.model;

public class NgnDeviceInfo {

	public enum Orientation {
		PORTRAIT, LANDSCAPE
	}

	private Orientation mOrientation = Orientation.PORTRAIT;

	public Orientation getOrientation() {
		return mOrientation;
	}
}
