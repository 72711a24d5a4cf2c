/*
 * This lazily created shared factory builds BaseChatMessage objects. Single-chat variants turn one
 * user id into the receiver string. Multi-chat variants take a receiver string and also copy the
 * chat's createId and chatId. Most methods catch IOException and return null, but the file
 * variants throw it to the caller.
 */
package com.ixvitro.bossmailQNew.activity.chat;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.PositionInfo;

import java.io.IOException;

public class BaseChatMessageFactory {

	private static BaseChatMessageFactory factory;

	/**
	 * The instance is created on the first call and reused after that.
	 */
	public static BaseChatMessageFactory getInstance() {
		if (factory == null) {
			factory = new BaseChatMessageFactory();
		}
		return factory;
	}

	public BaseChatMessage createSingleBaseChatMessage(int actionId, long userId, String message) {
		BaseChatMessage bcm;
		try {
			// Plain text uses message type 0, with an empty file key and a null extension.
			bcm = new BaseChatMessage(actionId, userId + "", message, "", null, 0);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return bcm;
	}

	public BaseChatMessage createSinglePositionChatMessage(int actionId, long userId, PositionInfo positionInfo) {
		BaseChatMessage bcm;
		try {
			bcm = new BaseChatMessage(actionId, userId + "", GlobalData.appContext.getResources()
					.getString(R.string.chat_position_msg_content), "", null, 8);
			bcm.setPositionInfo(positionInfo);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return bcm;
	}

	public BaseChatMessage createVoipSingleBaseChatMessage(int actionId, long userId, long recordId, String duration) {
		BaseChatMessage bcm;
		try {
			// The content is the type-6 record content for the call followed by the duration text,
			// for example the record content plus "01:23".
			bcm = new BaseChatMessage(actionId, userId + "", BaseChatMessage.getRecordContent(recordId, 6)
					+ duration, "", null, 6);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return bcm;
	}

	public BaseChatMessage createVoipVideoSingleBaseChatMessage(int actionId, long userId, long recordId, String duration) {
		BaseChatMessage bcm;
		try {
			// This is the same as the voice variant but uses type 10 for both the content and the
			// message.
			bcm = new BaseChatMessage(actionId, userId + "", BaseChatMessage.getRecordContent(recordId, 10)
					+ duration, "", null, 10);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return bcm;
	}

	public BaseChatMessage createMultiBaseChatMessage(int actionId, String recvIds, String msgContent, BaseChat bc) {
		// The method returns null if construction fails, so the caller must handle null.
		BaseChatMessage bcm = null;
		try {
			bcm = new BaseChatMessage(actionId, recvIds, msgContent, "", null, 0);
			bcm.setCreateId(bc.createId);
			// A chatId of 0 means the chat has no id yet, so the current time in milliseconds is
			// used instead.
			if (bc.chatId != 0) {
				bcm.setChatId(bc.chatId);
			}
			else {
				bcm.setChatId(System.currentTimeMillis());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bcm;
	}

	public BaseChatMessage createMultiPositionChatMessage(int actionId, String recvIds, BaseChat bc, PositionInfo positionInfo) {
		BaseChatMessage bcm = null;
		try {
			bcm = new BaseChatMessage(actionId, recvIds, GlobalData.appContext.getResources().getString(R.string.chat_position_msg_content),
					"", null, 8);
			bcm.setCreateId(bc.createId);
			System.out.println("createMultiPositionChatMessage bcm.getCreateId()" + bcm.getCreateId());
			// The position is attached after the content is set to the localized position
			// placeholder text.
			bcm.setPositionInfo(positionInfo);
			if (bc.chatId != 0) {
				bcm.setChatId(bc.chatId);
			}
			else {
				bcm.setChatId(System.currentTimeMillis());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bcm;
	}

	public BaseChatMessage createFileSingleBaseChatMessage(int actionId, long userId, long fileId, String ext, int msgType) throws IOException {
		BaseChatMessage bcm;

		// The file key is "<own personId>_<fileId>", for example person 7 and file 99 give "7_99";
		// IOException reaches the caller.
		bcm = new BaseChatMessage(actionId, userId + "", BaseChatMessage.getRecordContent(fileId, msgType), GlobalData.currentAccount.person.personId + "_" + fileId, ext, msgType);

		return bcm;
	}

	public BaseChatMessage createFileMultiBaseChatMessage(int actionId, String recvIds, long fileId, String ext, int msgType, BaseChat bc)
			throws IOException {
		BaseChatMessage bcm;

		bcm = new BaseChatMessage(actionId, recvIds, BaseChatMessage.getRecordContent(fileId, msgType), GlobalData.currentAccount.person.personId
				+ "_" + fileId, ext, msgType);

		bcm.setCreateId(bc.createId);
		// The same chatId fallback applies as for text messages.
		if (bc.chatId != 0) {
			bcm.setChatId(bc.chatId);
		}
		else {
			bcm.setChatId(System.currentTimeMillis());
		}

		return bcm;
	}

	public BaseChatMessage createBroadCastMessage(int actionId, String recvId, String message) {
		BaseChatMessage bcm = null;
		try {
			// Broadcasts use the receiver string as given, with type 0 and no createId or chatId.
			bcm = new BaseChatMessage(actionId, recvId, message, "", null, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bcm;
	}

}
