/*
 * State for a sent file with no transfer rate in the manager. It hides the bar and shows no label.
 * A click opens the local file, or shows a not-exist toast when the file is missing.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview.filestate;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatFileItem;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.util.AndroidUtil;
import com.ixvitro.bossmailQNew.util.FileTypeUtil;

import java.io.File;

public class SendUndownloadState extends UndownloadState {

	public SendUndownloadState(ChatFileItem item, boolean isBQDataLinkFile) {
		super(item, isBQDataLinkFile);
	}

	@Override
	public void setProgress(ProgressBar progressBar) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public String getFileStateString() {
		return "";
	}

	@Override
	public void click(Activity activity, BaseChat bc) {
		File file = new File(item.getFileTrans().filePath);
		if (file.exists()) {
			FileTypeUtil.openFile(file, activity, 0);
		} else {
			AndroidUtil.showShortToast(activity, R.string.chat_file_not_exist);
		}
	}

}
