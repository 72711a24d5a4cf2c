/*
 * Asks for the sessions this account currently has logged in and records what the server returns.
 * execute stores the parsed packets in list. It remembers the session id of a source type 0 or 1
 * session in GlobalData.otherSessionId, the target of ForceLoginManager.request. It tells the
 * registered handler whether more than one session exists, sets currentAccount.isPCLogined, and
 * notifies PCLoginManager.
 */
package com.ixvitro.bossmailQNew.manage;

import android.os.Handler;

import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.socket.data.PacketSelfOnlineList;
import com.ixvitro.bossmailQNew.socket.data.SMessageCmd;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GetSelfOnlineListManager {
	/**
	 * Replaced with a new list on every execute call.
	 */
	public List<PacketSelfOnlineList> list;
	
	public static Handler handler;
	/**
	 * 请求自己正在登录的列表
	 * @throws IOException
	 * 
	 */
	public void requestOnlistList(IMessageCallBack callback) throws IOException {
		SMessageCmd im = new SMessageCmd(CommandConstant.CMDG_ONLINE_LIST);
		im.setmCallback(callback);
		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(im);
	}
	
	public void execute(byte[] data) throws ConvertDataException {
		DataParser dp = new DataParser(data);
		SMessagePacket smp = new SMessagePacket();
		smp.fromBytes(dp);
		long count = dp.parseLong();
		ZzyUtil.printMessage("GetSelfOnlineListManager count:"+count);
		boolean isPCLogined = false;
		list = new ArrayList<PacketSelfOnlineList>();
		// The byte-length bound keeps a corrupt count from looping far past the packet.
		for (int i = 0; i < count && i < data.length; i++) {
			PacketSelfOnlineList packet = new PacketSelfOnlineList();
			packet.convertFromByte(dp);
			if (packet.mSourcetype == 1 || packet.mSourcetype == 0) {
				isPCLogined = true;
				// When several sessions match, the last one parsed wins.
				GlobalData.otherSessionId = packet.sessionid;
			}
			list.add(packet);
		}
		ZzyUtil.printMessage(list);
		if (handler != null) {
			// Decided by the server's count, not by how many packets were parsed: 200 when above
			// 1, else 201.
			if (count > 1) {
				handler.sendEmptyMessage(200);//多个账号同时登录
			}else{
				handler.sendEmptyMessage(201);//没有多个账号同时登录
			}
		}
		if (isPCLogined) {
			GlobalData.currentAccount.isPCLogined = true;
		}else {
			GlobalData.currentAccount.isPCLogined = false;
			
		}
		PCLoginManager.notifyViewUpdate();
	}
	
}
