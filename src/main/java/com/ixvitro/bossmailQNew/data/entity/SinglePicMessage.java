/*
 * Holds one single-picture headline item, decoded from a DataParser by convertByDp: sid,
 * timestamp, team, title, summary, image URL and link. The read order is fixed: time, sid and team
 * id as longs, then title, summary, picture URL and link as length-prefixed strings. convertByDp
 * never reads chatId, so decoding leaves it at 0. getTestString gives a compact line for test
 * output.
 */
package com.ixvitro.bossmailQNew.data.entity;

import com.ixvitro.bossmailQNew.test.ITestOutput;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.Serializable;

/**
 * 单图消息实体
 * 
 * 
 */
public class SinglePicMessage implements Serializable, ITestOutput {
	private static final long serialVersionUID = 1L;

	/**
	 * sid
	 */
	public long sid;

	/**
	 * 时间
	 */
	public long updateTime;

	/**
	 * 聊天id
	 */
	public long chatId;

	/**
	 * 团队id
	 */
	public long teamId;

	/**
	 * 标题
	 */
	public String title = "";

	/**
	 * 图片url
	 */
	public String picUrl;

	/**
	 * 摘要
	 */
	public String summary = "";

	/**
	 * 链接地址
	 */
	public String url;

	/**
	 * dp转换
	 * 
	 * @param parser
	 * @throws ConvertDataException
	 */
	public void convertByDp(DataParser parser) throws ConvertDataException {
		// 时间戳
		updateTime = parser.parseLong();
		// The value read is multiplied by 1000, so 1500 is stored as 1500000.
		updateTime *= 1000;

		// sid
		sid = parser.parseLong();

		// 发送团队
		teamId = parser.parseLong();

		// 标题
		title = parser.parseString((int) parser.parseLong());

		// 摘要
		summary = parser.parseString((int) parser.parseLong());

		// 图片url
		picUrl = parser.parseString((int) parser.parseLong());

		// 链接地址
		url = parser.parseString((int) parser.parseLong());
	}

	@Override
	public String toString() {
		return "SinglePicMessage [sid=" + sid + ", updateTime=" + updateTime + ", chatId=" + chatId + ", teamId=" + teamId + ", title=" + title + ", picUrl=" + picUrl + ", summary=" + summary + ", url="
				+ url + "]";
	}

	@Override
	public String getTestString() {
		// Leaves out chatId and teamId, which toString includes.
		return "sid="+sid+", updateTime="+updateTime+", title="+title+", picUrl="+picUrl+", summary="+summary+", url="+url;
	}

}
