/*
 * Serves the system face pages built by FaceViewHolder to a ViewPager, adding each page view at
 * index 0 of the pager when it is instantiated.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixvitro.bossmailQNew.activity.ChatActivity;

/**
 * @description 系统表情适配器
 */
public class ChatSysFaceAdapter extends ChatFaceAdapter {

	public ChatSysFaceAdapter(ChatActivity activity) {
		FaceViewHolder holder = new FaceViewHolder(activity);
		views = holder.getViews();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(views.get(position), 0);
		return views.get(position);
	}
}
