/*
 * Wraps a SinglePicMessage so its fields can be read, the message attached to a chat and stored.
 * isRead compares the message's update time with the current account's last server login.
 */
package com.ixvitro.bossmailQNew.model.singlepicmsg;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.SinglePicMessage;
import com.ixvitro.bossmailQNew.database.SinglePicMessageDB;

public class SinglePicMsg {

	private SinglePicMessage msg;

	public SinglePicMsg(SinglePicMessage msg) {
		this.msg = msg;
	}
	
	public long getSid(){
		return msg.sid;
	}
	
	public String getTitle() {
		return msg.title;
	}
	
	public String getSummary() {
		return msg.summary;
	}
	
	public String getUrl(){
		return msg.url;
	}
	
	public String getPicUrl() {
		return msg.picUrl;
	}
	
	public long getUpdateTime(){
		return msg.updateTime;
	}
	
	public long getTeamId(){
		return msg.teamId;
	}
	

	/**
	 * chatId is written into the entity before addItem, so the stored row carries it.
	 */
	public void saveToDb(long chatId, SinglePicMessageDB singlePicMessageDb) {
		msg.chatId = chatId;
		singlePicMessageDb.addItem(msg);
	}

	/**
	 * Only strictly earlier counts as read: updateTime 1000 with lastServerLoginTime 2000 is read,
	 * but equal values are not. GlobalData.currentAccount must be set.
	 */
	public boolean isRead() {
		return (msg.updateTime < GlobalData.currentAccount.lastServerLoginTime);
	}

	public void setChatId(long chatId) {
		msg.chatId = chatId;
	}

	@Override
	public String toString() {
		return "SinglePicMsg [msg=" + msg + "]";
	}
	
}
