/*
 * Popup actions for a tapped link: open it in a viewing app, copy it, or close the popup. Opening
 * uses content while copying uses srcContent, so the copied text can differ from the opened link.
 */
package com.ixvitro.bossmailQNew.custom.dialogact;

import android.content.Intent;
import android.net.Uri;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.PopwinDialogActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

public class UrlPopDialogActModel extends AbsPopwinDialogActModel {
	
	/**
	 * Index 0 opens, 1 copies and 2 cancels, matching handleClickListener.
	 */
	public static int[] urlMenu = {R.string.url_span_look,R.string.url_span_copy,R.string.cancel};
	
	public UrlPopDialogActModel(PopwinDialogActivity activity) {
		super(activity);
	}

	/**
	 * 处理按钮事件
	 */
	@Override
	public void handleClickListener(final int index){
		switch (index) {
		case 0:
			lookUrl(content);
			break;
		case 1:
			copyText(srcContent);
			break;
		case 2:
			activity.finish();
			break;
		}
	}
	
	/**
	 * 查看网址
	 * @param url
	 */
	private void lookUrl(String url){
		// Uri.parse does not check the string; if no app handles the resulting ACTION_VIEW intent,
		// the catch shows a short toast instead.
		Uri uri = Uri.parse(url); 
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			GlobalData.globalContext.startActivity(intent);
		} catch (Exception e) {
			AndroidUtil.showShortToast_All(GlobalData.globalContext, R.string.no_found_url_app);
		}
		
	}

	@Override
	public int[] getMenu() {
		return urlMenu;
	}

	@Override
	public int getTitle() {
		return R.string.url_span_title;
	}

}
