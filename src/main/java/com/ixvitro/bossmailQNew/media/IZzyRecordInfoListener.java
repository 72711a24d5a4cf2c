/*
 * Callback that ZzyRecorder invokes from its timer thread once recording passes 65 seconds.
 */
package com.ixvitro.bossmailQNew.media;

public interface IZzyRecordInfoListener {
	public void onInfo();
}
