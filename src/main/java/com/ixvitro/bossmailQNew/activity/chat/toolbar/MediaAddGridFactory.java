/*
 * Chooses the toolbar grid adapter's titles and type codes by chat type. Every table holds the
 * same four entries: image, photo, file and scrawl, with codes 1 to 4.
 */
package com.ixvitro.bossmailQNew.activity.chat.toolbar;

import com.ixvitro.bossmailQNew.activity.ChatActivity;

public class MediaAddGridFactory
{

	private static String[] TitleNames_bqdatalink =
	{ "图片", "拍照", "文件", "涂鸦" };
	private static Integer[] icons_bqdatalink =
	{ 1, 2, 3, 4 };

	private static String[] TitleNames_single =
	{ "图片", "拍照", "文件", "涂鸦" };
	private static Integer[] icons_single =
	{ 1, 2, 3, 4 };

	private static String[] TitleNames_muli =
	{ "图片", "拍照", "文件", "涂鸦" };
	private static Integer[] icons_muli =
	{ 1, 2, 3, 4 };

	/**
	 * 
	 * @param chatType
	 *            聊天类型
	 */
	public static MediaAddGridAdapter getAdapter(ChatActivity activity, int chatType)
	{
		// Type 6 uses the data-link tables, type 1 and any unlisted type use the single tables,
		// and types 2 and 5 use the multi tables.
		switch (chatType)
		{
			case 6:
				return new MediaAddGridAdapter(activity, TitleNames_bqdatalink, icons_bqdatalink);
			case 1:
				return new MediaAddGridAdapter(activity, TitleNames_single, icons_single);
			case 2:
			case 5:
				return new MediaAddGridAdapter(activity, TitleNames_muli, icons_muli);
			default:
				return new MediaAddGridAdapter(activity, TitleNames_single, icons_single);
		}
	}
}
