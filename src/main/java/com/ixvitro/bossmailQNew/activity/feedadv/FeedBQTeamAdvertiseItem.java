/*
 * Concrete ad item that reads its name, head picture URL and summary directly from the
 * FeedAdvertisement. The head picture loads asynchronously through Universal Image Loader with the
 * feed head-picture options.
 */
package com.ixvitro.bossmailQNew.activity.feedadv;

import android.text.SpannableString;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvitro.bossmailQNew.model.feedadv.FeedAdvertisement;
import com.ixvitro.bossmailQNew.util.ImageLoaderUtil;

public class FeedBQTeamAdvertiseItem extends AbsFeedAdvertiseItem
{

	public FeedBQTeamAdvertiseItem(FeedAdvertisement fa)
	{
		super(fa);
	}

	@Override
	protected String getName()
	{
		return fa.getName();
	}

	@Override
	protected void setHeadPic(ImageView headIv)
	{
		ImageLoader.getInstance().displayImage(fa.getHeadPicUrl(), headIv, ImageLoaderUtil.getFeedHeadpicOption());
	}

	@Override
	protected SpannableString getContent()
	{
		// The summary is wrapped as spannable text with no spans attached.
		return new SpannableString(fa.getSummary());
	}

	@Override
	public String toString()
	{
		return fa.toString();
	}
}
