/*
 * Requests and applies presence states for all contacts. sendRequest queues a bare command 13
 * whose reply goes through PersonCache's callback. execute works out the entry count from the
 * packet length, builds a map from person id to state, and then refreshes person states and the
 * online counts in the department, domain group and custom group caches, in that order.
 */
package com.ixvitro.bossmailQNew.manage;

import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.cache.DomainGroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.socket.data.SMessageCmd;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 状态数据请求
 *
 */
public class ContactStateManager {
	private DataParser dp;
	private SMessagePacket smp;

	public ContactStateManager() {
	}

	public void sendRequest() throws IOException {
		SMessageCmd n = new SMessageCmd((short) 13);
		n.setmCallback(PersonCache.getiMessageCallBack());
		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(n);
	 
	}

	public void execute(byte data[]) throws ConvertDataException {
		dp = new DataParser(data);
		smp = new SMessagePacket();
		smp.fromBytes(dp);
		// The body length is mLen minus 16, counted as 8 per entry. For example, mLen 96 gives 80
		// and so 10 entries.
		int size = smp.mLen - 16;
		ZzyUtil.printMessage("size:" + size);
		int num = size / 8;
		ZzyUtil.printMessage("num:" + num);
		Map<Long, String> states = new HashMap<Long, String>();
		for (int i = 0; i < num; i++) {
			// Java evaluates arguments left to right, so the id is read before its state.
			states.put(dp.parseLong(), dp.parseState());
		}
		ZzyUtil.printMessage("start state handle...");
		PersonCache.updatePersonState(states);
		// Departments are marked offline before statOnlineCount recounts them.
		DepartmentCache.offline();
		DomainGroupCache.resetDomainOnlineCount();
		DepartmentCache.statOnlineCount();   
		CustomGroupCache.getInstance().startCustomGroupCount();
		

		ZzyUtil.printMessage("end state handle...");


	}
	 
}
