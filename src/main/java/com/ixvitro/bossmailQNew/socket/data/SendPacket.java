/*
 * Base for outgoing payloads. Subclasses supply getBytes, and getPacketMessages cuts that array
 * into PacketMessage chunks of at most 1400 bytes. Each chunk carries begin, more or end flags and
 * mCmd.
 */
package com.ixvitro.bossmailQNew.socket.data;

import com.ixvitro.bossmailQNew.callback.IMessageCallBack;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class SendPacket {
	
	public short mCmd;
	
	

	public short getmCmd() {
		return mCmd;
	}

	public void setmCmd(short mCmd) {
		this.mCmd = mCmd;
	}
	
	
	
	/**
	 * 回调函数
	 */
	protected IMessageCallBack mCallback;
	
	
	public IMessageCallBack getmCallback() {
	    return mCallback;
	}

	public void setmCallback(IMessageCallBack mCallback){
		this.mCallback = mCallback;
	}
	
	/**
	 * 获取该消息的二进制串
	 * 
	 * @return
	 * 
	 * @throws java.io.IOException
	 */
	public abstract byte[] getBytes() throws IOException ;

	
	
	public List<PacketMessage> getPacketMessages() throws IOException{
		List<PacketMessage> pMessages = new ArrayList<PacketMessage>();
		byte[] buffers = getBytes();
		
		int datasize =  buffers.length;
		
		PacketMessage pm;
		
		// A payload of 1400 bytes or fewer, including an empty one, goes out as a single packet
		// flagged BEGIN|END.
		if (datasize > 1400){
			
			/**
			 * 总长度
			 * 消息总字节长度 除以 消息最大长度 = 最少消息包数 + 余数(按等于0或者不等于0求)
			 */
			int div = datasize / 1400;
			int mod = datasize % 1400;
			// Example: 3000 bytes gives div 2, mod 200 and num 3, so the chunks are 1400, 1400 and
			// 200 bytes at offsets 0, 1400 and 2800. Because datasize exceeds 1400, num is at
			// least 2, so the first and last chunk are different ones.
			int num = div + (mod == 0 ? 0 : 1);
			
			
			for (int i = 0;i < num;i ++){
				int length = 1400;
				if (mod != 0 && i == (num - 1)){
					length = datasize % 1400;
				}
				byte[] b = new byte[length];
				System.arraycopy(buffers, i * 1400, b, 0, length);
				
				short mType = GlobalData.MESSAGEPACKET_TYPE_MORE;
				// The first chunk gets BEGIN|MORE, middle chunks get MORE and the last one gets
				// END.
				if (i == 0){ 
					mType = (short) (GlobalData.MESSAGEPACKET_TYPE_BEGIN | GlobalData.MESSAGEPACKET_TYPE_MORE);
				}
				else if ( i == (num - 1)){
					mType = GlobalData.MESSAGEPACKET_TYPE_END;
				}
				
				pm = new PacketMessage(b,mType,mCmd);
				pMessages.add(pm);
			}
			
		}else{
			short mType = (short) (GlobalData.MESSAGEPACKET_TYPE_BEGIN | GlobalData.MESSAGEPACKET_TYPE_END);
			ZzyUtil.printMessage("send...packetmessage...mtype:"+mType+" mCmd:"+mCmd);
			pm = new PacketMessage(buffers, mType,mCmd);
			pMessages.add(pm);
		}
		return pMessages;
	}
	
	
}
