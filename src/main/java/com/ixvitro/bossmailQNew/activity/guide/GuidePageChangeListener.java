/*
 * Sets the background of every given ImageView to the dot drawable for the selected page. Scroll
 * and scroll-state callbacks do nothing.
 */
package com.ixvitro.bossmailQNew.activity.guide;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.R;

/**
 * Follows the guide pager: the dot image shows which of the three pages is on screen.
 */
public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

	private static final int[] ROUNDS = { R.drawable.guide_round_1, R.drawable.guide_round_2,
			R.drawable.guide_round_3 };

	private ImageView[] imageViews;

	public GuidePageChangeListener(ImageView[] imageViews) {
		this.imageViews = imageViews;
	}

	@Override
	public void onPageSelected(int position) {
		for (ImageView imageView : imageViews) {
			// Positions past the third page clamp to the last drawable, so position 4 shows
			// guide_round_3. Every view gets the same drawable.
			imageView.setBackgroundResource(ROUNDS[Math.min(position, ROUNDS.length - 1)]);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
