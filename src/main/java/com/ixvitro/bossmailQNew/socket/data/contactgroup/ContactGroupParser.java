/*
 * Fills a caller-supplied ContactGroup from one received record. It always reads the id, a short
 * status and the update time, and reads the order id and name only when that status is zero.
 */
package com.ixvitro.bossmailQNew.socket.data.contactgroup;

import com.ixvitro.bossmailQNew.data.entity.ContactGroup;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IConvertRecvMsg;
import com.ixvitro.comm.thread.data.tool.DataParser;

public class ContactGroupParser implements IConvertRecvMsg {
	public short state;
	public ContactGroup cg;
	@Override
	public void convertByDp(DataParser dp) throws ConvertDataException {
		cg.id = dp.parseLong();
		state = dp.parseShort();
		cg.updatetime =dp.parseLong();
		// A nonzero status ends the record after the update time, so orderId and name keep
		// whatever values the group already held.
		if(state==0){
			cg.orderId = dp.parseLong();
			cg.name = dp.parseString();
		}
	}

}
