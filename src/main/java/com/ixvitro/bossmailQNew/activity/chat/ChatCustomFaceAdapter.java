/*
 * This pager adapter takes its pages from a CustomFaceViewHolder built from the custom face list
 * and start type. instantiateItem adds the page view to the ViewPager and returns that same view
 * as the page key.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixvitro.bossmailQNew.activity.ChatActivity;
import com.ixvitro.bossmailQNew.activity.customface.CustomFaceData;

import java.util.List;

public class ChatCustomFaceAdapter extends ChatFaceAdapter {
	public ChatCustomFaceAdapter(ChatActivity a, List<CustomFaceData> customFaceList, int startType) {
		CustomFaceViewHolder holder = new CustomFaceViewHolder(a, customFaceList, startType);
		views = holder.getViews();

	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position), 0);
		return views.get(position);
	}
}
