/*
 * Chat list entry for a video call record, reusing the voice call layouts. The constructor sets
 * the clickable flag and a left or right type from the sender. getCallState and getCallStateIcon
 * read the same call record and map its state to a text and a bitmap, so a view can take both from
 * one item.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipModel;
import com.ixvitro.bossmailQNew.activity.voip.service.VoipQServerCommunicator;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;
import com.ixvitro.bossmailQNew.util.DateUtil;

public class ChatVoipVideoItem extends AbsChatItem {
    /**
     * Starts true but is overwritten from the message in the constructor.
     */
    public boolean clickAble = true;

    public ChatVoipVideoItem(SingleChat chatMessage, boolean isTimeShow) {
        super(chatMessage, isTimeShow);
        this.clickAble = chatMessage.clickAble;
        if (chatMessage.sender == GlobalData.currentAccount.person.personId) {
            this.type = IChatItem.TYPE_VOIPVIDEO_RIGHT;
        } else {
            this.type = IChatItem.TYPE_VOIPVIDEO_LEFT;
        }
    }

    @Override
    public int getLayoutId() {
        if (type == IChatItem.TYPE_VOIPVIDEO_LEFT) {
            return R.layout.chat_item_voip_left;
        } else {
            return R.layout.chat_item_voip_right;
        }
    }

    // call states: 0 no response, 1 not answered, 2 receiver cancelled, 3 caller cancelled, 4 completed
    public String getCallState(Context mContext, boolean from){
        // A missing record yields the generic call message text, which is also the fallback
        // returned at the end for unmatched states.
        if (chatMessage.callRecord == null) {
            return mContext.getString(R.string.chat_voip_msg_content);
        }
        // An answered call in state 4 gives its duration, or the connected text while this record
        // is the active call. State 4 without isanswer falls through to the fallback text.
        if (chatMessage.callRecord.isanswer
                && chatMessage.callRecord.state == 4L) {
            if (chatMessage.callRecord.isanswer
                    && chatMessage.callRecord.state == 4L) {
                if (VoipQServerCommunicator.newInstance().isCalling()
                        && chatMessage.callRecord.id == VoipModel.getInstance()
                        .getCurId()) {
                    return mContext.getString(R.string.call_state_confirmed);
                } else {
                    return DateUtil.converLongTimeToStr(
                            chatMessage.callRecord.starttime,
                            chatMessage.callRecord.endtime);
                }
            }
        } else if (chatMessage.callRecord.state == 1L) {
            return mContext.getString(R.string.incall_record_donnt_answer);
        } else if (chatMessage.callRecord.state == 0L) {
            // from picks the outgoing no-answer text or the incoming missed-call text.
            if (from) {
                return mContext.getString(R.string.outcall_record_no_answer);
            } else
                return mContext.getString(R.string.incall_missed_call_newest);
        } else if (chatMessage.callRecord.state == 2L) {
            return mContext.getString(R.string.outcall_record_cancel_call);
        } else if (chatMessage.callRecord.state == 3L) {
            // State 3 reads as rejected for an incoming call and as cancelled for an outgoing one.
            return mContext.getString(!from ? R.string.incall_record_reject_call
                    : R.string.outcall_record_cancel_call);
        }
        return mContext.getString(R.string.chat_voip_msg_content);
    }

    /**
     * A new bitmap is decoded on each call. No record gives the completed-call icon. States 0 and
     * 1 give the missed icon, and states 2 and 3 give the cancel icon, as does anything unmatched,
     * including state 4 without isanswer.
     */
    public Bitmap getCallStateIcon(Context mContext, boolean from){
        if (chatMessage.callRecord == null) {
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tel_already_call_right);
        }
        if (chatMessage.callRecord.isanswer
                && chatMessage.callRecord.state == 4L) {
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tel_already_call_right);
        } else if (chatMessage.callRecord.state == 1L) {
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tel_missed_call_right);
        } else if (chatMessage.callRecord.state == 0L) {
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tel_missed_call_right);
        } else if (chatMessage.callRecord.state == 2L) {
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tel_cancel_call_left);
        } else if (chatMessage.callRecord.state == 3L) {
            return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tel_cancel_call_left);
        }
        return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.tel_cancel_call_left);
    }
    public boolean isTipMsg(){
        return chatMessage.isTipMsg;
    }
}
