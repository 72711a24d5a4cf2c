/*
 * Contract that every chat list row implements: an integer view type, a layout id, and accessors
 * for the sender, time, identifiers, avatar and send result. Each kind of message has a left and a
 * right type, with the left even and the right one higher. In the items shown, the right type
 * marks messages sent by the current account.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Date;

public interface IChatItem{
	/**文本*/
	public static final int TYPE_TEXT_LEFT = 0;
	public static final int TYPE_TEXT_RIGHT = 1;
	/**图片*/
	public static final int TYPE_IMAGE_LEFT = 2;
	public static final int TYPE_IMAGE_RIGHT = 3;
	/**语音*/
	public static final int TYPE_AUDIO_LEFT = 4;
	public static final int TYPE_AUDIO_RIGHT = 5;
	/**文件*/
	public static final int TYPE_FILE_LEFT = 6;
	public static final int TYPE_FILE_RIGHT = 7;
	/**视频*/
	public static final int TYPE_VIDEO_LEFT = 8;
	public static final int TYPE_VIDEO_RIGHT = 9;
	/**好友信息*/
	public static final int TYPE_FRIENDCARD_LEFT = 10;
	public static final int TYPE_FRIENDCARD_RIGHT = 11;
	/**位置*/
	public static final int TYPE_LOCATION_LEFT = 12;
	public static final int TYPE_LOCATION_RIGHT = 13;
	
	/**VOIP*/
	public static final int TYPE_VOIP_LEFT = 14;
	public static final int TYPE_VOIP_RIGHT = 15;
	
	/**VOIP video*/
	public static final int TYPE_VOIPVIDEO_LEFT = 16;
	public static final int TYPE_VOIPVIDEO_RIGHT = 17;
	
	/**提示信息*/
	public static final int TYPE_TIP_MSG = 18;
	/** 公告信息*/
	public static final int TYPE_SINGLE_PIC_MSG = 19;
	
	public static final int RECORD_TYPE_COUNT = 6;
	/**
	 * Equals the number of type constants, 0 through 19, so it can serve as the count of distinct
	 * view types.
	 */
	public static final int TYPE_COUNT = 20;
	
	public String getSenderName();
	
	public boolean isSendSuccess();
	
	public long getId();
	
	public Bitmap getHeadPic(Context mContext);
	
	public long getBaseChatId();
	
	public Date getTime();

	public int getLayoutId();
	
	public int getType();
}
