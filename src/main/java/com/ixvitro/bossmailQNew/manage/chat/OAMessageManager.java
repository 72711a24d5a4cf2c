/*
 * Stores incoming OA notices. execute reads a packet header, a server sequence id and a send time.
 * executeLogic then decodes a log time and five length-prefixed strings into an OAMessage and
 * hands it to saveOAMessage. That method advances the stored maximum sequence id, inserts the
 * notice under the OA list chat, notifies listeners and runs the ring step. The inherited
 * saveMessage and sendRequest are overridden to return null.
 */
package com.ixvitro.bossmailQNew.manage.chat;

import com.ixvitro.bossmailQNew.data.BaseChatMessage;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.data.entity.ChatMessage;
import com.ixvitro.bossmailQNew.data.entity.OAMessage;
import com.ixvitro.bossmailQNew.database.OAMessageDB;
import com.ixvitro.bossmailQNew.manage.OAStateListenerManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.SendPacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 接收到oame消息管理
 * 
 * 
 */
public class OAMessageManager extends MessageManager {


	/**
	 * 资讯消息离线
	 * 
	 * @throws ConvertDataException
	 */
	@Override
	public void execute(byte[] b, boolean offline) throws ConvertDataException {
		dp = new DataParser(b);
		smp = new SMessagePacket();
		smp.fromBytes(dp);
		long rev_sid = dp.parseLongLong();
		long send_time = dp.parseLong() * 1000;
		// The server sid is passed as _rev_sid, and local_rev_sid is 0.
		executeLogic(dp, offline, 0, rev_sid, send_time, false);
	}

	@Override
	public BaseChat executeLogic(DataParser dp, boolean offline,
			long local_rev_sid, long _rev_sid, long local_send_time,
			boolean state) throws ConvertDataException {
		long logTime = dp.parseLong() * 1000;
		// Each string is preceded by its length: the length is read first, then the string of that
		// length.
		String oaSystemName = dp.parseStringNo0((int) dp.parseLong());
		String senderMail = dp.parseStringNo0((int) dp.parseLong());
		String senderName = dp.parseStringNo0((int) dp.parseLong());
		String subject = dp.parseStringNo0((int) dp.parseLong());
		String content = dp.parseStringNo0((int) dp.parseLong());

		OAMessage oam = new OAMessage();
		oam.state = state;
		oam.rev_sid = _rev_sid;
		oam.logTime = logTime;
		oam.oaSystemName = oaSystemName;
		oam.senderMail = senderMail;
		oam.senderName = senderName;
		oam.subject = subject;
		oam.content = content;

		saveOAMessage(oam, offline);
		return null;
	}

	/**
	 * 保存oa对象到数据库
	 * 
	 * @param oam
	 * @param offline
	 */
	public void saveOAMessage(OAMessage oam, boolean offline) {
		long rec_sid = OAMessageDB.getMaxRecSid();
		// The stored maximum only moves forward; an older or equal sid leaves it unchanged.
		if (oam.rev_sid > rec_sid) {
			OAMessageDB.setMaxRecSid(oam.rev_sid);
		}

		BaseChat oalist = BaseChatCache
				.getBasechatByLocalType(ChatMessage.LOCAL_TYPE_OAMESSAGE);

		OAMessageDB oAMessageDB = new OAMessageDB();
		oAMessageDB.insertOAMsg(oalist, oam);// 插入到数据库
		OAStateListenerManager.notifyReceiveNewMsg(oam);
		BaseChatCache.addToCacheBaseChat(oalist);
		// A placeholder message of type 17 carrying the log time feeds the ring step.
		BaseChatMessage bcm = new BaseChatMessage(17, 0,
				"", 0, "", new ArrayList(), oam.logTime,
				false, 0, 0, "", 0, 0);
		// The partner shows both the sender and the system, as in "Admin(HR)".
		oalist.partner = oam.senderName + "(" + oam.oaSystemName + ")";
		ringAfterSaveMessage(bcm, oalist, false, oam.state, offline, false);
		// UI notices are raised only for live messages, not during offline replay.
		if (!offline) {
			BaseChatCache.notifyOAMsg(oalist, oam, oam.state);
		}
		if (!offline && BaseChatCache.iMainNotice != null) {
			BaseChatCache.iMainNotice.update(true);
		}
	}

	@Override
	public BaseChat saveMessage(BaseChatMessage cm, boolean offline) {
		return null;
	}

	@Override
	public BaseChat sendRequest(SendPacket sp) throws IOException {
		return null;
	}
}
