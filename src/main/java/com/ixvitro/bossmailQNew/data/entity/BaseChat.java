/*
 * Models one entry of the conversation list. The type field selects the kind: single (1),
 * multi-person (2), group (5) or BQDataLink (6), each set by its init method; for groups, createId
 * is the group id looked up in GroupCache. Partner ids are kept as a comma-separated string:
 * initPartner builds it, and getPartners resolves it back to Person objects through PersonCache.
 * Unread @ messages are tracked as a first/newest pair. addUnreadAtMsg fills the pair,
 * checkUnreadAtMsgByScRecvsid advances or clears it as the read sid grows, and clearUnreadAtmsg
 * resets it. Instances compare by lastUpdateTime.
 */
package com.ixvitro.bossmailQNew.data.entity;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.GroupCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通信前的类别：群组、单聊，多聊
 * 
 */
public class BaseChat implements  Serializable,Comparable<BaseChat>{
	private static final long serialVersionUID = 2588716682127845321L;
	/**
	 * Values stored in state; updateSelfSingleType and updateSelfCheckType reset it to
	 * STATE_NORMAL.
	 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_DELETE = 1;
	public static final int STATE_NOT_SHOW = 2;
	
	/**
	 * 存放数据库ID
	 */
	public long id;
	
	public long lastPersonInfo;
	// 创建人
	public long createId;
	/**
	 * 给底部会话列表用的，chatid需和底部传的chatid转成的对应
	 */
	public long chatId;
	/**
	 * 群组名称
	 */
	public String subject;
	
	/**
	 * 0：酒啦群 1：私信(单独与个人) 2：多人组 3：团队组 4：对外窗口组 5：讨论组 6：BossMailOA
	 * 子类型：11,多点登录(PC,Phone)
	 */
	public short type;
	
	/**
	 * 群更新状态：正常，已删除
	 */
	public short state;
	
	public long logTime;
	/** 群最后更新时间 */
	public long lastUpdateTime;
	/**
	 * 未读消息数量
     */
	public int unReadNum;
	/**
	 * 参与人员
	 */
	public String partner = "";
	/**
	 * 私聊的当前参与人
	 */
	public String currentPartner = "";
	/**
	 * 最大已读消息的sid,只定期显示用
	 */
	public long maxRecvSid;
	
	/**
	 * Both @ fields change only through addUnreadAtMsg, checkUnreadAtMsgByScRecvsid and
	 * clearUnreadAtmsg, which keep first no newer than newest.
	 */
	private SingleChat firstUnreadAtMsg;	// 未读消息中第一个@消息
	private SingleChat newUnreadAtMsg;		// 最新收到的@消息
	public boolean shouldShowAtMsg;	// 是否需要显示@图标
	
	/**
	 * 初始化单聊
	 * @param createId
	 */
	public void initSingleBasechat(long createId) {
		this.createId = createId;
		type = 1;
	}
	
	/**
	 * 初始化多聊
	 * @param persons
	 */
	public void initMultiBasechat(List<Person> persons) {
		initPartner(persons);
		// 初始化多聊的chatId
		chatId = System.currentTimeMillis()/1000;
		// 多聊的创建人为当前usr
		createId = GlobalData.currentAccount.person.personId;
		type = 2;
	}
	
	public void initMultiBasechat(String currentPartner){
		this.currentPartner = currentPartner;
		partner = currentPartner;
		// 初始化多聊的chatId
		chatId = System.currentTimeMillis() / 1000;
		// 多聊的创建人为当前usr
		createId = GlobalData.currentAccount.person.personId;
		type = 2;
	}
	
	/**
	 * 初始化群聊
	 * @param createId
	 */
	public void initGroupBasechat(long createId) {
		this.createId = createId;
		type = 5;
	}
	
	public void initBQDataLinkChat() {
		createId = GlobalData.currentAccount.person.personId;
		type = 6;
	}
	
	/**
	 * 该BaseChat是否可用，如群有没退出群
	 * @return
	 */
	public boolean isBasechatEnable(){
		// Only group chats (type 5) consult the cache; here createId is used as the group id.
		if (this.type != 5) { // group type
			return true;
		}
		Group group = GroupCache.getInstance().findGroupById(createId);
		return group.isDeleted() ? false : true;
	}
	
	/**
	 * 是否单点通信本身的Basechat
	 * @return
	 */
	public boolean isSingleType() {
		// Covers every subtype above 10, for example 11 (multi-point login) and 15 (VoIP).
		return type>10;
	}
	
	/**
	 * 音视频主公告
	 * @return
	 */
	public boolean isVoipType() {
		return type == 15;
	}
	
	/**
	 * 是否是音视频、附件、图片，或是电子名片两类的BaseChat
	 * @return
	 */
	public boolean isSingleSubType() {
		return type == 3 || type == 4;
	}
	
