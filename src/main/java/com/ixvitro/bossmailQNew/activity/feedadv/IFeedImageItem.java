/*
 * Contract for an image that loads itself into a given ImageView.
 */
package com.ixvitro.bossmailQNew.activity.feedadv;

import android.widget.ImageView;

public interface IFeedImageItem
{
	public void setBitmap(ImageView view, long sessionId);
}
