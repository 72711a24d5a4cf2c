/*
 * Contract for one display state of a file message: how the progress bar is set up, two status
 * texts, and the click action given the current activity and conversation.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview.filestate;

import android.app.Activity;
import android.widget.ProgressBar;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;

public interface IFileState {
	public void setProgress(ProgressBar progressBar);
	public String getRecordStateString();
	public String getFileStateString();
	/**
	 * 
	 * @param activity 当前Activity
	 * @param bc 当前会话
	 */
	public void click(Activity activity,BaseChat bc);
}
