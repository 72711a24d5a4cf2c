/*
 * Stand-in for VideoCaptureDeviceInfo of the SIP library (CSipSimple-style utils): one camera, the
 * element type of VideoUtilsWrapper.getVideoCaptureDevices. The app reads none of its members.
 */
package com.ixvitro.bossmailQ.csipsimple.utils.video;

public class VideoCaptureDeviceInfo {

}
