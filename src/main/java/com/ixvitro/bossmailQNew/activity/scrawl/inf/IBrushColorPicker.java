package com.ixvitro.bossmailQNew.activity.scrawl.inf;

/**
 * 接口类，笔刷颜色选择器
 *
 */
public interface IBrushColorPicker {
	/** 设置指定颜色 */
	public void setColorIndex(int colorIndex);
}
