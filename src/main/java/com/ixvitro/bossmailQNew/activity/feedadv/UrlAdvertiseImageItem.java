/*
 * Image item backed by a URL attachment. Each setBitmap call starts an asynchronous Universal
 * Image Loader request for the attachment's URL. The request targets the view through
 * FeedImageViewAware and uses the feed image options.
 */
package com.ixvitro.bossmailQNew.activity.feedadv;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvitro.bossmailQNew.model.feedadv.AbsURLAttach;
import com.ixvitro.bossmailQNew.util.ImageLoaderUtil;

public class UrlAdvertiseImageItem implements IFeedImageItem
{
	protected AbsURLAttach attach;

	public UrlAdvertiseImageItem(AbsURLAttach attach)
	{
		super();
		this.attach = attach;
	}

	@Override
	public void setBitmap(ImageView view, long sessionId)
	{
		ImageLoader.getInstance().displayImage(attach.getUrl(), new FeedImageViewAware(view), ImageLoaderUtil.getFeedImageOption());
	}
}
