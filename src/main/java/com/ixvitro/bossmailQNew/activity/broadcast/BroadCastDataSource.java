/*
 * Loads broadcasts one page at a time from BroadCastDB and deletes them. Base chat records and
 * BaseChatCache entries are removed in step with the broadcasts. Database deletions run inside a
 * single transaction opened on the broadcast database and cover both the broadcast and base chat
 * tables. As an IMsgNotice listener it reacts only to new broadcasts: it posts a message to the
 * Handler given at construction, and every other notice method is empty.
 */
package com.ixvitro.bossmailQNew.activity.broadcast;

import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.activity.iupdate.IMsgNotice;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.Affiche;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.BroadCast;
import com.ixvitro.bossmailQNew.data.entity.OAMessage;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.data.entity.SystemChat;
import com.ixvitro.bossmailQNew.database.BaseChatDB;
import com.ixvitro.bossmailQNew.database.BroadCastDB;

import java.util.ArrayList;
import java.util.List;

public class BroadCastDataSource implements IMsgNotice{
	/**
	 * Page size shared by getTotalPage and getBroadCastList. It is public, so a caller can change
	 * it between calls.
	 */
	public int perPageNum = 20;
	private Handler handler;
	private BroadCastDB bcDB;
	private BaseChatDB baseChatDB;
    private List<BroadCast> broadCastList;
	
	public BroadCastDataSource(Handler handler){
		this.handler  = handler;
		bcDB = new BroadCastDB();
		baseChatDB = new BaseChatDB();
		broadCastList  = new ArrayList<BroadCast>();
	}
	public int getTotalRecord(){
		return bcDB.getBroadCastNum();
	}
	
	public int getTotalPage(int totalRecord){
		// Rounds up. With 45 records at 20 per page, 45 / 20 = 2, and since 2 * 20 = 40 < 45 the
		// result is 3. With 40 records the result is exactly 2, and 0 records give 0 pages.
		int totalPage = totalRecord / perPageNum;
		if (totalPage * perPageNum < totalRecord) {
			totalPage = totalPage + 1;
		}
		
		return totalPage;
	}
	
	public void deleteBroadCastList(List<Long> ids){
		// Cache entries are dropped before the transaction starts, so they are gone even if the
		// database deletes below fail.
		for(Long id : ids){
			//删除基础会话
			BaseChatCache.deleteBaseChat(id);
		}
		
		bcDB.beginTransaction();
		try{
			//删除基础会话
			baseChatDB.deleteBaseChatByIds2(ids);
			
			//删除广播
		    bcDB.deleteBroadCastByBaseChatIds(ids);
			
			// Reached only when both deletes return without throwing. endTransaction runs in the
			// finally block either way, and any exception is printed rather than passed to the
			// caller.
			bcDB.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			bcDB.endTransaction();
		}
	}
	
	public void deleteAllBroadCast(){
		// The page held in memory is emptied first, so a later read of broadCastList cannot show
		// rows that are being deleted.
		if(null!=broadCastList){
			broadCastList.clear();
		}
		
		bcDB.beginTransaction();
		try{
			bcDB.deleteAllBroadCast();
			baseChatDB.deleteBroadCastChat();
			
			bcDB.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			bcDB.endTransaction();
		}
		
		// This cache cleanup runs after the transaction whether or not the transaction was marked
		// successful.
		BaseChatCache.deleteBaseChatByType((short) 3);
	}
	
	public List<BroadCast> getBroadCastList(int page){
		// Replaces the held list with the requested page instead of appending to it, so only the
		// latest page loaded is kept here.
		broadCastList = bcDB.findBroadCast(page, perPageNum);
		return broadCastList;
	}


	@Override
	public void noticeCheckChat(BaseChat baseChat) {
		
	}

	@Override
	public void noticeSingleChat(BaseChat baseChat, List<SingleChat> singleMsgs,boolean showNotice,boolean checkChat) {
		
	}

	@Override
	public void noticeOAMsg(BaseChat baseChat, OAMessage oaMsg,
			boolean showNotice) {
		
	}

	@Override
	public void noticeMsgSendState(BaseChat baseChat, SingleChat singleChat,
			boolean success) {
		
	}

	@Override
	public void noticeBroadcast(BaseChat baseChat, BroadCast broadcast, boolean showNotice, boolean isNewChat) {
		// Delivered on the handler's own thread. The receiver identifies it by what = 701; none of
		// the notice's arguments are passed on.
		Message msg = handler.obtainMessage();
		msg.what = 701;
		msg.sendToTarget();
	}
	
	@Override
	public void noticeSysChat(BaseChat baseChat, SystemChat sysChat,boolean showNotice) {
		
	}


	public void noticeSelfQuitBaseChat(BaseChat baseChat,boolean isClearAll) {
		
	}

	@Override
	public void noticeVoipChatUpdate(BaseChat baseChat, SingleChat record) {
		
	}

	@Override
	public void noticeAffiche(BaseChat baseChat, Affiche affiche,
			boolean showNotice, boolean isNewChat) {
		
	}
}
