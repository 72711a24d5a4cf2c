/*
 * Holds a chat message with receiver ids as text, a receiver count, content, attached file records
 * and a raw byte array. The constructor resolves the sender to a Person by id and stores the other
 * values as given. Every field can then be read or replaced through getters and setters.
 */
package com.ixvitro.bossmailQNew.data;

import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.Person;

import java.util.ArrayList;
import java.util.List;

public class ChatMessage {
    private int msgType;
    private String recvIds="";
    private String content;
    /**
     * Set from PersonCache.getPersonById in the constructor; the int id itself isn't kept.
     */
    private Person sendPerson;
    /**
     * The constructor replaces this empty list with its argument, so it is null when null is
     * passed.
     */
    private List<FileTranslation> fileTrans=new ArrayList<FileTranslation>();
    /**
     * No constructor sets this; it stays null until setDatas.
     */
    private byte[] datas;
    /**
     * Stored as given and not derived from recvIds.
     */
    private int recvCount;
 
    //create
    public ChatMessage(int msgType,int sendPersonId,String recvIds,int recvCount,String content,List<FileTranslation> fileTrans){
        this.sendPerson= PersonCache.getPersonById(sendPersonId);
         this.msgType=msgType;
         this.recvIds=recvIds;
         this.content=content;
         this.fileTrans=fileTrans;
         this.recvCount=recvCount;
        }
	public int getMsgType() {
		return msgType;
	}
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}
	public String getRecvIds() {
		return recvIds;
	}
	public void setRecvIds(String recvIds) {
		this.recvIds = recvIds;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public Person getSendPerson() {
		return sendPerson;
	}
	public void setSendPerson(Person sendPerson) {
		this.sendPerson = sendPerson;
	}

	public List<FileTranslation> getFileTrans() {
		return fileTrans;
	}
	public void setFileTrans(List<FileTranslation> fileTrans) {
		this.fileTrans = fileTrans;
	}
	public int getRecvCount() {
		return recvCount;
	}
	public void setRecvCount(int recvCount) {
		this.recvCount = recvCount;
	}
	public byte[] getDatas() {
		return datas;
	}
	public void setDatas(byte[] datas) {
		this.datas = datas;
	}
}
