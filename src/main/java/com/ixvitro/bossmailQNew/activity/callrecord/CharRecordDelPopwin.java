/*
 * Bottom popup offering two choices, delete confirmation and cancel. Choosing the first asks
 * ChatRecordListActivity to delete all records.
 */
package com.ixvitro.bossmailQNew.activity.callrecord;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.ChatRecordListActivity;
import com.ixvitro.bossmailQNew.custom.popwin.BottomPopwin;

public class CharRecordDelPopwin extends BottomPopwin{
	private ChatRecordListActivity activity;
	
    public CharRecordDelPopwin(ChatRecordListActivity activity) {
        super(new int[]{
        			R.string.chat_record_del_confirm,
                    R.string.cancel
        		}, activity);
        this.activity = activity;
    }

    protected void handleClickListener(int index) {
    	// The index follows the order of the string ids passed to super. Index 1, cancel, matches
    	// no case and does nothing here.
    	switch (index) {
    		case 0:
    			activity.deleteAllRecord();
    			break;
    	}
    }
}
