/*
 * Base for client requests. getByte creates a SendMessageBuilder and writes the command, the
 * possibly masked sequence number and the session id, unless a subclass turns the header off. It
 * then lets setSubByte append the body. convertFromByte fills the fields back from incoming bytes.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.bossmailQNew.callback.IMessageCallBack;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.DataParser;
import com.ixvitro.bossmailQNew.util.SendMessageBuilder;

import java.io.IOException;

/**
 * 构建消息基类
 *
 */
public abstract class Message {

	/**
	 * 请求消息类型
	 */
	protected short mCmd;

	/**
	 * 消息序号
	 */
	protected long mSeqNum;

	/**
	 * 请求消息长度
	 */
	protected short mlen;

	/**
	 * 会话ID
	 */
	protected long mSessionID;

	/**
	 * 回调函数
	 */
	private IMessageCallBack mCallback;

	/**
	 * Leaves mSessionID at 0. Only the no-arg constructor copies GlobalData.mSessionID, and that
	 * one leaves the callback null.
	 */
	public Message(IMessageCallBack mCallBack) {
		mCallback = mCallBack;
	}

	public Message() {
		mSessionID = GlobalData.mSessionID;
	}

	protected short getMlen() {
		return mlen;
	}

	protected void setMlen(short mlen) {
		this.mlen = mlen;
	}

	public short getmCmd() {
		return mCmd;
	}

	protected void setmCmd(short mCmd) {
		this.mCmd = mCmd;
	}

	public long getmSeqNum() {
		return mSeqNum;
	}

	protected void setmSeqNum(long mSeqNum) {
		this.mSeqNum = mSeqNum;
	}

	protected long getmSessionID() {
		return mSessionID;
	}

	protected void setmSessionID(long mSessionID) {
		this.mSessionID = mSessionID;
	}

	public IMessageCallBack getmCallback() {
		return mCallback;
	}

	public void setmCallback(IMessageCallBack mCallBack) {
		mCallback = mCallBack;
	}

	/**
	 * 是否写入消息头（命令字、序号、会话ID）
	 * 
	 * @return
	 */
	protected boolean isAddSuperNode() {
		return true;
	}

	/**
	 * 获取发送消息的二进制byte数组
	 * 
	 * @return
	 * @throws java.io.IOException
	 */
	public byte[] getByte() throws IOException {

		SendMessageBuilder sb = new SendMessageBuilder();

		if (isAddSuperNode()) {
			// mCmd
			sb.addNode(mCmd);

			// mSeqNum
			if (mSeqNum == 0 && mCmd != 7) {
				sb.addNode(mSeqNum);
			} else {
				// A zero sequence is written raw unless the command is 7. Every other case is
				// XORed with GlobalData.mSecurityCode parsed as a decimal long, which throws
				// NumberFormatException if it is not one. For example, sequence 5 with code 3 goes
				// out as 6.
				sb.addNode(mSeqNum ^ Long.parseLong(GlobalData.mSecurityCode));
			}

			// mSessionID
			sb.addNode(mSessionID);
		}

		// 设置子类数据
		setSubByte(sb);

		return sb.getBytes();
	}

	/**
	 * 获取子类二级制子类属性
	 * @throws java.io.IOException 
	 */
	protected abstract void setSubByte(SendMessageBuilder sb) throws IOException;

	/**
	 * 通过字节流初始化该消息的数据
	 * 
	 * @param dp
	 *            二进制字节流解析器
	 */
	protected void convertFromByte(DataParser dp) {
		// Reading expects a length before the command, which getByte does not write. The sequence
		// is kept as received, without undoing the XOR applied when sending.
		mlen = dp.parseShort();
		mCmd = dp.parseShort();
		mSeqNum = dp.parseLong();
		mSessionID = dp.parseLong();
	}

	@Override
	public String toString() {
		return "Message [mlen=" + mlen + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum + ", mSessionID=" + mSessionID + "]";
	}

}
