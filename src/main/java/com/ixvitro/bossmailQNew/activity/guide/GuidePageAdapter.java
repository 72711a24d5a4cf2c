/*
 * Feeds a fixed list of page views to a ViewPager. instantiateItem adds the stored view to the
 * pager and returns that same view as the page key, which isViewFromObject matches by identity;
 * destroyItem removes that view again. The context must be an Activity, because the last page's
 * click handler casts it in order to finish the guide screen after starting the next one.
 */
package com.ixvitro.bossmailQNew.activity.guide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ixvitro.bossmailQNew.activity.LoginActivity;

import java.util.ArrayList;

/**
 * Pages of the first-run guide. Tapping the last page ends the guide and opens the login screen.
 */
public class GuidePageAdapter extends PagerAdapter {

	private ArrayList<View> pageViews;
	private Context context;

	public GuidePageAdapter(ArrayList<View> pageViews, Context context) {
		this.pageViews = pageViews;
		this.context = context;
		// The list must not be empty, since its last element is read here.
		pageViews.get(pageViews.size() - 1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuidePageAdapter.this.context.startActivity(
						new Intent(GuidePageAdapter.this.context, LoginActivity.class));
				((Activity) GuidePageAdapter.this.context).finish();
			}
		});
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pageViews.get(position));
		return pageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pageViews.get(position));
	}
}
