/*
 * Bottom menu of four entries whose clicks call share, SMS share or copy on the owning result
 * activity.
 */
package com.ixvitro.bossmailQNew.activity.Zxing.view;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.QRCodeResultActivity;
import com.ixvitro.bossmailQNew.custom.popwin.BottomPopwin;

public class QRResultShareBottomPopwin extends BottomPopwin 
{
	
	private QRCodeResultActivity activity;
	
	public QRResultShareBottomPopwin(QRCodeResultActivity activity) 
	{
		super(new int[]{R.string.qrcode_result_share_to_other, R.string.qrcode_result_share_by_sms,R.string.chat_item_copy,R.string.cancel}, activity);
		this.activity = activity;
	}

	@Override
	protected void handleClickListener(int position) 
	{
		// Positions follow the label array passed to super. Position 3, cancel, matches no case,
		// so nothing is called here.
		switch(position)
		{
			case 0:
				activity.shareResult();
				break;
			case 1:
				activity.shareResultBySms();
				break;
			case 2:
				activity.copyResult();
				break;
		}
	}

}
