/*
 * Applies one contact's presence change: after the SMessage header, it reads a person id and a
 * state and passes them to PersonCache.
 */
package com.ixvitro.bossmailQNew.manage;

import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessage;
import com.ixvitro.comm.thread.data.tool.DataParser;

/**
 * 
 * 单人状态数据请求
 * 
 */
public class ContactStateSingleManager {
	private DataParser dp;
	private SMessage smessage;
	private long personId;
	private String state;

	public void execute(byte data[]) throws ConvertDataException {
		dp = new DataParser(data);
		smessage = new SMessage();
		smessage.fromBytes(dp);
		personId = dp.parseLong();
		state = dp.parseState();
		PersonCache.updatePersonStateById(personId, state);
	}

}
