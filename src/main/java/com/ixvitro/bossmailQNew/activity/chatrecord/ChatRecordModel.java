/*
 * Loads a conversation's stored chat records a page at a time and keeps the page last loaded in
 * chatRecordList. While it is registered with the attachment receiver, transfer progress, finished
 * file updates and position lookups are checked against that page. Only matching entries lead to a
 * message on the activity's Handler: 600 for progress, 602 for a file view and 416 for a position.
 * registerINotice adds this model as a listener and removeINotice takes it off again.
 */
package com.ixvitro.bossmailQNew.activity.chatrecord;

import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.activity.ChatRecordListActivity;
import com.ixvitro.bossmailQNew.activity.iupdate.IFileUpdater;
import com.ixvitro.bossmailQNew.activity.position.PositionGet;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.FileTranslation;
import com.ixvitro.bossmailQNew.data.entity.PositionInfo;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.SingleChatDb;
import com.ixvitro.bossmailQNew.socket.attach.AttachRecvManage;

import java.util.List;

public class ChatRecordModel implements IFileUpdater,PositionGet.IPositionGet{
	private ChatRecordListActivity context;
	private Handler handler;
	/**
	 * The page returned by the latest getSingleChatList call. Every callback searches it, and the
	 * file and position callbacks replace objects inside its entries.
	 */
	private List<SingleChat> chatRecordList;
	private SingleChatDb singleChatDb;
	private BaseChatDB baseChatDB;
	
	public int perPageNum = 20; //每页的条数
	
	public ChatRecordModel(ChatRecordListActivity context,Handler handler)
	{
		this.context = context;
		this.handler = handler;
		
		singleChatDb = new SingleChatDb();
		baseChatDB = new BaseChatDB();
	}
	
	public void registerINotice()
	{
		//关注文件传输接收的回调
		AttachRecvManage.getAttachInstance().registerINotice(this);
	}
	
	public void removeINotice()
	{
		AttachRecvManage.getAttachInstance().removeINotice(this);
	}
	
	public BaseChat getBaseChatById(long baseChatId)
	{
		return baseChatDB.findBaseChatById(baseChatId);
	}
	
	/**
	 * Returns 0 when no base chat is stored for the given create id, so callers cannot tell that
	 * case apart from a real id of 0.
	 */
	public long getBaseChatId(long groupInfoId)
	{
		BaseChat baseChat = baseChatDB.findBaseChatBySingleCreateId(groupInfoId);
		if(baseChat != null)
			return baseChat.id;
		else
			return 0;
	}
	
	public SingleChat getSingleChatById(long id)
	{
		synchronized(chatRecordList)
		{
			for(SingleChat singleChat : chatRecordList)
			{
				if(singleChat.id == id)
					return singleChat;
			}
		}
		
		return null;
	}
	
	/**
	 * Like getBaseChatId, this looks the base chat up by create id and falls back to 0 when none
	 * is found.
	 */
	public short getBaseChatType(long groupInfoId)
	{
		BaseChat baseChat = baseChatDB.findBaseChatBySingleCreateId(groupInfoId);
		if(baseChat != null)
			return baseChat.type;
		else
			return 0;
	}
	
	public int getTotalRecord(long baseChatId)
	{
		return singleChatDb.getSingleChatNumByBasechat(baseChatId);
	}
	
	/**
	 * Ceiling division by perPageNum: 45 records gives 45/20 = 2, and since 40 < 45 the result is
	 * 3. Exactly 40 gives 2, and 0 records gives 0 pages.
	 */
	public int getTotalPage(int totalRecord)
	{
		int total = totalRecord / perPageNum;
		if((total * perPageNum) < totalRecord)
			total = total + 1;
		return total;
	} 
	
	/**
	 * Rounds the record's position up to a 1-based page number: position 21 gives 21/20 = 1, and
	 * since 20 < 21 the result is page 2. Position 20 stays on page 1.
	 */
	public int getCurrPageById(long baseChatId,int currId)
	{
		int currNum = singleChatDb.getcurrNumByIdAndKey(baseChatId, currId);
		
		int curr = currNum / perPageNum;
		if(( curr * perPageNum) < currNum)
			curr =  curr + 1;
		return curr;
	}
	
	public List<SingleChat> getSingleChatList(long basechatId,int pageIndex)
	{
		// Replaces the cached page, so any later callback only matches records on this new page.
		this.chatRecordList =  singleChatDb.findSingleChatByBasechat(basechatId, pageIndex, perPageNum);
		
		return chatRecordList;
	}

	@Override
	public void updateProgress(long hashId, int percent, int state,
			boolean isSend) {
		// A state 1 notice for a receive is dropped at once, without searching the list.
		if(state == 1 && !isSend)
		{
			//接收到的通知
			return;
		}
		
		boolean isExist = false;
		if(chatRecordList != null)
		{
			for(SingleChat singleChat : chatRecordList)
			{
				if(singleChat.fileTrans != null && hashId == singleChat.fileTrans.id)
				{
					isExist = true;
					break;
				}
			}
		}
		
		if(!isExist)
			return;
		
		// obj carries the hash id as a boxed Long and arg1 carries the percent for the activity's
		// handler.
		Message message = handler.obtainMessage();
		message.what = 600;
		message.obj = hashId;
		message.arg1 = percent;
		message.sendToTarget();
	}

	@Override
	public void updateFileView(FileTranslation fileTrans) {
		boolean isExist = false;
		if(chatRecordList != null)
		{
			for(SingleChat singleChat : chatRecordList)
			{
				if(singleChat.fileTrans != null && fileTrans.id == singleChat.fileTrans.id)
				{
					// The matched entry's transfer object is swapped for the new one, so the list
					// shows the updated state when it is next drawn. Only the first match is
					// updated because of the break.
					singleChat.fileTrans = fileTrans;
					isExist = true;
					break;
				}
			}
		}
		
		if(!isExist)
			return;
		
		Message message = handler.obtainMessage();
		message.what = 602;
		message.obj = fileTrans;
		handler.sendMessage(message);
	}

	@Override
	public void notifyGetPositionOver(PositionInfo positionInfo) {
		boolean isExist = false;
		synchronized(chatRecordList)
		{
			for(SingleChat singleChat : chatRecordList)
			{
				if(singleChat.positionInfo!= null && positionInfo.id == singleChat.positionInfo.id)
				{
					isExist = true;
					// The entry keeps the new PositionInfo before the 416 message is posted, so
					// the handler reads the updated data.
					singleChat.positionInfo= positionInfo;
					break;
				}
			}
		}
		
		if(isExist)
		{
			Message msg = handler.obtainMessage();
			msg.obj = positionInfo;
			msg.what = 416;
			msg.sendToTarget();
		}
	}
}
