/*
 * Stores the background setting for one chat target. Here type tells which of the id fields (gid,
 * createId, chatId) applies, and chatBg defaults to an empty string.
 */
package com.ixvitro.bossmailQNew.data.entity;

import java.io.Serializable;

/**
 * 群背景、联系人、对外、运营质检背景
 */
public class ChatBgData implements Serializable {
	private static final long serialVersionUID = 3916447138895812022L;

	public long id;

	public long gid = 0;

	public long createId = 0;

	public long chatId = 0;

	/**
	 * 群背景：1,联系人背景:2,对外窗口:3,运营质检:4
	 */
	public short type;

	public String chatBg = "";

	@Override
	public String toString() {
		return "ChatBgData [id=" + id + ", gid=" + gid + ", createId="
				+ createId + ", chatId=" + chatId + ", type=" + type
				+ ", chatBg=" + chatBg + "]";
	}

}
