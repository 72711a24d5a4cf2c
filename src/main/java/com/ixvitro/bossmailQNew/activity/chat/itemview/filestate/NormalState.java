/*
 * State for a file that is present on disk, shown with no progress bar and no label.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview.filestate;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;

import com.ixvitro.bossmailQNew.activity.chat.itemview.ChatFileItem;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.util.FileTypeUtil;

import java.io.File;

public class NormalState extends AbsFileState {

	public NormalState(ChatFileItem item, boolean isBQDataLinkFile) {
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
		String filePath = item.getFileTrans().filePath;
		File file = new File(filePath);
		// The file is checked again on click because it can be gone after the state was chosen. In
		// that case the item's state is reset instead of opening the file.
		if (file.exists()) {
			FileTypeUtil.openFile(file, activity, 0);
		} else {
			item.resetState();
		}
	}

}
