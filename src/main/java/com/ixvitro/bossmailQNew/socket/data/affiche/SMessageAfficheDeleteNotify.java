/*
 * Decodes a notice that an affiche entry was deleted. setSubData reads its id and an update time,
 * both as longs, with no scaling.
 */
package com.ixvitro.bossmailQNew.socket.data.affiche;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageAfficheDeleteNotify extends AbsRecvMessage
{

	/**
	 * 消息ID
	 */
	public long	afficheId;

	/**
	 * 更新时间
	 */
	public long	updatetime;
	
	@Override
	protected void setSubData(DataParser parser) throws ConvertDataException
	{
		this.afficheId = parser.parseLong();
		this.updatetime = parser.parseLong();
	}
	@Override
	public String toString()
	{
		return "SMessageAfficheDeleteNotify [afficheId=" + afficheId + ", updatetime=" + updatetime + "]";
	}
	
	
}
