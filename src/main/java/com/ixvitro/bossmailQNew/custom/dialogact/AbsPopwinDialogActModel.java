/*
 * Base for popup-menu actions on a tapped piece of text in a PopwinDialogActivity. A subclass
 * supplies the title and menu-item string ids. handleClickListener receives the chosen item's
 * index, which in each subclass matches a position in its getMenu array. content and srcContent
 * are read inside the click handlers, so they must be set before a click arrives.
 */
package com.ixvitro.bossmailQNew.custom.dialogact;

import android.content.Context;
import android.text.ClipboardManager;

import com.ixvitro.bossmailQNew.activity.PopwinDialogActivity;

public abstract class AbsPopwinDialogActModel {
	
	/**
	 * dialog activity
	 */
	protected PopwinDialogActivity activity;

	/**
	 * 点开的字符串
	 */
	protected String content;
	/**
	 * 点开的文本字符串
	 */
	protected String srcContent;
	
	public AbsPopwinDialogActModel(PopwinDialogActivity activity){
		this.activity = activity;
	}
	
	public void setContent(String content){
		this.content = content;
	}
	
	public void setSrcContent(String srcContent){
		this.srcContent = srcContent;
	}
	
	/**
	 * 复制文本
	 * @param text 文本
	 */
	protected void copyText(String text){
	    // Uses the older android.text.ClipboardManager, whose setText places plain text on the
	    // system clipboard.
	    ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE); 
	    cmb.setText(text);
	}
	
	/**
	 * 处理按钮事件
	 */
	public abstract void handleClickListener(final int index);
	
	/**
	 * 获取popupwindow选项列表
	 */
	public abstract int[] getMenu();
	
	/**
	 * 获取popupwindow标题
	 */
	public abstract int getTitle();
	
}
