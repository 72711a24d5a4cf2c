/*
 * Image-loader target that writes the decoded bitmap directly onto the wrapped ImageView. It
 * returns false when the referenced view is no longer available, so the loader knows the image was
 * not shown.
 */
package com.ixvitro.bossmailQNew.activity.feedadv;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class FeedImageViewAware extends ImageViewAware
{

	public FeedImageViewAware(ImageView imageView)
	{
		super(imageView);
	}

	@Override
	public boolean setImageBitmap(Bitmap bitmap)
	{
		ImageView view = imageViewRef.get();
		if (view != null)
		{
			view.setImageBitmap(bitmap);
			return true;
		}
		return false;
	}

}