	/**
	 * 更新群人员
	 * @param persons
	 */
	public void initPartner(List<Person> persons) {
		// Example: persons with ids 3 and 7 give "3,7,", and the substring drops the trailing
		// comma to leave "3,7". The list must be non-empty, because the last character is always
		// cut.
		StringBuilder sb = new StringBuilder();
		for (Person p : persons){
			sb.append(p.personId).append(",");
		}
		partner = sb.substring(0, sb.length()-1);
		currentPartner = partner;
	}
	
	/**
	 * 返回群参与人
	 * @return
	 */
	public List<Person> getPartners(){
		List<Person> partnerList = new ArrayList<>();
		// An empty partner string yields null, not an empty list, so callers must check for null.
		if (currentPartner == null || currentPartner.equals("")) {
			return null;
		} else {
			String[] ids = currentPartner.split(",");
			for (String id : ids) {
				// Skips blank pieces, as in "3,,7", before Long.parseLong sees them.
				if (id == null || id.equals("")){
					continue;
				}
				Person person = PersonCache.getPersonById(Long.parseLong(id));
				partnerList.add(person);
			}
		}
		return partnerList;
	}
	
	/**
	 * 更新单点通信
	 * @param newBasechat
	 */
	public void updateSelfSingleType(BaseChat newBasechat) {
		chatId = newBasechat.chatId;
		createId = newBasechat.createId;
		currentPartner = newBasechat.currentPartner;
		partner = newBasechat.partner;
		lastPersonInfo = newBasechat.lastPersonInfo;
		lastUpdateTime = newBasechat.lastUpdateTime;
		// Unread counts are added together, not replaced. Example: 2 local plus 3 incoming gives
		// 5.
		unReadNum = unReadNum + newBasechat.unReadNum;
		state = STATE_NORMAL;
		subject = newBasechat.subject;
	}
	
	/**
	 * 单点通信更新未读@消息
	 */
	public void clearUnreadAtmsg() {
		firstUnreadAtMsg = null;
		newUnreadAtMsg = null;
		shouldShowAtMsg = false;
	}
	
	public boolean isShouldShowAtMsg() {
		return shouldShowAtMsg;
	}
	
	public void setShouldShowAtMsg(boolean shouldShowAtMsg) {
		this.shouldShowAtMsg = shouldShowAtMsg;
	}
	
	/**
	 * 单点通信查看通信记录后，检查是否将@消息清除
	 * @param scRecvsid
	 */
	public void checkUnreadAtMsgByScRecvsid(long scRecvsid) {
		// Example: first @ has sid 5, newest has sid 9. A read sid of 6 moves first up to the
		// newest (9). A read sid of 9 or more clears both and hides the @ icon.
		if (newUnreadAtMsg != null && newUnreadAtMsg.rev_sid <= scRecvsid) {
			clearUnreadAtmsg();
		} else if (firstUnreadAtMsg != null && newUnreadAtMsg != null) {
			if (firstUnreadAtMsg.rev_sid <= scRecvsid)
				firstUnreadAtMsg = newUnreadAtMsg;
		}
	}
	
	public SingleChat getFirstUnreadAtMsg() {
		return firstUnreadAtMsg;
	}
	
	public SingleChat getNewUnreadAtMsg() {
		return newUnreadAtMsg;
	}
	
	/**
	 * 添加单点通信未读的@消息
	 * @param unreadAtMsg
	 */
	public void addUnreadAtMsg(SingleChat unreadAtMsg) {
		if (unreadAtMsg == null)
			return;
		// The first unread @ is kept once set, while newest always takes the latest message.
		if (firstUnreadAtMsg == null)
			firstUnreadAtMsg = unreadAtMsg;
		shouldShowAtMsg = true;
		newUnreadAtMsg = unreadAtMsg;
	}
	
	public void updateSelfCheckType(long personId, String title, long updateTime, boolean replied) {
		createId = personId;
		lastUpdateTime = updateTime;
		// A replied item updates the time but leaves the unread count unchanged.
		if (!replied)
			unReadNum++;
		state = STATE_NORMAL;
		// An empty or null title falls back to the localized check-apply string resource.
		if (title != null && !title.equals(""))
			subject = title;
		else 
			subject = GlobalData.globalContext.getResources().getString(R.string.check_info_apply); 
	}
	
	@Override
	public String toString() {
		return "BaseChat [id=" + id + ", lastPersonInfo=" + lastPersonInfo
				+ ", createId=" + createId + ", chatId=" + chatId
				+ ", subject=" + subject + ", type=" + type + ", logTime="
				+ logTime + ", lastUpdateTime=" + lastUpdateTime
				+ ", unReadNum=" + unReadNum + ", partner=" + partner
				+ ", currentPartner=" + currentPartner + "]";
	}

	@Override
	public int compareTo(BaseChat another) {
		// Orders ascending by lastUpdateTime, so sorting puts the oldest update first.
		return (int) (lastUpdateTime - another.lastUpdateTime);
	}
}
