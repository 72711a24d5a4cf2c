/*
 * A section-header entry in the conversation list, identified only by its group index into
 * TIME_NAME.
 */
package com.ixvitro.bossmailQNew.activity.conversation;

public class TimeItem implements IConversationItem{
	public int groupIndex;
	public TimeItem(int groupIndex){
		this.groupIndex = groupIndex;
	}
	@Override
	public String getName() {
		// groupIndex must be a valid TIME_NAME index, or this throws
		// ArrayIndexOutOfBoundsException.
		return TIME_NAME[groupIndex];
	}
	@Override
	public int getType() {
		return 0;
	}
	@Override
	public long getId() {
		// The id is the negated index, so group 2 yields -2 and header ids are never positive.
		return -groupIndex;
	}
	@Override
	public int getGroupIndex() {
		return groupIndex;
	}

}
