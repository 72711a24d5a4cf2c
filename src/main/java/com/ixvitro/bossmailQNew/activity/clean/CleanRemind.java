/*
 * Starts, on construction, a background thread that every two minutes decides whether to show the
 * cache-cleaning reminder. A round is skipped if a reminder was shown within the last day, if
 * screen lock or safe login is active or no account is set, or if no cache category is over the
 * limit. Otherwise, when the app is on top, reminders are enabled and no small dialog is open, it
 * opens SmallDialogActivity with dialogType 3 and records the time.
 */
package com.ixvitro.bossmailQNew.activity.clean;

import android.content.Context;
import android.content.Intent;

import com.ixvitro.bossmailQNew.activity.SmallDialogActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.util.DataUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

public class CleanRemind
{
	private Context context;
	public CleanRemind(Context context)
	{
		this.context = context;
		new remindThread().start();
	}
	
	/**
	 * Image, audio and video folders are checked one by one, and the five other/ folders as one
	 * sum, each in whole MB (1048576 bytes) against cleanRemindSize; with a limit of 100, a 150 MB
	 * image folder alone is enough.
	 */
	private boolean isFileSizeOverflow()
	{
		//各类缓存文件大小（MB）是否超过设定值
		boolean image = (int)DataUtil.getFileSize("image")/1048576 > SystemSetting.getInstance().cleanRemindSize;
		boolean audio = (int)DataUtil.getFileSize("audio")/1048576 > SystemSetting.getInstance().cleanRemindSize;
		boolean video = (int)DataUtil.getFileSize("video")/1048576 > SystemSetting.getInstance().cleanRemindSize;
		boolean other = (int)(DataUtil.getFileSize("other/doc") + DataUtil.getFileSize("other/image") + DataUtil.getFileSize("other/music")
								+ DataUtil.getFileSize("other/video") + DataUtil.getFileSize("other/other")) / 1048576 > SystemSetting.getInstance().cleanRemindSize;
		return image || audio || video || other;
	}
	
	private class remindThread extends Thread
	{
		@Override
		public void run()
		{
			while(true)
			{
				try {
					// 120000 ms is two minutes; an interrupt is only printed, and the loop goes
					// on.
					Thread.sleep(120000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				//一天内已提醒过则不弹
				if(SystemSetting.getInstance().loginTime != 0 && System.currentTimeMillis() - 60 * 60 * 24 * 1000 <= SystemSetting.getInstance().loginTime)
					continue;
				
				//屏幕锁定状态或安全登录状态不弹窗
				if(GlobalData.isScreenLockActive || GlobalData.isSafeLoginActive || GlobalData.currentAccount == null)
					continue;
				//特定文件的大小超过设定值
				if(!isFileSizeOverflow())
					continue;
				//邮件在前台
				if(ZzyUtil.isClientRunTop(context) &&  SystemSetting.getInstance().isCleanRemind && !GlobalData.isSmallDialogActive){
					Intent intent = new Intent();
					intent.setClass(context, SmallDialogActivity.class);
					intent.putExtra("dialogType", 3);
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the stored context is
					// not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					SystemSetting.getInstance().saveLoginTime(context, System.currentTimeMillis());
				}
			}
		}
	}
}
