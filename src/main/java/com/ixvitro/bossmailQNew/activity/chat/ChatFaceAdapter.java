/*
 * This base pager adapter works over a fixed list of page views that subclasses fill in their
 * constructors. The page count equals the list size. Pages are removed by position, each view
 * serves as its own page key, and no state is saved or restored.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ChatFaceAdapter extends PagerAdapter {

	protected List<View> views = new ArrayList<View>();

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public void finishUpdate(ViewGroup container) {
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The identity check works because instantiateItem returns the page view itself as the
		// key.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// No state is saved, and restoreState ignores its input, so pages are rebuilt from views.
		return null;
	}

	@Override
	public void startUpdate(ViewGroup container) {
	}

}
