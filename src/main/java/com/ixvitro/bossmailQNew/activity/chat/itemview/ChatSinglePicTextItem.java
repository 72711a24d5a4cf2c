/*
 * Chat item for a single-article message whose title, summary and picture come from the message's
 * spm; tapping it opens BqPublicWebActivity with the article URL and title. It is never treated as
 * sent by the current account and always uses one layout and one type.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview;

import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.BqPublicWebActivity;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.util.DateUtil;

public class ChatSinglePicTextItem extends AbsChatItem{

	public static final int PIC_TEXT_MESSAGE_MARGIN = 40;

	public ChatSinglePicTextItem(SingleChat chatMessage) {
		super(chatMessage,false);
	}
	
	/**
	 * If spm is null the views are left untouched; otherwise the picture is fetched by ImageLoader
	 * from spm's picture URL.
	 */
	public void setContent(Context cxt,TextView title,ImageView pic,TextView summary){
		if(chatMessage.spm!=null){
			title.setText(chatMessage.spm.getTitle());
			summary.setText(chatMessage.spm.getSummary());
			ImageLoader.getInstance().displayImage(chatMessage.spm.getPicUrl(), pic);
		}
	}
	
	public void goShowArticle(Context cxt){
		// Does nothing without spm or a URL, which also guards the spm title read in the overload
		// below.
		if(chatMessage.spm==null || chatMessage.spm.getUrl()==null)
			return;
		goShowArticle(cxt,chatMessage.spm.getUrl());
	}
	
	protected void goShowArticle(Context cxt,String url) {
		Intent intent = new Intent(cxt, BqPublicWebActivity.class);
		intent.putExtra("article_url", url);
		intent.putExtra("article_title", chatMessage.spm.getTitle());
		cxt.startActivity(intent);
	}
	
	private String getTime(Context cxt, long time) {
		return DateUtil.getChineseDateStr(time);
	}


	@Override
	public int getLayoutId() {
		return R.layout.chat_single_pic_msg;
	}

	@Override
	public boolean isSend() {
		return false;
	}

	@Override
	public int getType() {
		return IChatItem.TYPE_SINGLE_PIC_MSG;
	}
	
}
