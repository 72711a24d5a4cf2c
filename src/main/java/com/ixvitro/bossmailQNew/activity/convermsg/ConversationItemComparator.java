/*
 * Orders conversations so that the one whose chat has the latest lastUpdateTime comes first.
 */
package com.ixvitro.bossmailQNew.activity.convermsg;

import com.ixvitro.bossmailQNew.activity.conversation.ConversationItem;

import java.util.Comparator;

/**
 * 针对ConverMsgListFragment中保存的会话列表，根据lastUpdatetime进行排序的比较器
 *
 */
public class ConversationItemComparator implements Comparator<ConversationItem>{

	/**
	 * Explicit comparisons return only -1, 0 or 1; for update times 500 and 300, the 500 item gets
	 * -1 and sorts ahead.
	 */
	@Override
	public int compare(ConversationItem item0, ConversationItem item1) {
		// Sorts by descending lastUpdateTime. Equal times return 0.
		if(item0.getBasechat().lastUpdateTime> item1.getBasechat().lastUpdateTime){
			return -1;
		}else if(item0.getBasechat().lastUpdateTime< item1.getBasechat().lastUpdateTime){
			return 1;
		}else {
			return 0;
		}
	}

	
}
