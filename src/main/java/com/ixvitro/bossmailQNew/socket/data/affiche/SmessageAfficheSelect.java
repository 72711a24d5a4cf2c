/*
 * Builds the outgoing affiche query, command 32007, with three update-time cut-offs. The
 * constructor converts only the first of them, and setSubByte writes all three as longs in order.
 */
package com.ixvitro.bossmailQNew.socket.data.affiche;

import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SmessageAfficheSelect extends Message
{
	private long	update_time1;//单聊
	private long	update_time2;//文件传输
	private long	update_time3;//群聊

	public SmessageAfficheSelect(long update_time1, long update_time2, long update_time3)
	{
		this.mCmd = 32007;

		// Only this value is divided by 1000, so 5000 is sent as 5. The other two are sent
		// unchanged, which means callers must pass them in the unit the server expects.
		this.update_time1 = update_time1 / 1000;
		this.update_time2 = update_time2;
		this.update_time3 = update_time3;
	}

	@Override
	protected void setSubByte(SendMessageBuilder buildser) throws IOException
	{
		buildser.addNode( update_time1);
		buildser.addNode( update_time2);
		buildser.addNode( update_time3);
	}

	@Override
	public String toString()
	{
		return "SmessageAfficheSelect [update_time1=" + update_time1 + ", update_time2=" + update_time2 + ", update_time3=" + update_time3 + "]";
	}
	
	
}
