/*
 * Reports no capture devices at all, so callers see an empty device list instead of null.
 */
package com.ixvitro.bossmailQ.csipsimple.utils.video;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Default implementation for supporting video - feature not available
 */
public class VideoUtils3 extends VideoUtilsWrapper {
    @Override
    public List<VideoCaptureDeviceInfo> getVideoCaptureDevices(Context ctxt) {
        // A new list on each call, so a caller that adds to it changes no later result.
        ArrayList<VideoCaptureDeviceInfo> result = new ArrayList<VideoCaptureDeviceInfo>();
        return result;
    }
}
