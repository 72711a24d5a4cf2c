/*
 * Synchronizes custom groups with the server. sendRequest asks for changes since the newest update
 * time in CustomGroupDB. execute sorts the returned groups into new, changed and deleted lists,
 * applies them to CustomGroupCache with notifications, and then writes all three to CustomGroupDB
 * inside one transaction. Chat-id changes go out as transactional messages with an inner callback;
 * when the reply arrives, executeUpdateChatid stores the chat id and update time if the server
 * reports state 0.
 */
package com.ixvitro.bossmailQNew.manage;

import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.SendCustomGroupMessage;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.customgroup.UpdateCustomGroupChatidPacket;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.data.parser.CustomGroupParser;
import com.ixvitro.bossmailQNew.database.CustomGroupDB;
import com.ixvitro.bossmailQNew.socket.data.SMessageAck;
import com.ixvitro.bossmailQNew.socket.data.SMessageCustomGroupUpdateResult;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CustomGroupManager {
	public static final String TAG = "manager";
	private final static Logger logger = Logger.getLogger(CustomGroupManager.class);

	public void sendRequest() throws IOException {
		CustomGroupDB db = new CustomGroupDB();
		long maxupdatetime = db.getMaxtime();
		// The ack carries the newest local update time and the select command.
		SMessageAck ack = new SMessageAck(maxupdatetime, CommandConstant.CMDG_CUSTOMGROUP_SELECT);
		logger.info("sendRequest:" + ack);
		ack.setmCallback(PersonCache.getiMessageCallBack());
		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(ack);
	}

	public void sendRequest(SendCustomGroupMessage mMessage, IMessageCallBack mCallBack) throws IOException {
		mMessage.setmCallback(mCallBack);
		BQQueueManager.getInstance().getSendMessageList("QServer").putTransMessage(mMessage);
	}

	public void execute(byte[] data) throws ConvertDataException {
		logger.info("handle customgroup manager...");
		DataParser dp = new DataParser(data);
		SMessagePacket packet = new SMessagePacket();
		packet.fromBytes(dp);
		// The group count is cast from long to int.
		int num = (int) dp.parseLong();
		List<CustomGroup> list = new ArrayList<CustomGroup>();
		List<CustomGroup> update = new ArrayList<CustomGroup>();
		List<Long> delete = new ArrayList<Long>();
		for (int i = 0; i < num; i++) {
			CustomGroupParser parser = new CustomGroupParser();
			parser.convertFromByte(dp);
			logger.info("parse data to customgroup...:" + parser);
			// A group in the normal state is an update if the cache already holds its id, and a
			// new group otherwise. Any other state means deletion by id.
			if (parser.state == CustomGroupParser.NORMAL_STATE) { 
				CustomGroup group = CustomGroupCache.getInstance().findCustomGroupById(parser.customGroup.sId);
				if (group != null) {
					update.add(parser.customGroup);
				} else {
					list.add(parser.customGroup);
				}
			} else {
				delete.add(parser.customGroup.sId);
			}
		}
		// The cache changes in this order: updates with their notices, then notices for new groups
		// before they are added, then deletions followed by their notices.
		CustomGroupCache.getInstance().updateCustomGroups(update);
		for(CustomGroup custom :update){
			CustomGroupCache.getInstance().noticeUpdateGroup(custom, true);
		}
		for(CustomGroup custom :list){
			CustomGroupCache.getInstance().noticeAddGroup(custom);
		}
		CustomGroupCache.getInstance().addCustomGroup(list);
		CustomGroupCache.getInstance().delCustomGroupByIds(delete);
		
		for(long id : delete){
			CustomGroupCache.getInstance().noticeDeleteGroup(id);
		}
		CustomGroupDB cgs = new CustomGroupDB();
		// If any database step throws, the error is only printed and setTransactionSuccessful is
		// skipped before endTransaction. The cache has already been changed by then.
		try{
			cgs.beginTransaction();
			cgs.insertCustomGroup(list);
			cgs.updateCustomGroupById(update);
			cgs.deleteCustomGroupById(delete);
			
			cgs.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			cgs.endTransaction();
		}
	}

	public void sendUpdateChatIdRequest(CustomGroup cg , final long chatid){
		CustomGroupChatidCallback callback = new CustomGroupChatidCallback(cg, chatid);
		UpdateCustomGroupChatidPacket message = new UpdateCustomGroupChatidPacket(cg, chatid);
		message.setmCallback(callback);
		try {
			BQQueueManager.getInstance().getSendMessageList("QServer").putTransMessage(message);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * State 0 means success. In that case the group object gets the server's update time and the
	 * chat id, and the database row is updated. The state is returned either way.
	 */
	public long executeUpdateChatid(byte[] data,CustomGroup cg, final long chatid) throws ConvertDataException{
		DataParser dp = new DataParser(data);
		SMessageCustomGroupUpdateResult result = new SMessageCustomGroupUpdateResult();
		result.convertByDp(dp);
		if (result.state == 0) { 
			cg.updateTime =result.update_time;
			cg.chatId = chatid;
			CustomGroupDB cgs = new CustomGroupDB();
			cgs.updateCustomGroupChatId(chatid, cg.sId);
		}
		return result.state;
	}
	/**
	 * 修改自定义分类
	 * 
	 * @param cg
	 */
	public void sendUpdateRequest(CustomGroup cg, long id, String name, String updateType, long updateTime ,IMessageCallBack callback) throws IOException {
		// Goes through sendRequest, so the update is queued with putTransMessage and the given
		// callback.
		SendCustomGroupMessage scgm = new SendCustomGroupMessage(cg, id, name, updateType, updateTime, CommandConstant.CMDG_CUSTOMGROUP_UPDATE);
		sendRequest(scgm, callback);
	}
	/**
	 * Keeps the group and chat id from the request so the reply can be applied to them. Only
	 * handleResult acts; the send success and failure hooks do nothing.
	 */
	private class CustomGroupChatidCallback implements IMessageCallBack {
		private CustomGroup cg;
		private long chatId;  
		public CustomGroupChatidCallback(CustomGroup cg, long chatid) {
			this.cg = cg;
			this.chatId = chatid;
		}

		@Override
		public void doSendSuccess(byte[] data) {
		}

		@Override
		public void doSendFailure() {
		}

		@Override
		public void handleResult(byte[] data) {
			try {
				// The returned state is ignored, and parse errors are only printed.
				executeUpdateChatid(data,cg, chatId);
			} catch (ConvertDataException e) {
				e.printStackTrace();
			}

		}

	}
}
