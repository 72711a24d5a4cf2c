package com.ixvitro.bossmailQNew.activity.scrawl.inf;

/**
 * 接口类，隐藏笔刷颜色设置框
 *
 */
public interface IPopupDismiss {
	/** 是否隐藏popupwindow */
	public void brushColorPickerPopDismiss(boolean isShowing);
}
