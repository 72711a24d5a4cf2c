package com.ixvitro.bossmailQNew.activity.scrawl.inf;

/**
 * 接口类，画于不同类，方便调用
 *
 */
public interface IScrawlContent {
	/** 画线 */
	public void scrawlPath();
}
