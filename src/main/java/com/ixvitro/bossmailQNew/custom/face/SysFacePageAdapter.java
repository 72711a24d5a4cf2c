package com.ixvitro.bossmailQNew.custom.face;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.ixvitro.bossmailQNew.activity.chat.ChatFaceAdapter;
import com.ixvitro.bossmailQNew.custom.FaceViewPager;

/**
 * 系统表情页适配器：每页一个表情网格，点击的表情插入到editText
 */
public class SysFacePageAdapter extends ChatFaceAdapter {

	/**
	 * @param faceViewPager        the pager showing these pages
	 * @param screenVisiableHeight visible screen height, used to place the magnified face
	 */
	public SysFacePageAdapter(Context context, EditText editText, FaceViewPager faceViewPager, int screenVisiableHeight) {
		SysFaceViewHolder holder = new SysFaceViewHolder(context, editText, faceViewPager, screenVisiableHeight);
		views = holder.getViews();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position), 0);
		return views.get(position);
	}
}
