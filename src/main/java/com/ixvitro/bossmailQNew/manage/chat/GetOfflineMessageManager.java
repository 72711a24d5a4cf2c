/*
 * Requests and dispatches offline messages. sendRequest queues a CMDG_TEXT_OFFLINE command on the
 * "QServer" send list. execute reads the packet header, an embedded command number and a send
 * time, then passes the same parser to the manager for that command with the offline flag set. The
 * dp and smp fields are replaced on every execute call.
 */
package com.ixvitro.bossmailQNew.manage.chat;

import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.socket.data.SMessageCmd;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;

public class GetOfflineMessageManager {
	
	private SMessagePacket smp;
	
	private DataParser dp;
	
	public GetOfflineMessageManager() {
		
	}
	
	public void sendRequest() throws IOException {
		SMessageCmd cmd = new SMessageCmd(CommandConstant.CMDG_TEXT_OFFLINE);
		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(cmd);
	}
	
	public void execute(byte[] data) throws ConvertDataException {
		dp = new DataParser(data);
		smp = new SMessagePacket();
		smp.fromBytes(dp);
		
		// 离线消息命令号
		long msgCmdId = dp.parseLong();
		// 离线消息发送时间
		long msgTime = dp.parseLong() * 1000;
		
		// 命令号 74、17 不处理
		if (msgCmdId != 74 && msgCmdId != 17) {
			// Commands 74 and 17, and any number not listed below, are read and then ignored. The
			// wire time is multiplied by 1000 before dispatch, so 1234 becomes 1234000.
			if (msgCmdId == 21) {	
	
				// 多人聊天添加消息
				MultiChatAddManager multiChatAddManager = new MultiChatAddManager();
				multiChatAddManager.executeLogic(dp, true, 0, msgTime, false);
				
			} else if (msgCmdId == 23) {
				// 多人聊天删除联系人
				MultiChatQuitManager multiChatDelManager = new MultiChatQuitManager();
				// This call receives the parser and the offline flag only, with no send time.
				multiChatDelManager.execute(dp, true);
			} else if (msgCmdId == 41) {
		
				// 单发文件
				OffLineFileManager offLineFileManager = new OffLineFileManager();
				offLineFileManager.executeLogic(dp, true, 0, msgTime, false, false);
				
			} else if (msgCmdId == 224) {
				
				// 单发文件
				OffLineFileManager offLineFileManager = new OffLineFileManager();
				// Same as command 41, except that the final flag is true.
				offLineFileManager.executeLogic(dp, true, 0, msgTime, false, true);
				
			} else if (msgCmdId == 43) {
				
				// 多发文件
				MultiOffLineFileManager offlineFileManager =  new MultiOffLineFileManager();
				offlineFileManager.executeLogic(dp, true, 0, msgTime, false);
				
			} else if (msgCmdId == 245) {
				System.out.println("接收到离线的地理位置消息");
				LocationMsgManager manager = new LocationMsgManager();
				// The send time goes in a different argument position here, after two zeros.
				manager.executeLogic(dp, true, 0, 0, msgTime, false);
			}
		}
	}

}
