/*
 * Callback contract for receiving VoIP socket messages as SMessage objects.
 */
package com.ixvitro.bossmailQNew.activity.iupdate;

import com.ixvitro.bossmailQNew.socket.data.SMessage;

/**
 * VoIP消息回调接口
 * 
 *
 */
public interface IVoipNotice {
	public void receive(SMessage sml);
}
