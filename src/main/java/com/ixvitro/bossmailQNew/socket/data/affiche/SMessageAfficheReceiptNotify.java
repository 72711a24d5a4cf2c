/*
 * Decodes a receipt notice for an affiche entry. setSubData reads the entry id, the contact id and
 * the update time as three longs, storing each value as received.
 */
package com.ixvitro.bossmailQNew.socket.data.affiche;

import com.ixvitro.comm.thread.data.AbsRecvMessage;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class SMessageAfficheReceiptNotify extends AbsRecvMessage
{

	public long	afficheId;
	public long	contactId;
	public long	updatetime;

	@Override
	protected void setSubData(DataParser parser) throws ConvertDataException
	{
		this.afficheId = parser.parseLong();
		this.contactId = parser.parseLong();
		this.updatetime = parser.parseLong();//秒
	}

	@Override
	public String toString()
	{
		return "SMessageAfficheReceiptNotify [afficheId=" + afficheId + ", contactId=" + contactId + ", updatetime=" + updatetime + "]";
	}
}
