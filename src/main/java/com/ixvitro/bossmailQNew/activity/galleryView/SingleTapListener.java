/*
 * Callback for a single tap on the gallery.
 */
package com.ixvitro.bossmailQNew.activity.galleryView;

/**
 * Gallery被单击事件回调
 */
public interface SingleTapListener {

	public void doSngleTap();
}
