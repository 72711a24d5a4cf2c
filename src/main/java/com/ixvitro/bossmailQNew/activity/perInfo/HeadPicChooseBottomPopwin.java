/*
 * Shows a bottom menu with take-photo, choose-photo and cancel entries, and forwards the first two
 * choices to the owning MyMsgCardActivity.
 */
package com.ixvitro.bossmailQNew.activity.perInfo;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.MyMsgCardActivity;
import com.ixvitro.bossmailQNew.custom.popwin.BottomPopwin;

public class HeadPicChooseBottomPopwin extends BottomPopwin{

	private MyMsgCardActivity activity;
	
	public HeadPicChooseBottomPopwin(MyMsgCardActivity activity) {
		super(new int[]{R.string.my_head_take_pic,R.string.my_head_choose_pic,R.string.cancel}, activity);
		this.activity = activity;
	}

	@Override
	protected void handleClickListener(int position) {
		// Positions follow the order of the string array passed to super; position 2, cancel,
		// falls through with no action.
		switch(position) {
			case 0:
				//去拍照
				activity.toTakePic();
				break;
			case 1:
				//去打开手机内照片
				activity.toChoosePic();
				break;
		}
		
	}

}
