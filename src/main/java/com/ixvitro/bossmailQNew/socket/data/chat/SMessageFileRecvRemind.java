/*
 * Carries a file-receive reminder in both directions. The five-argument constructor fills the
 * fields for sending, splits the file size into high and low parts and shortens long names, and
 * setSubByte then writes them out. For receiving, the no-argument constructor is used together
 * with convertFromByte, which parses the header through the base class and then the body here,
 * rejoining the split values.
 */
package com.ixvitro.bossmailQNew.socket.data.chat;

import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.Message;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.data.tool.SendMessageBuilder;

import java.io.IOException;

public class SMessageFileRecvRemind extends Message
{
	public long			mFromId;
	public long			mtoId;
	public long			mFileId;
	private long			mFileSizeHigh;
	private long			mFileSizeLow;
	public long			mFileSize;
	private long			mSidHigh;
	private long			mSidLow;
	public long			mSid;
	public long			mSendTime;
	public short			mAck;
	public short			mRecvType;
	public String mFileName;

	/**
	 * Leaves every field at its default, for use before convertFromByte fills them from received
	 * data.
	 */
	public SMessageFileRecvRemind(){}
	
	public SMessageFileRecvRemind(long fromId, long toId, long mFileId, long fileSize, String fileName)
	{
		this.mCmd = 270;
		this.mFromId = fromId;
		this.mtoId = toId;
		this.mFileId = mFileId;
		this.mFileSize = fileSize;
		// A size below 2^32 gives a high part of 0: for a fileSize of 1000, high is 0 and low is
		// 1000.
		this.mFileSizeHigh = fileSize >> 32;
		this.mFileSizeLow = ((0X00000000FFFFFFFF) & fileSize);
		this.mSid = 0;
		this.mSidHigh = 0;
		this.mSidLow = 0;
		// Milliseconds divided by 1000 give whole seconds. convertFromByte multiplies the received
		// value back by 1000.
		this.mSendTime = System.currentTimeMillis() / 1000;
		this.mAck = (short) 0X0000;
		this.mRecvType = (short) 0X0002;
		this.mFileName = fileName;
		// Runs after mFileName is set, because it reads and may replace that field.
		this.checkFileNameLength();
	}
	/**
	 * <p>功能:检查文件名长度。当超过80的时候就设置截取
	 */
	public void checkFileNameLength()
	{
		// For a 90-character name with ".txt" at 86, lastindex is 80-(90-86)=76, and the result is
		// the first 76 characters plus ".txt", which is 80 characters. If there is no dot, doindex
		// is -1, lastindex goes negative and the name stays unchanged. The same happens when the
		// suffix alone leaves no room.
		if(mFileName.length()>80)
		{
			int doindex = mFileName.lastIndexOf(".");//如果携带后缀名，需要设置后缀名
			int lastindex = 80-(mFileName.length() - doindex);
			if(lastindex>0 && lastindex<doindex)
			{
				String newFileNameLeft = mFileName.substring(0, lastindex);
				String newFileNameRight = mFileName.substring(doindex, mFileName.length());
				this.mFileName = newFileNameLeft + newFileNameRight;
			}
		}
	}

	@Override
	protected void setSubByte(SendMessageBuilder buildser) throws IOException
	{
		buildser.addNode( mFromId);
		buildser.addNode( mtoId);
		buildser.addNode( mFileId);
		buildser.addNode( mFileSizeHigh);
		buildser.addNode( mFileSizeLow);
		buildser.addNode( mSidHigh);
		buildser.addNode( mSidLow);
		buildser.addNode( mSendTime);
		buildser.addNode( mAck);
		buildser.addNode( mRecvType);
		// The name goes into a field of size 256, the same size convertFromByte parses.
		buildser.addNode(mFileName, 256);
	}
	
	
	/**
	 * The base class's convertFromByte(DataParser) runs first on the shared parser, and this
	 * class's override then reads the body from where the base class stopped. Calling them in the
	 * other order would misread every field.
	 */
	public void convertFromByte(byte[] data) throws ConvertDataException
	{
		DataParser parser = new DataParser(data);
		super.convertFromByte(parser);
		this.convertFromByte(parser);
	}

	@Override
	public void convertFromByte(DataParser parser) throws ConvertDataException
	{
		this.mFromId = parser.parseLong();
		this.mtoId = parser.parseLong();
		this.mFileId = parser.parseLong();
		this.mFileSizeHigh = parser.parseLong();
		this.mFileSizeLow = parser.parseLong();
		// Rebuilds the size from the two parts: high 1 and low 5 give 4294967301.
		this.mFileSize = (mFileSizeHigh << 32) & 0XFFFFFFFF00000000L;
		this.mFileSize = this.mFileSize | (mFileSizeLow & 0X00000000FFFFFFFF);
		this.mSidHigh = parser.parseLong();
		this.mSidLow = parser.parseLong();
		this.mSid = (mSidHigh << 32) & 0XFFFFFFFF00000000L;
		this.mSid = this.mSid | (mSidLow & 0X00000000FFFFFFFF);
		// This reverses the division by 1000 done when sending, so 7 becomes 7000.
		this.mSendTime = parser.parseLong() * 1000;
		this.mAck = parser.parseShort();
		this.mRecvType = parser.parseShort();
		this.mFileName = parser.parseString(256);
		// Padding is trimmed at the first NUL, which leaves an empty name when the NUL comes first.
		int len = this.mFileName.indexOf("\0");
		if (len >= 0)
		{
			this.mFileName = this.mFileName.substring(0, len);
		}
		// Every parse hands the full toString text to ZzyUtil.printMessage.
		ZzyUtil.printMessage(this.toString()); 
	}

	@Override
	public String toString()
	{
		// Also includes the header fields inherited from Message, which is useful when matching
		// the body against the header.
		return "SMessageFileRecvRemind [mFromId=" + mFromId + ", mtoId=" + mtoId + ", mFileId=" + mFileId + ", mFileSizeHigh=" + mFileSizeHigh + ", mFileSizeLow=" + mFileSizeLow + ", mFileSize=" + mFileSize + ", mSidHigh=" + mSidHigh + ", mSidLow=" + mSidLow + ", mSid=" + mSid + ", mSendTime=" + mSendTime + ", mAck=" + mAck + ", mRecvType=" + mRecvType + ", mFileName=" + mFileName + ", mlen=" + mlen + ", mCmd=" + mCmd + ", mSeqNum=" + mSeqNum + ", mSecuritySeq=" + mSecuritySeq + ", mSessionID=" + mSessionID + "]";
	}

}
