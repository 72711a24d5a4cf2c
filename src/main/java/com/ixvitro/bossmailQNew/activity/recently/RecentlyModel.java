/*
 * Holds the latest chat list from BaseChatCache and turns chat, person and login callbacks into
 * Handler messages for the recent-chat page. A callback about one chat sends a message carrying
 * that BaseChat as obj, with a code per kind: 301 for single chat, 302 for broadcast and 306 for
 * system chat. Broad changes send an empty 303. Person updates send 303 only when the list holds a
 * type-1 chat created by that person. The callbacks do no view work themselves, so whichever
 * thread calls them, the work lands on the handler's thread.
 */
package com.ixvitro.bossmailQNew.activity.recently;

import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.activity.RecentlyActivity;
import com.ixvitro.bossmailQNew.activity.iupdate.IMsgNotice;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonChange;
import com.ixvitro.bossmailQNew.activity.iupdate.IPersonLoginOut;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.Affiche;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.BroadCast;
import com.ixvitro.bossmailQNew.data.entity.ContactInfo;
import com.ixvitro.bossmailQNew.data.entity.OAMessage;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.data.entity.SystemChat;

import java.util.List;

/**
 * 	@ClassName RecentlyModel  
 *  @Description 最近聊天的逻辑处理
 */
public class RecentlyModel implements IMsgNotice, IPersonChange,
									IPersonLoginOut {

	// 显示的集合
	private List<BaseChat> dataList;
	// 激励更新的
	private Handler handler;
	// 页面
	private RecentlyActivity activity;

	/**
	 * 构造函数
	 */
	public RecentlyModel(Handler handler, RecentlyActivity activity){
		this.handler = handler;
		this.activity = activity;
		// Loading in the constructor means getDataList and the person checks have a list from the
		// start.
		reloadData();
	}

	/**
	 * 重新加载数据
	 */
	public void reloadData() {
		// This swaps in the list the cache returns; any reference obtained earlier from
		// getDataList is not updated.
		dataList = BaseChatCache.getLatestBaseChatList();
	}

	/**
	 * 获取默认的集合
	 * @return
	 */
	public List<BaseChat> getDataList() {
		return dataList;
	}

	/**
	 *  判断集合中是否存在该人员的单聊
	 * @param createId
	 */
	private boolean containsSignalBasechat(long createId) {
		// Holds the list's monitor for the whole scan; because reloadData swaps the reference, the
		// lock follows whichever list is current.
		synchronized (dataList) {
			for (BaseChat baseChat : dataList) {
				// 类型1为单聊
				if (baseChat.type == 1 && baseChat.createId == createId) {
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public void startRefresh() {
		handler.sendEmptyMessage(303);
	}

	@Override
	public void noticeMsgSendState(BaseChat baseChat, SingleChat singleChat,
			boolean isOK) {

	}

	@Override
	public void noticeSingleChat(BaseChat baseChat,
			List<SingleChat> singleChatList, boolean isSend, boolean shouldOpenLight) {
		// obtainMessage returns a Message already targeted at this handler, so sendToTarget needs
		// no handler argument.
		Message msg = handler.obtainMessage();
		msg.obj = baseChat;
		msg.what = 301;
		msg.sendToTarget();
	}

	@Override
	public void noticeBroadcast(BaseChat baseChat, BroadCast broadCast,
			boolean isSend, boolean shouldOpenLight) {
		Message msg = handler.obtainMessage();
		msg.obj = baseChat;
		msg.what = 302;
		msg.sendToTarget();
	}

	@Override
	public void noticeAffiche(BaseChat baseChat, Affiche affiche,
			boolean isSend, boolean shouldOpenLight) {
	}

	@Override
	public void noticeSelfQuitBaseChat(BaseChat baseChat, boolean isSend) {
		// Only a quit that this user sent triggers a refresh; a quit notice with isSend false
		// sends nothing.
		if(isSend){
			handler.sendEmptyMessage(303);
		}
	}

	@Override
	public void noticeSysChat(BaseChat baseChat, SystemChat systemChat,
			boolean isSend) {
		Message msg = handler.obtainMessage();
		msg.obj = baseChat;
		msg.what = 306;
		msg.sendToTarget();
	}

	@Override
	public void online() {
		handler.sendEmptyMessage(303);
	}

	@Override
	public void offline() {
		handler.sendEmptyMessage(303);
	}

	@Override
	public void noticeCheckChat(BaseChat baseChat) {
	}

	@Override
	public void update(Person person, boolean isResetHeadPicView) {
		// The refresh is skipped when the person has no type-1 chat in the list; for example, an
		// update for someone absent from the list leaves the page as it is.
		if (containsSignalBasechat(person.personId)) {
			handler.sendEmptyMessage(303);
		}
	}

	@Override
	public void allUpdate() {
		handler.sendEmptyMessage(303);
	}

	@Override
	public void update(Person person, ContactInfo contactInfo) {
		if (containsSignalBasechat(person.personId)) {
			handler.sendEmptyMessage(303);
		}
	}

	@Override
	public void noticeOAMsg(BaseChat baseChat, OAMessage oaMessage,
			boolean shouldOpenLight) {
		
	}

	@Override
	public void noticeVoipChatUpdate(BaseChat baseChat, SingleChat singleChat) {
		
	}
}
