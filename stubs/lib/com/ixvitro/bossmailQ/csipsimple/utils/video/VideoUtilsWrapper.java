/*
 * Stand-in for VideoUtilsWrapper of the SIP library (CSipSimple-style utils): base of VideoUtils3
 * (present in the app's sources), listing the cameras the SIP video can use.
 */
package com.ixvitro.bossmailQ.csipsimple.utils.video;

import android.content.Context;

import java.util.List;

public abstract class VideoUtilsWrapper {

	public abstract List<VideoCaptureDeviceInfo> getVideoCaptureDevices(Context ctxt);
}
