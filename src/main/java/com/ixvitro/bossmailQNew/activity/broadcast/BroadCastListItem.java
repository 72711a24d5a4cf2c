/*
 * Wraps one BroadCast for a list row, adding a checked flag and exposing the entity's fields
 * through getters. compareTo orders items by log time.
 */
package com.ixvitro.bossmailQNew.activity.broadcast;

import com.ixvitro.bossmailQNew.data.entity.BroadCast;

public class BroadCastListItem implements Comparable<BroadCastListItem>{
    private boolean checked = false;
    private BroadCast broadcast;

    public BroadCastListItem(BroadCast broadcast) {
    	this.broadcast = broadcast;
    }

    
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean aChecked) {
        checked = aChecked;
    }

    public long getId() {
        return broadcast.id;
    }


    public long getBaseChatId() {
        return broadcast.baseChatId;
    }
    
    public String getStyle(){
    	return broadcast.style;
    }
    
    public String getContent(){
    	return broadcast.content;
    }

    public long getTime() {
        return broadcast.logTime;
    }
    
    public BroadCast getBroadCast(){
    	return broadcast;
    }

	// newest first
	@Override
	public int compareTo(BroadCastListItem compareTo) {
		// The arguments are swapped to reverse the order. If this item's time is 100 and the
		// other's is 200, the result is compare(200, 100) = 1, so this item sorts after the newer
		// one.
		return Long.compare(compareTo.getTime(), this.broadcast.logTime);
	}


}
