/*
 * Callback that ZzyPlayer runs after playback completes and its player is released.
 */
package com.ixvitro.bossmailQNew.media;

public interface IPlayComplete {
	public void doAfterPlay();
}
