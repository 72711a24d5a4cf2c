/*
 * Builds the MServer login request, command 10. Field initialisers capture the current login name
 * and MD5 password when the object is created. The constructor sets type, source type and login
 * id. setSubByte writes each string with the width held in its companion length field, so setters
 * can change both a value and its width before the message is serialized.
 */
package com.ixvitro.bossmailQNew.comm.mserver;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;
import com.ixvitro.comm.thread.qroute.ServiceMode;

import java.io.IOException;

public class MserverLoginMessage extends Message {

	/**
	 * Read once at construction. A login name that changes afterwards is only picked up through
	 * setUsername or by building a new message.
	 */
	private String username = ServiceMode.getInstance()
			.getOtherServerLoginName();
	/**
	 * Width passed to addNode for username. Changing it shifts every field that follows in the
	 * payload.
	 */
	private int usernameLength = 260;
	private String passowrd = GlobalData.currentAccount.getMD5Password();
	private int passowrdLength = 36;
	/**
	 * Not assigned in the constructor, so it is sent as 0 unless setmVersion is called first.
	 */
	private short mVersion;
	private short mType;
	private short mSourcetype;
	/**
	 * Declared int, whereas SMessageAppLogin uses a long, so the int overload of addNode writes
	 * it.
	 */
	private int mLoginId;
	private String divice_token = "";          //设备token
	private int divice_tokenLength = 65;
	private String divice_id = "";             //设备 id
	/**
	 * Width for divice_id, which differs from the 35 used by SMessageAppLogin.
	 */
	private int divice_idLength = 33;
	
	


	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getUsernameLength() {
		return usernameLength;
	}

	public void setUsernameLength(int usernameLength) {
		this.usernameLength = usernameLength;
	}

	public String getPassowrd() {
		return passowrd;
	}

	public void setPassowrd(String passowrd) {
		this.passowrd = passowrd;
	}

	public int getPassowrdLength() {
		return passowrdLength;
	}

	public void setPassowrdLength(int passowrdLength) {
		this.passowrdLength = passowrdLength;
	}

	public short getmVersion() {
		return mVersion;
	}

	public void setmVersion(short mVersion) {
		this.mVersion = mVersion;
	}

	public short getmType() {
		return mType;
	}

	public void setmType(short mType) {
		this.mType = mType;
	}

	public short getmSourcetype() {
		return mSourcetype;
	}

	public void setmSourcetype(short mSourcetype) {
		this.mSourcetype = mSourcetype;
	}

	
	public int getmLoginId() {
		return mLoginId;
	}

	
	public void setmLoginId(int mLoginId) {
		this.mLoginId = mLoginId;
	}

	
	public String getDivice_token() {
		return divice_token;
	}

	
	public void setDivice_token(String divice_token) {
		this.divice_token = divice_token;
	}

	
	public int getDivice_tokenLength() {
		return divice_tokenLength;
	}

	
	public void setDivice_tokenLength(int divice_tokenLength) {
		this.divice_tokenLength = divice_tokenLength;
	}

	
	public String getDivice_id() {
		return divice_id;
	}

	
	public void setDivice_id(String divice_id) {
		this.divice_id = divice_id;
	}

	
	public int getDivice_idLength() {
		return divice_idLength;
	}

	
	public void setDivice_idLength(int divice_idLength) {
		this.divice_idLength = divice_idLength;
	}

	public MserverLoginMessage() {
		this.mCmd = 10;
		this.mType = 2;
		this.mSourcetype = 2;
		mLoginId=GlobalData.getMserverLoginTime();
	}

	@Override
	protected void setSubByte(SendMessageBuilder smb) throws IOException {
		
		// Fields are written in this exact order, and each string is sized by its length field, so
		// widths changed through setters take effect here.
		smb.addNode(username,usernameLength);
		smb.addNode(passowrd,passowrdLength);
		smb.addNode(mVersion);
		smb.addNode(mType);
		smb.addNode(mSourcetype);
		smb.addNode(mLoginId);
		smb.addNode(divice_token,divice_tokenLength);
		smb.addNode(divice_id,divice_idLength);
	}

}
