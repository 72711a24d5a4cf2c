package com.ixvitro.bossmailQNew.data;

import com.ixvitro.comm.thread.data.TransMessage;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Changes the personal settings (command 170): after the transId, the count of parameters, then
 * the parameters in the order of the 173 reply (-1 leaves a parameter unchanged). The reply is
 * 171.
 */
public class SendContactConfMessage extends TransMessage {

	private List<Integer> paramList = new ArrayList<Integer>();

	public SendContactConfMessage() {
		super();
		mCmd = CommandConstant.CMDG_CONTACT_CONF;
	}

	public void setParamList(List<Integer> paramList) {
		this.paramList = paramList;
	}

	@Override
	protected void setTransSubByte(SendMessageBuilder builder) throws IOException {
		builder.addNode(paramList.size());
		for (int param : paramList) {
			builder.addNode(param);
		}
	}
}
