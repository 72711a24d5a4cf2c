/*
 * Builds the app server login request, command 30002. The constructor fills fixed protocol values
 * plus the current login name and MD5 password. setSubByte then writes the fields in a fixed
 * order, giving each string an explicit width. toString masks the password so the message can be
 * logged.
 */
package com.ixvitro.bossmailQNew.comm.app;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;
import com.ixvitro.comm.thread.qroute.ServiceMode;

import java.io.IOException;

public class SMessageAppLogin extends Message{
    
	public long mState;                     //登录状态 
	public String userName;             //用户名 
	public String pwd;                   //密码 
	public long mVersion;                 //应用程序版本 
    public short mMaxCmd;                 //最大命令定义 
    public short mSourcetype;            //终端类型  
    /**
     * Sent as empty strings unless assigned before serialization, with widths 65 and 35.
     */
    public String divice_token="";     //设备token  
    public String divice_id="";          //设备id  
    public long mLoginId;              //登录序列号 
    
    
    public SMessageAppLogin(){
    	
    	mCmd = 30002;
    	mSeqNum = 0;
    	mSessionID = 0;
    	
    	this.mState=2;
    	this.mVersion = 18;
    	// Matches AppServerCommConf.getMaxCmd.
    	this.mMaxCmd = 32021;
    	this.mSourcetype=4;

    	this.userName = ServiceMode.getInstance().getOtherServerLoginName();
    	this.pwd = GlobalData.currentAccount.getMD5Password();

    	
    	// Unix time in seconds, so two logins built within the same second share an id.
    	this.mLoginId = System.currentTimeMillis() / 1000;
	
    }
    
    
	@Override
	protected void setSubByte(SendMessageBuilder smb) throws IOException {
		// The receiver reads fields by position. Changing the order, a field type or a string
		// width changes the payload layout.
		smb.addNode(mState);
		smb.addNode(userName, 260);
		smb.addNode(pwd, 36);
		smb.addNode(mVersion);
		smb.addNode(mMaxCmd);
		smb.addNode(mSourcetype);
		smb.addNode(divice_token, 65);
		smb.addNode(divice_id, 35);
		smb.addNode(mLoginId);
	
		
	}
	
	

	@Override
	public String toString() {
		return "SMessageAppLogin [mState=" + mState + ", userName=" + userName
				+ ", pwd=******" + ", mVersion=" + mVersion + ", mMaxCmd="
				+ mMaxCmd + ", mSourcetype=" + mSourcetype + ", divice_token="
				+ divice_token + ", divice_id=" + divice_id + ", mLoginId="
				+ mLoginId + ", mlen=" + mlen
				+ ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum + ", mSessionID="
				+ mSessionID + "]";
	}
	
}
