/*
 * Wraps one SystemChat for the list, exposing its fields through getters. It adds a checked flag
 * that starts false and is kept apart from the SystemChat. Items order by logTime, newest first.
 */
package com.ixvitro.bossmailQNew.activity.systemchat;

import com.ixvitro.bossmailQNew.data.entity.SystemChat;

public class SysChatListItem implements Comparable<SysChatListItem>{
	private SystemChat systemchat;
	private boolean checked = false;

	public SysChatListItem(SystemChat systemchat) {
		this.systemchat = systemchat;
	}

	/**
	 * 获取系统消息推送条目的被选中状态
	 * 
	 * @return
	 */
	public boolean isChecked() {
		return checked;
	}

	/**
	 * 设置系统消息推送条目的被选中状态
	 * 
	 * @param flag
	 */
	public void setChecked(boolean flag) {
		checked = flag;
	}

	public long getId() {
		return systemchat.id;
	}

	public long getBaseChatId() {
		return systemchat.baseChatId;
	}

	public String getStyle() {
		return systemchat.style;
	}

	public String getContent() {
		return systemchat.content;
	}

	public long getTime() {
		return systemchat.logTime;
	}

	public SystemChat getSysChat() {
		return systemchat;
	}

	/**
	 * 按照system chat的时间，进行降序排序。
	 */
	@Override
	public int compareTo(SysChatListItem item) {
		// The arguments are swapped so a later time sorts earlier. With this at 200 and item at
		// 100, Long.compare(100, 200) is -1, so 200 comes first; equal times give 0.
		return Long.compare(item.getTime(), this.systemchat.logTime);
	}
}
