/*
 * Chat list entry for a voice call record. It takes its left or right type from the sender, maps
 * it to one of two layouts and copies the message's clickable flag. setCallRecordContent fills a
 * text view and an icon from the call record's state, and the from flag chooses between outgoing
 * and incoming wording.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipAudioModel;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunication;
import com.ixvitro.bossmailQNew.custom.GifTextView;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.util.DateUtil;

public class ChatVoipItem extends AbsChatItem {

	/**
	 * Starts true but is overwritten from the message in the constructor.
	 */
	public boolean clickAble = true;

	public ChatVoipItem(SingleChat chatMessage, boolean isTimeShow) {
		super(chatMessage, isTimeShow);
		this.clickAble = chatMessage.clickAble;
		if(chatMessage.sender == GlobalData.currentAccount.person.personId){
			this.type = IChatItem.TYPE_VOIP_RIGHT;
		}else{
			this.type = IChatItem.TYPE_VOIP_LEFT;
		}
	}

	@Override
	public int getLayoutId() {
		if(type == IChatItem.TYPE_VOIP_LEFT){
			return R.layout.chat_item_voip_left;
		}else{
			return R.layout.chat_item_voip_right;
		}
	}

	public void setCallRecordContent(GifTextView redcontent, ImageView hearicon,
									 boolean from) {
		// Without a call record only the icon is set and the text view is left untouched. The
		// right-hand type gets the missed-call icon and the left-hand type gets the cancel icon.
		if(chatMessage.callRecord == null){
			if(this.type != IChatItem.TYPE_VOIP_LEFT){
				hearicon.setImageResource(R.drawable.tel_missed_call_right);
			}else{
				hearicon.setImageResource(R.drawable.tel_cancel_call_left);
			}
            return;
		}
		// call states: 0 no response, 1 not answered, 2 receiver cancelled, 3 caller cancelled, 4 completed
		if(chatMessage.callRecord.isanswer && chatMessage.callRecord.state == 4L){
			Resources mResource = hearicon.getResources();
			hearicon.setImageBitmap(BitmapFactory.decodeResource(mResource, R.drawable.tel_already_call_right));
			if(chatMessage.callRecord.isanswer && chatMessage.callRecord.state == 4L){
				// While a call is in progress and this record is the current call, a connected
				// text replaces the duration computed from the start and end times.
				if(VoipQServerCommunication.newInstance().isCalling && chatMessage.callRecord.id == VoipAudioModel.getInstance().getCurId()){
					redcontent.setText(R.string.call_state_confirmed);
				}else{
					redcontent.setText(DateUtil.converLongTimeToStr(chatMessage.callRecord.starttime, chatMessage.callRecord.endtime));
				}
			}
		}else if(chatMessage.callRecord.state == 1L){
			Resources mResource = hearicon.getResources();
			hearicon.setImageBitmap(BitmapFactory.decodeResource(mResource, R.drawable.tel_missed_call_right));
			redcontent.setText(R.string.incall_record_donnt_answer);
		}else if(chatMessage.callRecord.state == 0L){
			// from picks the outgoing no-answer text or the incoming missed-call text. Both use
			// the missed icon.
			if(from){
				Resources mResource = hearicon.getResources();
				hearicon.setImageBitmap(BitmapFactory.decodeResource(mResource, R.drawable.tel_missed_call_right));
				redcontent.setText(R.string.outcall_record_no_answer);
			}else{
				Resources mResource = hearicon.getResources();
				hearicon.setImageBitmap(BitmapFactory.decodeResource(mResource, R.drawable.tel_missed_call_right));
				redcontent.setText(R.string.incall_missed_call_newest);
			}
		}else if(chatMessage.callRecord.state == 2L){
			Resources mResource = hearicon.getResources();
			hearicon.setImageBitmap(BitmapFactory.decodeResource(mResource, R.drawable.tel_cancel_call_left));
			redcontent.setText(R.string.outcall_record_cancel_call);
		}else if(chatMessage.callRecord.state == 3L){
			Resources mResource = hearicon.getResources();
			hearicon.setImageBitmap(BitmapFactory.decodeResource(mResource, R.drawable.tel_cancel_call_left));
			// Incoming calls show the reject text and outgoing calls show the cancel text.
			redcontent.setText(!from?R.string.incall_record_reject_call:R.string.outcall_record_cancel_call);
		}
	}

	public boolean isTipMsg(){
		return chatMessage.isTipMsg;
	}
}
