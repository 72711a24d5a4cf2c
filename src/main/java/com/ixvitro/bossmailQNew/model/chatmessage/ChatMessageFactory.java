/*
 * Maps a SingleChat's type code to a message wrapper: 0 text, 1 picture, 2 audio, 4 offline file,
 * 6 call, 10 video call.
 */
package com.ixvitro.bossmailQNew.model.chatmessage;

import com.ixvitro.bossmailQNew.data.entity.SingleChat;

public class ChatMessageFactory {

	public static AbsChatMessage createChatMessage(SingleChat singleChat) {
		// Every branch, including the default, assigns acm, so the result is never null; for
		// example, type 3 falls to the default and gives a TextChatMessage.
		short type = singleChat.type;
		AbsChatMessage acm = null;
		switch (type) {
		case 1:
			acm = new PicMessage(singleChat);
			break;
		case 4:
			acm = new OfflineFileMessage(singleChat);
			break;
		case 2:
			acm = new AudioMessage(singleChat);
			break;
		case 10:
			acm = new VoipVideoChatMessage(singleChat);
			break;
		case 6:
			acm = new VoipChatMessage(singleChat);
			break;
		case 0:
			acm = new TextChatMessage(singleChat);
			break;
		default:
			// unknown types are shown as text
			acm = new TextChatMessage(singleChat);
			break;
		}
		return acm;
	}
}
