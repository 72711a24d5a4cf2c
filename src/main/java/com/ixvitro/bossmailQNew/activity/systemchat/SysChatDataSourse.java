/*
 * Supplies paged system push messages from SysChatDB and deletes them from the in-memory
 * BaseChatCache and from both the base chat and system chat tables. Each delete wraps both table
 * changes in one transaction opened on scDB, so it commits only when both calls succeed. On an
 * exception the stack trace is printed and the transaction ends without being marked successful.
 * Of the IMsgNotice callbacks, only noticeSysChat acts, by posting to the Handler given to the
 * constructor; the rest are empty.
 */
package com.ixvitro.bossmailQNew.activity.systemchat;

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
import com.ixvitro.bossmailQNew.database.SysChatDB;

import java.util.ArrayList;
import java.util.List;

public class SysChatDataSourse implements IMsgNotice{
	
	private Handler handler;
	private BaseChatDB baseChatDB;
	private List<SystemChat> sysChatList;
	private SysChatDB scDB;
	/**
	 * Page size used by getSysChatList and getTotalPage; being public, callers can change it
	 * between calls.
	 */
	public int perPageNum = 20;//每页显示条数
	
	public SysChatDataSourse(Handler handler){
		this.handler = handler;
		scDB = new SysChatDB();
		baseChatDB = new BaseChatDB();
		sysChatList = new ArrayList<SystemChat>();
	}
	public int getTotalRecord(){
		return scDB.getSysChatNum();
	}
	
	public int getTotalPage(int count){
		// Rounds up: with 45 records, 45/20 gives 2, and since 40 is less than 45 the result
		// becomes 3. 40 records give exactly 2, and 0 records give 0.
		int pageCount = count/perPageNum;
		if (perPageNum * pageCount < count) {
			pageCount++;
		}
		return pageCount;
	}
	
	/**
	 * 删除系统推送消息
	 * @param bcidList 要删除的baseChat消息id
	 */
	public void deleteSysChatList(List<Long> bcidList){
       // Cache entries are removed before the transaction starts, so they stay removed even if the
       // database work rolls back.
       for (Long bcId : bcidList) {
       	    //从内存中删除相应系统推送消息
			BaseChatCache.deleteBaseChat(bcId);
		}
        //从数据库中删除消息
       scDB.beginTransaction();
    	try {
    		baseChatDB.deleteBaseChatByIds2(bcidList);
    		scDB.deleteSysChatByBaseChatIds(bcidList);
    		scDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			scDB.endTransaction();
		}
	}
	/**
	 * 删除所有系统推送消息
	 * 
	 */
	public void deleteAllSysChat(){
		if (sysChatList != null) {
			sysChatList.clear();
		}
		scDB.beginTransaction();
		try {
			scDB.deleteAllSysChat();
			baseChatDB.deleteSysChat();
			scDB.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			scDB.endTransaction();
		}
		//删除本地缓存
		BaseChatCache.deleteBaseChatByType((short) 4);
	}
	
/**
 * 分页获取系统推送消息
 * @param pageIdx
 * @return
 */
	public List<SystemChat> getSysChatList(int pageIdx){
		// Replaces the held list with the page just read; pageIdx is passed through unchanged.
		sysChatList = scDB.findSysChat(pageIdx,perPageNum);
		return sysChatList;
	}
	
	@Override
	public void noticeAffiche(BaseChat baseChat, Affiche affiche, boolean isNew,
			boolean isAlert) {		
	}
	@Override
	public void noticeBroadcast(BaseChat baseChat, BroadCast broadCast,
			boolean isNew, boolean isAlert) {
	}

	@Override
	public void noticeCheckChat(BaseChat baseChat) {
	}

	@Override
	public void noticeMsgSendState(BaseChat baseChat, SingleChat singleChat,
			boolean isAlert) {
	}

	@Override
	public void noticeOAMsg(BaseChat baseChat, OAMessage oaMsg, boolean isNew) {
	}

	@Override
	public void noticeSelfQuitBaseChat(BaseChat baseChat, boolean isAlert) {
	}

	@Override
	public void noticeSingleChat(BaseChat baseChat,
			List<SingleChat> singleChatList, boolean isAlert, boolean isOldMsg) {
	}

	@Override
	public void noticeSysChat(BaseChat baseChat, SystemChat sysChat,
			boolean isAlert) {
		//收到新的系统推送消息时界面更新消息
	    Message msg = handler.obtainMessage();
		msg.what = 705;
		msg.sendToTarget();
	}
	@Override
	public void noticeVoipChatUpdate(BaseChat baseChat, SingleChat singleChat) {
	}

}
