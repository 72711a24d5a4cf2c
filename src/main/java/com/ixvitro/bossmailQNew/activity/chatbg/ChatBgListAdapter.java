/*
 * Adapter that shows the twelve built-in chat-background previews and marks the one currently
 * chosen. The choice is held as a string. The constructor loads it once from
 * ZzyUtil.getChatBgPath, setChatBgStr can replace it, and refreshView then redraws the rows.
 * getView shows the check mark only on the row whose position, written in decimal, equals that
 * string.
 */
package com.ixvitro.bossmailQNew.activity.chatbg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.skin.SkinManager;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

public class ChatBgListAdapter extends BaseAdapter {
	/**
	 * Parallel to defaultBgNameList: both hold twelve entries numbered 1 to 12 in the same order.
	 * getCount and getItem read only this array.
	 */
	public static int[] defaultBgPreviewList = new int[] { R.drawable.chat_default_bg_preview_1, R.drawable.chat_default_bg_preview_2, R.drawable.chat_default_bg_preview_3, R.drawable.chat_default_bg_preview_4, R.drawable.chat_default_bg_preview_5, R.drawable.chat_default_bg_preview_6, R.drawable.chat_default_bg_preview_7, R.drawable.chat_default_bg_preview_8, R.drawable.chat_default_bg_preview_9, R.drawable.chat_default_bg_preview_10, R.drawable.chat_default_bg_preview_11, R.drawable.chat_default_bg_preview_12 };
	public static String[] defaultBgNameList = new String[] { "chat_default_bg_1.png", "chat_default_bg_2.png", "chat_default_bg_3.png", "chat_default_bg_4.png", "chat_default_bg_5.png", "chat_default_bg_6.png", "chat_default_bg_7.png", "chat_default_bg_8.png", "chat_default_bg_9.png", "chat_default_bg_10.png", "chat_default_bg_11.png", "chat_default_bg_12.png" };

	private LayoutInflater inflater;
	/**
	 * Must not be null, because getView calls equals on it. A value other than "0" to "11" leaves
	 * every check mark hidden.
	 */
	private String chatBgStr = "";
	private ViewHolder holder;

	public ChatBgListAdapter(Context context, short t, long twId, long groupId) {
		this.inflater = LayoutInflater.from(context);
		this.chatBgStr = ZzyUtil.getChatBgPath(t, twId, groupId);
	}

	public void setChatBgStr(String chatBgStr) {
		this.chatBgStr = chatBgStr;
	}

	public void refreshView() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return defaultBgPreviewList.length;
	}

	@Override
	public Object getItem(int position) {
		return defaultBgPreviewList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is made on every call, but for a recycled row it is replaced by the one
		// stored in the view's tag.
		holder = new ViewHolder();
		int displayResId = defaultBgPreviewList[position];
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chat_bg_choose_item, null);
			holder.imageIv = (ImageView) convertView.findViewById(R.id.chatBgIv);
			holder.checkIv = (ImageView) convertView.findViewById(R.id.ChatBgCheckIv);
			// 设置皮肤
			holder.checkIv.setImageResource(SkinManager.getInstance().getiSkin().getChatBgChooseBtnBg());
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.imageIv.setImageResource(displayResId);

		// Position 3 matches only chatBgStr "3", so the fourth preview gets the mark. The else
		// branch is needed because a recycled row may still carry the mark from an earlier
		// position.
		if (chatBgStr.equals("" + position)) {
			holder.checkIv.setVisibility(View.VISIBLE);
		} else {
			holder.checkIv.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		public ImageView imageIv;
		public ImageView checkIv;
	}
}
