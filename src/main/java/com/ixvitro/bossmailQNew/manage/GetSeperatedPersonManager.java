/*
 * Requests and applies the server's lists of isolated person and department ids, for both chat
 * isolation and file-sending isolation. sendRequest puts an isolation-id command on the "QServer"
 * send list. execute parses the reply and reads a type code. It clears the matching cache in
 * SeperatedInfoCache or FileSeperatedInfoCache, resets the matching all-forbid flag in GlobalData,
 * then refills that cache from the ids that follow. An id of 0 sets the all-forbid flag instead of
 * being cached.
 */
package com.ixvitro.bossmailQNew.manage;

import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.FileSeperatedInfoCache;
import com.ixvitro.bossmailQNew.data.cache.SeperatedInfoCache;
import com.ixvitro.bossmailQNew.socket.data.SMessageCmd;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;

import org.apache.log4j.Logger;

public class GetSeperatedPersonManager {

	/**
	 * Type codes 1 to 4 pick which cache and which GlobalData flag a reply updates; with any other
	 * code nothing is cleared and the ids are read but dropped.
	 */
	public static final int SEPERATED_ACCOUNT = 1;
	
	public static final int SEPERATED_DEPT = 2;
	
	public static final int SEND_FILE_SEPERATED_ACCOUNT = 3;
	
	public static final int SEND_FILE_SEPERATED_DEPT = 4;
	
	private final static Logger logger = Logger.getLogger("");
	
	/**
	 * 发送获取分隔人员/部门的请求
	 * @throws IOException 
	 */
	public void sendRequest(IMessageCallBack callBack)
			throws IOException {
		SMessageCmd smc = new SMessageCmd(CommandConstant.CMDG_ISOLATIONID);
		smc.setmCallback(callBack);
		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(smc);
	}
	/**
	 * 处理服务器返回的分隔人员/部门数据
	 * @throws ConvertDataException
	 */
	public void execute(byte[] inBuf)
			throws ConvertDataException {
		// The packet header is read first so its mDataLen can size the id loop, which leaves the
		// parser on the type field.
		DataParser dp = new DataParser(inBuf);	
		SMessagePacket smPacket = new SMessagePacket();
		smPacket.fromBytes(dp);
		
		int type = (int) dp.parseLong();
		
     	// Clearing before the loop makes each reply replace the whole list for its type instead of
     	// adding to it.
     	if(type == SEPERATED_ACCOUNT)
     	{
     		SeperatedInfoCache.clearDeletedPerson();
     		GlobalData.isAllPersonForbid=false;
     	}
 		else if(type == SEPERATED_DEPT)
 		{
 			SeperatedInfoCache.clearDeletedDept();
 			GlobalData.isAllDeptForbid=false;
 		}
		else if(type == SEND_FILE_SEPERATED_ACCOUNT)
		{
			FileSeperatedInfoCache.clearDeletedPerson();
     		GlobalData.isAllPersonForbidSendFile=false;
		}
		else if(type == SEND_FILE_SEPERATED_DEPT)
		{
			FileSeperatedInfoCache.clearDeletedDept();
			GlobalData.isAllDeptForbidSendFile=false;
		}
     	
     	// The count takes each field as 4 bytes and removes the type field; e.g. mDataLen 16 gives
     	// 16 / 4 - 1 = 3 ids, and mDataLen 4 gives 0, leaving the cache empty and the flag false.
     	int n = smPacket.mDataLen / 4 - 1;//减去一个type字段长度
 		for (int i = 0; i < n; i++)
 		{
 			long sepreatedBy = dp.parseLong();
 			if(type == SEPERATED_ACCOUNT)
 			{
 				// Id 0 stands for every person, so it sets the flag and is not added to the cache;
 				// the same holds in the three branches below.
 				if(sepreatedBy==0)
 				{
 					GlobalData.isAllPersonForbid=true;
 				}else{
 					SeperatedInfoCache.addSeperatedPersons(sepreatedBy);
 				}
 			}
 			else if(type == SEPERATED_DEPT)
 			{
 				if(sepreatedBy==0)
 				{
 					GlobalData.isAllDeptForbid=true;
 				}else{
 					SeperatedInfoCache.addSeperatedDepts(sepreatedBy);
 				}
 			}
			else if(type == SEND_FILE_SEPERATED_ACCOUNT)
			{
				if(sepreatedBy==0)
				{
					GlobalData.isAllPersonForbidSendFile=true;
				}else{
					FileSeperatedInfoCache.addSeperatedPersons(sepreatedBy);
				}
			}
			else if(type == SEND_FILE_SEPERATED_DEPT)
			{
				if(sepreatedBy==0)
				{
					GlobalData.isAllDeptForbidSendFile=true;
				}else{
					FileSeperatedInfoCache.addSeperatedDepts(sepreatedBy);
				}
			}
 		}
 		// All four caches are logged whatever the type, so each line shows the full isolation
 		// state after a reply.
 		logger.info("type:"+type+" count:"+n
 				+" SeperatedPersons:"+SeperatedInfoCache.getSeperatedPersons()
				+" SeperatedDepts:"+SeperatedInfoCache.getSeperatedDepts()
				+" SendFileSeperatedPersons:"+FileSeperatedInfoCache.getSeperatedPersons()
				+" FileSendSeperatedDepts:"+FileSeperatedInfoCache.getSeperatedDepts());
	}
}
