/*
 * FeedAdvertise holds one advertisement entry with its type, priority, display text, image and
 * target URL; TYPE_FEED is the type value for the feed, and toString lists every field.
 */
package com.ixvitro.bossmailQNew.data.entity;

public class FeedAdvertise {

	public static final short TYPE_FEED = 0;// 朋友圈
	public short type;// 广告类型
	public long sid;// 广告id
	public short priority;// 优先级
	
	public long updateTime;// 时间信息
	public String hostName;// 广告名称
	public String headPicUrl;// '图像url地址',
	public String url;// '跳转地址',
	public String summary;// '广告简述',
	@Override
	public String toString() {
		return "FeedAdvertise [sid=" + sid + ", type=" + type + ", priority="
				+ priority + ", updateTime=" + updateTime + ", hostName="
				+ hostName + ", headPicUrl=" + headPicUrl + ", url=" + url
				+ ", summary=" + summary + "]";
	}
	
}
