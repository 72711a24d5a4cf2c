/*
 * Shows a bottom menu with male, female and cancel entries, and passes the first two choices to
 * the owning MyMsgCardActivity.
 */
package com.ixvitro.bossmailQNew.activity.perInfo;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.MyMsgCardActivity;
import com.ixvitro.bossmailQNew.custom.popwin.BottomPopwin;

public class SexChooseBottomPopwin extends BottomPopwin{

	private MyMsgCardActivity activity;
	
	public SexChooseBottomPopwin(MyMsgCardActivity activity) {
		super(new int[]{R.string.my_msg_man,R.string.my_msg_woman,R.string.cancel}, activity);
		this.activity = activity;
	}

	@Override
	protected void handleClickListener(int position) {
		// Position 2 is cancel and takes no action here.
		switch(position) {
			case 0:
				//选择男
				activity.chooseSexMan();
				break;
			case 1:
				//选择女
				activity.chooseSexWoman();
				break;
		}
		
	}

}
