/*
 * Base class for one row of the conversation list. It wraps an AbsConversation and reads the row's
 * time, unread count, id and last message from it, while subclasses supply the icon and the
 * intents for tapping the row or its icon. Static day bounds hold the start of today and of
 * tomorrow; they are computed at class load and can be refreshed with resetTime. The checked,
 * delete-visible and group-index fields are plain view state set by callers.
 */
package com.ixvitro.bossmailQNew.activity.conversation;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.activity.chat.FacesConverter;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.model.conversation.AbsConversation;
import com.ixvitro.bossmailQNew.util.DateUtil;

import java.util.Date;

public abstract class ConversationItem implements IConversationItem {
	
	/** 今天 昨天 昨天以前 */
	public static long MAX_TODAY;
	public static long MAX_YESTERDAY;
	public static long ONE_DAY_TIME = 1000L * 60 * 60 * 24;
	private int groupIndex;// 组index
	static {
		// The bounds are fixed at class load and only move when resetTime is called again.
		resetTime();
	}
	public static void resetTime()
	{
		// Dividing and multiplying by 1000 drops the milliseconds, so zeroing hours, minutes and
		// seconds gives exact local midnight. For example, 14:05:33.789 today becomes 00:00:00.000
		// today, stored in MAX_YESTERDAY.
		Date now = new Date(System.currentTimeMillis() / 1000 * 1000);
		now.setHours(0);
		now.setMinutes(0);
		now.setSeconds(0);
		MAX_YESTERDAY = now.getTime();

		now.setHours(23);
		now.setMinutes(59);
		now.setSeconds(59);
		// 23:59:59 plus one second is the next local midnight, so MAX_TODAY is the exclusive end
		// of today.
		MAX_TODAY = (now.getTime() + 1000);
	}

	protected AbsConversation conver;

	private boolean checked;
	private boolean isShowDelete;


	public ConversationItem(AbsConversation conver) {
		this.conver = conver;
		checked = false;
	}

	

	public String getShowDateString() {

		Date basechatDate = new Date(conver.getBc().lastUpdateTime);

		String strBasechatDate = DateUtil.DateToString(basechatDate);
		String strNowDate = DateUtil.getNow();

		// 不是今天
		if (strBasechatDate.compareTo(strNowDate) != 0) {
			return DateUtil.DateToString(basechatDate);
		}
		// 是今天
		else {
			return DateUtil.DateToString2(basechatDate);
		}
	}


	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * 设置最近联系 最后一条消息的内容
	 * 
	 * @param context
	 */
	public void setConverFaceRecentMessage(Context context, TextView tv) {
		// Errors from face conversion are printed and swallowed, so the TextView keeps its earlier
		// text.
		try {
			tv.setText(FacesConverter.getInstance().getFacesSpannableString(
					conver.getBc().subject, context, tv.getLineHeight()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getType() {
		return CHAT_ITEM_TYPE_CONVERASATION;
	}

	public long getTime() {
		return conver.getLastUpdateTime();
	}

	public abstract void setHeadPicBitmap(Context context, ImageView view);

	public int getUnreadCount() {
		return conver.getUnreadCount();
	}

	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}

	public boolean isShowDelete() {
		return isShowDelete;
	}

	public void setShowDelete(boolean isShowDelete) {
		this.isShowDelete = isShowDelete;
	}

	@Override
	public int getGroupIndex() {
		return groupIndex;
	}

	@Override
	public long getId() {
		return conver.getId();
	}

	public BaseChat getBasechat() {
		return conver.getBc();
	}

	public abstract Intent getItemIntent(Context context);

	public abstract Intent getHeadPicIntent(Context context);
}
