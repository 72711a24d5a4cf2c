package com.ixvitro.bossmailQNew.activity.scrawl.inf;

/**
 * 接口类，选择画笔类型
 *
 */
public interface IScrawlBrush {
	/** 选择当前画笔类型 */
	public void curScrawBrush(int brushType);
}
