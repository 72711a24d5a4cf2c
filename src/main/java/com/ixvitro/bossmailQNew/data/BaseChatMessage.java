/*
 * Holds one chat message, built either as received or as sent. The long constructor fills fields
 * from given values. The short one stamps the current user as sender, counts recipients and
 * attaches one file record built from a local path. Type 7 is special: its sender id is forced to
 * 0 in the receive constructor, in setSendPersonId and in getSendPersonId. getRecordContent builds
 * the placeholder text for a file id by type, and hasAtMe checks the mention list against the
 * current person id.
 */
package com.ixvitro.bossmailQNew.data;

import com.ixvitro.bossmailQNew.activity.at.AtItem;
import com.ixvitro.bossmailQNew.data.entity.CallRecord;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.PositionInfo;
import com.ixvitro.bossmailQNew.data.entity.ReceiptRemind;
import com.ixvitro.bossmailQNew.manage.chat.ChatMessageManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BaseChatMessage {
    private int msgType;
    private String recvIds = "";
    private String content = "";
    private String syschatTheme = "";
    private long sendPersonId;
    /**
     * Starts empty so the send constructor can add to it; the receive constructor replaces it with
     * the list passed in.
     */
    private List<FileTranslation> fileTrans = new ArrayList<FileTranslation>();
    private CallRecord callRecord;
    private PositionInfo positionInfo;
    private ReceiptRemind receiptRemind;
    
    private int recvCount;
    private long mid;
    private long chatId;
    private long rev_sid;
    private long send_sid;
    private long sendTime;
    /**
     * Defaults to true, as isRead does; autoReply defaults to false.
     */
    private boolean sendflag = true;
    private boolean autoReply = false;
    private long createId;
    private boolean isTipText;
    private boolean isRead=true;
    private boolean isPCSend;
    private boolean isOffline;
    /**
     * setAtItems ignores null, so this stays non-null for hasAtMe to iterate.
     */
    private List<AtItem> atItems=new ArrayList<AtItem>();

    //create receive
    public BaseChatMessage(int msgType,int sendPersonId,String recvIds,int recvCount,String content,List<FileTranslation> fileTrans,
    		long sendTime,boolean antoReply,int createId,int chatId,String syschatTheme,long rev_sid,long send_sid){
    	// Type 7 messages store no sender: the id becomes 0 whatever was passed. The int ids given
    	// here widen into long fields.
    	if(msgType==7){
    		this.sendPersonId=0;
    	}else{
    		this.sendPersonId=sendPersonId;
    	}
    	
         this.msgType=msgType;
         this.recvIds=recvIds;
         this.content=content;
         this.fileTrans=fileTrans;
         this.recvCount=recvCount;
         this.sendTime=sendTime;
         this.autoReply=antoReply;
         this.createId=createId;
         this.chatId=chatId;
         this.syschatTheme=syschatTheme;
         this.rev_sid=rev_sid;
         this.send_sid=send_sid;
        }
     
    public long getCreateId() {
		return createId;
	}

	public void setCreateId(long createId) {
		this.createId = createId;
	}
 
	public CallRecord getCallRecord() {
		return callRecord;
	}

	public void setCallRecord(CallRecord callRecord) {
		this.callRecord = callRecord;
	}
	
	//create send
    public BaseChatMessage(int msgType,String recvIds,String content,String oldName,String filePath,int fileType) throws IOException{
        this.msgType=msgType;
        this.recvIds=recvIds;
        this.content=content;
        // Reads the logged-in person from GlobalData, which must be set before a send message is
        // built.
        this.sendPersonId=GlobalData.currentAccount.person.personId;
        // Counts comma-separated parts, blanks included: "3,4" gives 2, "3,4," also gives 2
        // because split drops trailing empties, and "" gives 1.
        this.recvCount=recvIds.split(",").length;
        this.rev_sid=0;
        this.send_sid=0;
        // Local clock shifted by ChatMessageManager.timeInterver, an offset held outside this
        // class.
        this.sendTime=System.currentTimeMillis()+ChatMessageManager.timeInterver;
        // A null or empty path adds no file record, and fileTrans stays empty.
        if(filePath!=null&&filePath.length()>0){
           FileTranslation f=new FileTranslation();
           f.chatId=0;
           f.filePath=filePath;
           File fi=new File(filePath);
           f.name=oldName;
           // oldName must contain an underscore followed by a number: "x_123_y" gives 123.
           // Otherwise an index or number-format exception escapes the constructor.
           f.fileid=Long.valueOf(f.name.split("_")[1]);
           fi.length();
           // Read from disk; File.length gives 0 for a missing file.
           f.size=fi.length();
           // Stored as text, so fileType 4 becomes "4".
           f.type=fileType+"";
           this.fileTrans.add(f);
        }
    }
    
	/**
	 * Types 1, 2, 4, 6 and 10 each get their own tag. Any other type falls through to the type 1
	 * tag, so getRecordContent(9, 3) returns "[\INSPICID:9]".
	 */
	public static String getRecordContent(long fileId,int fileType) {
		switch (fileType) {
		case 1:
			return "[\\INSPICID:"+fileId+"]";
		case 2:
			return "[\\INSAUDIOID:"+fileId+"]";
		case 4:
			return "[\\INSFILEID:"+fileId+"]";
		case 6:
			return "[\\INSVOIPID:"+fileId+"]";
		case 10:
			return "[\\INSVOIPVIDEOID:"+fileId+"]";

		default:
			break;
		}
		return "[\\INSPICID:"+fileId+"]";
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
	public String getSyschatTheme() {
		return syschatTheme;
	}
	public void setSyschatTheme(String syschatTheme) {
		this.syschatTheme = syschatTheme;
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
	public long getMid() {
		return mid;
	}
	public void setMid(long mid) {
		this.mid = mid;
	}
	public long getRevSid() {
		return rev_sid;
	}
	public void setRevSid(long rev_sid) {
		this.rev_sid = rev_sid;
	}
	public long getSendSid() {
		return send_sid;
	}
	public void setSendSid(long send_sid) {
		this.send_sid = send_sid;
	}
	public long getSendTime() {
		return sendTime;
	}
	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}
	
	public long getSendPersonId() {
		// Checks the current type, so it returns 0 even if the id was stored before setMsgType
		// changed the type to 7.
		if(msgType==7){
			return 0;
		}
		return sendPersonId;
	}
	public void setSendPersonId(long sendPersonId) {
		// Same type-7 rule as the receive constructor, applied with the type held when this is
		// called.
		if(msgType==7){
    		this.sendPersonId=0;
    	}else{
    		this.sendPersonId=sendPersonId;
    	}
	}
	public boolean isSendflag() {
		return sendflag;
	}
	public void setSendflag(boolean sendflag) {
		this.sendflag = sendflag;
	}
	public boolean isAntoReply() {
		return autoReply;
	}
	public void setAntoReply(boolean antoReply) {
		this.autoReply = antoReply;
	}
	

	public void setTipText(boolean isTipText) {
		this.isTipText = isTipText;
	}
	public boolean isTipText() {
		return isTipText;
	}
	public boolean isRead() {
		return isRead;
	}
	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}
    
	public boolean isPCSend() {
		return isPCSend;
	}
	public void setPCSend(boolean isPCSend) {
		this.isPCSend = isPCSend;
	}
	public boolean isOffline() {
		return isOffline;
	}

	public void setOffline(boolean isOffline) {
		this.isOffline = isOffline;
	}

	/**
	 * Lists every field except atItems.
	 */
	@Override
	public String toString() {
		return "BaseChatMessage [msgType=" + msgType + ", recvIds=" + recvIds
				+ ", content=" + content + ", syschatTheme=" + syschatTheme
				+ ", sendPersonId=" + sendPersonId + ", fileTrans=" + fileTrans
				+ ", callRecord=" + callRecord + ", positionInfo="
				+ positionInfo + ", receiptRemind=" + receiptRemind
				+ ", recvCount=" + recvCount + ", mid=" + mid + ", rev_sid="
				+ rev_sid + ", send_sid=" + send_sid + ", sendTime="
				+ sendTime + ", sendflag=" + sendflag + ", autoReply="
				+ autoReply + ", createId=" + createId + ", isTipText="
				+ isTipText + ", isRead=" + isRead + ", isPCSend=" + isPCSend
				+ ", isOffline=" + isOffline + ", chatId=" + chatId + "]";
	}

	public long getChatId() {
		return chatId;
	}

	public void setChatId(long chatId) {
		this.chatId = chatId;
	}
	public void setAtItems(List<AtItem> atItems) {
		// Null keeps the current list.
		if(atItems!=null){
			this.atItems = atItems;
		}
	}
	public List<AtItem> getAtItems() {
		return atItems;
	}

	public boolean hasAtMe() {
		// True when any item is marked for the current user and the sender isn't that user, so
		// mentioning oneself never counts. It compares the raw sendPersonId field, not
		// getSendPersonId.
		for (AtItem aI : atItems) {
			if(aI.isAtMe()){
				if(this.sendPersonId!=GlobalData.currentPersonId){
					return true;
				}
			}
		}
		return false;
	}

	public PositionInfo getPositionInfo() {
		return positionInfo;
	}

	public void setPositionInfo(PositionInfo positionInfo) {
		this.positionInfo = positionInfo;
	}

	public ReceiptRemind getReceiptRemind() {
		return receiptRemind;
	}

	public void setReceiptRemind(ReceiptRemind receiptRemind) {
		this.receiptRemind = receiptRemind;
	}
	
}
