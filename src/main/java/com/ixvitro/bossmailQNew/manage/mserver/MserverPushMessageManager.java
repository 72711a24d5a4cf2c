package com.ixvitro.bossmailQNew.manage.mserver;

import android.os.Message;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.entity.BaseChat;
import com.ixvitro.bossmailQNew.service.CrashApplication;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import org.apache.log4j.Logger;

public class MserverPushMessageManager {

	private static final Logger logger = Logger.getLogger("");
	public void execute(byte[] messageBytes) throws ConvertDataException {
		
		DataParser dataParser = new DataParser(messageBytes);
		SMessagePacket smessage = new SMessagePacket();
		// fromBytes consumes the packet header, so the parser now stands at the folder count.
		smessage.fromBytes(dataParser);
		
		// Layout: folder count, then per folder an unused value and a mail count, then per mail
		// uid, folder, mid, sender and title, with each string length-prefixed.
		long folderNum = dataParser.parseLong();
		String folder = "";
		String mid = "";
		String sender = "";
		String title = "";
		int unReadNum=0;;
		for(int folderIndex = 0;folderIndex<folderNum;folderIndex++){
			// per-folder header value, not used
			dataParser.parseLong();
			long mailNum = dataParser.parseLong();
			for(int mailIndex = 0;mailIndex<mailNum;mailIndex++){
				
				//uid
				long syncUid = dataParser.parseLong();
				
				//folder
				long folderLen = dataParser.parseLong();
				// Mails with an empty folder or mid are not counted in unReadNum.
				if(folderLen==0)
					continue;
				String mailFolder = dataParser.parseString((int) folderLen);
				long midLen = dataParser.parseLong();
				if(midLen==0)continue;
				mid = dataParser.parseString((int) midLen);
				
				long senderLen = dataParser.parseLong();
				sender = dataParser.parseString((int) senderLen);
				if(sender!=null){
					sender = ZzyUtil.decodeFun(sender);
				}
				
				long titleLen = dataParser.parseLong();
				title = dataParser.parseString((int) titleLen);
				if(title!=null)
					title = ZzyUtil.decodeFun(title);
				// For example, two folders with 3 and 2 counted mails give unReadNum 5.
				unReadNum++;
				logger.info("Mserver--folderLen:"+folderLen+" folder:"+mailFolder+" midLen:"+midLen+" mid:"+mid+" sender:"+sender+" title:"+title);
				// Only the last counted mail's folder, mid, sender and title survive the loops and
				// fill the single chat entry.
				folder = mailFolder;
				
				}
			}
		
		// Runs even when no mail was counted: the entry then gets unReadNum 0, empty folder and
		// mid, and subject ":".
		BaseChat ch = new BaseChat();
		ch.unReadNum = unReadNum;
		ch.partner = folder;
		ch.currentPartner = mid;
		ch.subject = sender+":"+title;
		ch.type = 14;
		ch.lastUpdateTime = System.currentTimeMillis();
		ch.state = 0;

		// 更新basechat
		BaseChatCache.updateSingleBaseChat(ch);
		BaseChatCache.iMainNotice.update(true);
		
		if (BaseChatCache.iNewMailNotice != null)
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
