/*
 * Turns a raw new-mail push into an unread chat entry and announces it. The bytes are read
 * strictly in order: a short length, a short command, a long sequence number and a long session
 * ID, then a long data length, then a length-prefixed folder, mid, sender and title. The entry is
 * written to BaseChatCache and any registered main or new-mail listeners are told. When the client
 * is not on top, the application is also handed the cached entry of server type 14.
 */
package com.ixvitro.bossmailQNew.manage.mserver;

import android.os.Message;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.service.CrashApplication;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessage;
import com.ixvitro.comm.thread.data.tool.DataParser;

import org.apache.log4j.Logger;

public class MserverNewMailNotifyManager {
	private DataParser dataParser;
	private SMessage smessage;
	private static final Logger logger = Logger.getLogger("");
	public void execute(byte[] messageBytes) throws ConvertDataException {
		
		dataParser = new DataParser(messageBytes);
		smessage = new SMessage();
		

		smessage.mLen = dataParser.parseShort();

		smessage.mCmd = dataParser.parseShort();

		smessage.mSeqNum = dataParser.parseLong();

		smessage.mSessionID = dataParser.parseLong();
		
		// Read only to move the parser past it and to show it in the log line.
		long mDataLen = dataParser.parseLong();
		long folderLen = dataParser.parseLong();
		// A zero folder or mid length ends the call before any cache change or notification, so
		// that push leaves no trace but the parse.
		if (folderLen == 0) return;
		String folder = dataParser.parseString((int) folderLen);
		long midLen = dataParser.parseLong();
		if (midLen == 0) return;
		String mid = dataParser.parseString((int) midLen);
		
		long senderLen = dataParser.parseLong();
		// Unlike folder and mid, a zero sender or title length does not stop processing.
		String sender = ZzyUtil.decodeFun(dataParser.parseString((int) senderLen));
		
		long titleLen = dataParser.parseLong();
		String title = ZzyUtil.decodeFun(dataParser.parseString((int) titleLen));
		logger.info("Mserver--sm:"+smessage+" mDataLen:"+mDataLen+" folderLen:"+folderLen+" folder:"+folder+" midLen:"+midLen+" mid:"+mid+" sender:"+sender+" title:"+title);
		
		
		// The folder goes into partner and the mid into currentPartner. The subject joins sender
		// and title with a colon, so sender "a" and title "b" give "a:b".
		BaseChat ch = new BaseChat();
		ch.unReadNum = 1;
		ch.partner = folder;
		ch.currentPartner = mid;
		ch.subject = sender+":"+title;
		ch.type = 14;
		ch.lastUpdateTime = System.currentTimeMillis();
		ch.state = 0;

		// 更新basechat
		BaseChatCache.updateSingleBaseChat(ch);
		if (BaseChatCache.iMainNotice != null)
			BaseChatCache.iMainNotice.update(true);
		
		if (BaseChatCache.iNewMailNotice!=null)
			BaseChatCache.iNewMailNotice.updateNewMail();
		
		if(!ZzyUtil.isClientRunTop(GlobalData.appContext)){
			Message m = new Message();
			m.what = 549;
			m.obj = BaseChatCache.getBasechatByServerType((short) 14);
			((CrashApplication) GlobalData.appContext.getApplication())
			.sendMessage(m);
		}
		
	}

}
