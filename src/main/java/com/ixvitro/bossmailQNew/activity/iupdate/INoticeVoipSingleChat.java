/*
 * Declares one callback that hands over a voip SingleChat together with its owning BaseChat.
 */
package com.ixvitro.bossmailQNew.activity.iupdate;

import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.SingleChat;

public interface INoticeVoipSingleChat {

    public void updateVoipSingleChat(BaseChat curBaseChat,SingleChat singlechat);

}
