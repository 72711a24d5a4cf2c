/*
 * Serializes a group-chat membership packet under command 21. getBytes writes the creator id and
 * the chat id, then the partner list, then the added-partner list. Each list is written as a count
 * followed by one integer for each non-blank comma-separated id.
 */
package com.ixvitro.bossmailQNew.data;

import com.ixvitro.bossmailQNew.util.StringUtil;
import com.ixvitro.comm.thread.data.SendPacket;
import com.ixvitro.comm.thread.data.tool.SendByteBulider;

import java.io.IOException;

public class AddToMultiChat extends SendPacket {
	private BaseMultiChatData baseMultiChatData;

	public AddToMultiChat(BaseMultiChatData baseMultiChatData) {
		this.baseMultiChatData = baseMultiChatData;
	}
	
	public BaseMultiChatData getBaseMultiChatData() {
		return baseMultiChatData;
	}

	public void setBaseMultiChatData(BaseMultiChatData baseMultiChatData) {
		this.baseMultiChatData = baseMultiChatData;
	}

	@Override
	public byte[] getBytes() throws IOException {
		// Set on every serialization, so the packet carries 21 whatever mCmd held before.
		mCmd=21;
		SendByteBulider bulider=new SendByteBulider();
		bulider.addNode(baseMultiChatData.getCreateId());
		bulider.addNode(baseMultiChatData.getChatId());
		String[] strs=baseMultiChatData.getPartner().split(",");
		// This count must equal the number of ids the loop below writes, and the loop skips blank
		// entries; for "5,,7" it writes 5 and 7.
		bulider.addNode(StringUtil.getNonBlankCount(strs));
		for (String s : strs) {
			if(s.trim().equals("")){
				continue;
			}
			// Non-blank entries must parse as an int as they stand, untrimmed, or
			// NumberFormatException escapes getBytes.
			bulider.addNode(Integer.valueOf(s));
		}
		// addPartner must be set; the three-argument BaseMultiChatData constructor leaves it null.
		String[] addStrs=baseMultiChatData.getAddPartner().split(",");
		bulider.addNode(StringUtil.getNonBlankCount(addStrs));
		for (String s : addStrs) {
			if(s.trim().equals("")){
				continue;
			}
			bulider.addNode(Integer.valueOf(s));
		}
		return bulider.getBytes();
	}
	

}
