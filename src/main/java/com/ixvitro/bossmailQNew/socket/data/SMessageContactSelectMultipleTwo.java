/*
 * Contact search request, command 206. It writes three text filters in fixed-width fields, then
 * match type, two type values, the paging values, and a counted block of short flags.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

/**
 * 查询通讯录联系人
 */
public class SMessageContactSelectMultipleTwo extends Message {

	private String mMailbox;
	private String mName;
	private String mDepartment;
	private long type;
	private long type2;
	private long match_type;
	private long numperpage;
	private long page;
	/**
	 * Number of flag nodes written after the paging fields; the count itself goes on the wire
	 * first.
	 */
	private long munm = 30;

	public SMessageContactSelectMultipleTwo(String mMailbox, String mName,
											String mDepartment, long match_type, long type,
											long type2, long numperpage, long page) {
		this.mMailbox = mMailbox;
		this.mName = mName;
		this.mDepartment = mDepartment;
		this.match_type = match_type;
		this.type = type;
		this.type2 = type2;
		this.numperpage = numperpage;
		this.page = page;
		mCmd = 206;
	}

	@Override
	protected void setSubByte(SendMessageBuilder builder) throws IOException {

		// A null or empty filter is still written, as an empty 260-wide field, so every later
		// field keeps its offset; the name and department filters below follow the same rule with
		// width 256.
		if (mMailbox != null && mMailbox.length() > 0) {
			builder.addNode(mMailbox, 260);
		} else {
			builder.addNode("", 260);
		}

		if (mName != null && mName.length() > 0) {
			builder.addNode(mName, 256);
		} else {
			builder.addNode("", 256);
		}

		if (mDepartment != null && mDepartment.length() > 0) {
			builder.addNode(mDepartment, 256);
		} else {
			builder.addNode("", 256);
		}

		builder.addNode(match_type);
		builder.addNode(type);
		builder.addNode(type2);
		builder.addNode(numperpage);
		builder.addNode(page);
		// Sends the count first, then that many shorts of 1 through addNodeWithoutLH; with munm at
		// 30 that is 30 nodes, and both depend on the same field, so they stay in step.
		builder.addNode(munm);
		for (int i = 0; i < munm; i++) {
			builder.addNodeWithoutLH((short) 1);
		}
	}

	@Override
	public String toString() {
		return "SMessageContactSelectMultipleTwo [mMailbox=" + mMailbox
				+ ", mName=" + mName + ", mDepartment=" + mDepartment
				+ ", match_type=" + match_type + ", type=" + type + ", type2="
				+ type2 + ", numperpage=" + numperpage + ", page=" + page
				+ ", munm=" + munm + "]";
	}
}
