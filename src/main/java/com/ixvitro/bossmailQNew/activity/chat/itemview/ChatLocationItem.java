/*
 * Chat item for a shared location that chooses the left or right layout by sender. Each getter
 * reads the message's positionInfo and, when it is null, returns a fixed fallback instead: a
 * string resource for the text, the loca_no drawable for the picture, and the fixed strings "24",
 * "118" and "16" for latitude, longitude and zoom.
 */
package com.ixvitro.bossmailQNew.activity.chat.itemview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.PositionInfo;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;

public class ChatLocationItem extends AbsChatItem {
    public ChatLocationItem(SingleChat chatMessage, boolean isBQDateLink) {
        super(chatMessage, isBQDateLink);

        if (chatMessage.sender == GlobalData.currentAccount.person.personId) {
            // 自己发出去的
            type = IChatItem.TYPE_LOCATION_RIGHT;
        } else {
            // 接收到的好友发送的
            type = IChatItem.TYPE_LOCATION_LEFT;
        }
    }

    @Override
    public int getLayoutId() {
        if (type == IChatItem.TYPE_LOCATION_LEFT)
            return R.layout.chat_item_location_left;
        else
            return R.layout.chat_item_location_right;
    }

    public PositionInfo getPosition() {
        return chatMessage.positionInfo;
    }

    public String getPositionStr() {
        // The fallback text is read from the application context's resources, so
        // GlobalData.appContext must be set.
        if (chatMessage.positionInfo != null)
            return chatMessage.positionInfo.locationStr;
        else
            return GlobalData.appContext.getResources()
                    .getString(R.string.chat_position_msg_content);
    }

    public Bitmap getPositionBm() {
        if (chatMessage.positionInfo != null) {
            return chatMessage.positionInfo.getPositiomBm();
        } else {
            Resources r = GlobalData.appContext.getResources();
            // The fallback drawable is decoded anew on every call with a null positionInfo;
            // nothing is cached.
            Bitmap bm = BitmapFactory.decodeResource(r, R.drawable.loca_no);
            return bm;
        }
    }

    /**
     * Coordinates are returned as strings, exactly as stored in positionInfo.
     */
    public String getLatitude() {
        if (chatMessage.positionInfo != null) {
            return chatMessage.positionInfo.latitude;
        } else {
            return "24";
        }
    }

    public String getLontitude() {
        if (chatMessage.positionInfo != null) {
            return chatMessage.positionInfo.longitude;
        } else {
            return "118";
        }
    }

    public String getZoomsize() {
        if (chatMessage.positionInfo != null) {
            return chatMessage.positionInfo.zoomsize;
        } else {
            return "16";
        }
    }

}
