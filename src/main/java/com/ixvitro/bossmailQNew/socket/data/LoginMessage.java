/*
 * Builds the login request body. The constructor fixes the command, the protocol constants and the
 * width given to each string. It also hashes the password and reads the multi-device setting and
 * the login id from global state. setSubByte then writes the fields after the common header that
 * Message.getByte emits. The implicit super() runs the no-arg Message constructor, so the session
 * id is captured at construction. mSeqNum stays 0 and the command is 3, so getByte writes a raw
 * zero sequence without parsing GlobalData.mSecurityCode.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.ServersInfo;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.util.MD5;
import com.ixvitro.bossmailQNew.util.SendMessageBuilder;

import java.io.IOException;

public class LoginMessage extends Message {
	/**
	 * 用户名
	 */
	private String username;
	/**
	 * 用户名包占用长度
	 */
	private int usernameLength;
	/**
	 * 用户密码
	 */
	private String passowrd;
	/**
	 * 密码包占用长度
	 */
	private int passowrdLength;
	/**
	 * 用户状态
	 */
	private long mState = 2;
	private long versionId;
	private short mMaxCmd;
	/**
	 * 登录类型
	 */
	private short mSourcetype;
	/**
	 * 城市id
	 */
	private long mCityid;
	/**
	 * 唯一码
	 */
	private String divice_token;
	/**
	 * 唯一码包占用长度
	 */
	private int divice_tokenLength;
	/**
	 * 设备的imei号
	 */
	private String divice_id;
	/**
	 * imei长度
	 */
	private int divice_idLength;
	/**
	 * 是否允许电脑和手机同时在线
	 */
	private short mul_online;
	/**
	 * 登陆ID
	 */
	private int mLoginId;

	public long getmState() {
		return mState;
	}

	public void setmState(long mState) {
		this.mState = mState;
	}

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

	/**
	 * Stores the value as given; only the constructor applies MD5, so a value set here is written
	 * unhashed.
	 */
	public void setPassowrd(String passowrd) {
		this.passowrd = passowrd;
	}

	public int getPassowrdLength() {
		return passowrdLength;
	}

	public void setPassowrdLength(int passowrdLength) {
		this.passowrdLength = passowrdLength;
	}

	public long getVersionId() {
		return versionId;
	}

	public void setVersionId(long versionId) {
		this.versionId = versionId;
	}

	public short getmMaxCmd() {
		return mMaxCmd;
	}

	public void setmMaxCmd(short mMaxCmd) {
		this.mMaxCmd = mMaxCmd;
	}

	public short getmSourcetype() {
		return mSourcetype;
	}

	public void setmSourcetype(short mSourcetype) {
		this.mSourcetype = mSourcetype;
	}

	public long getmCityid() {
		return mCityid;
	}

	public void setmCityid(long mCityid) {
		this.mCityid = mCityid;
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

	public short getMul_online() {
		return mul_online;
	}

	public void setMul_online(short mul_online) {
		this.mul_online = mul_online;
	}

	
	public LoginMessage(String username, String password, String divice_token, String divice_id) {
		this.username = username;
		// Each string's companion length is the width passed with it to addNode: 260 for the name,
		// 36 for the MD5 digest, 65 for the token and 33 for the device id.
		this.usernameLength = 260;
		this.passowrd = MD5.md5(password);
		this.passowrdLength = 36;
		this.versionId = 10;
		this.mMaxCmd = 219;
		this.mSourcetype = 4;
		this.divice_token = divice_token;
		this.divice_tokenLength = 65;
		this.divice_id = divice_id;
		this.divice_idLength = 33;
		// Read once at construction: 1 when PC and mobile may be online together, else 0. A later
		// setting change needs a new LoginMessage or setMul_online.
		this.mul_online = SystemSetting.getInstance().isAllowPcAndMobile ? (short) 1 : 0;
		this.mCmd = 3;
		// Captured here rather than at send time, and written as the last body field.
		mLoginId = GlobalData.getLoginTime();
	}

	@Override
	protected void setSubByte(SendMessageBuilder sb) throws IOException {
		sb.addNode(mState);
		sb.addNode(username, usernameLength);
		sb.addNode(passowrd, passowrdLength);
		sb.addNode(versionId);
		sb.addNode(mMaxCmd);
		sb.addNode(mSourcetype);
		sb.addNode(ServersInfo.cityCode);
		sb.addNode(divice_token, divice_tokenLength);
		sb.addNode(divice_id, divice_idLength);
		sb.addNode(mul_online);
		sb.addNode(mLoginId);
	}
}
