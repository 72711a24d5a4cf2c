/*
 * Syncs deletions from the company directory, using SystemSetting's stored delete time as the
 * watermark in the request and replacing it with the time returned in each reply. The reply is a
 * time followed by ids. Each id is treated as a person if PersonCache knows it, otherwise as a
 * department. If the current user's own id is listed and a handler is registered, the account is
 * flagged and the UI is told the account is no longer valid.
 */
package com.ixvitro.bossmailQNew.manage;

import android.os.Handler;

import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.cache.FeedCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Person;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.socket.data.SMessageAck;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 获取已删除 公司通讯录 成员
 * 
 */
public class GetDeletedPersonManager {

	private SystemSetting setting = SystemSetting.getInstance();
	private static final Logger logger = Logger.getLogger(GetDeletedPersonManager.class);
	/**
	 * Registered by the UI; while null, the user's own id is processed like any other person
	 * instead of ending the session.
	 */
	public static Handler handler;

	public void sendRequest(IMessageCallBack callback) throws IOException {
		SMessageAck im = new SMessageAck(setting.getPersonDeleteTime(), CommandConstant.CMDG_CONTACT_DELSELECT);
		im.setmCallback(callback);
		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(im);
	}

	/**
	 * 处理服务器返回的已删除成员和部门
	 * 
	 * @param data
	 * @throws ConvertDataException
	 */
	public void execute(byte[] data) throws ConvertDataException {
		DataParser dp = new DataParser(data);
		SMessagePacket smp = new SMessagePacket();
		smp.fromBytes(dp);
		long time = dp.parseLong();
		// On the very first sync the stored time is 0, so listed ids are ignored and only the new
		// time is saved.
		if (setting.getPersonDeleteTime() != 0) {
			// Subtracts the 4-byte time and divides by 4 bytes per id, so mDataLen 16 yields 3
			// ids.
			int count = (smp.mDataLen - 4) / 4;
			logger.info("getdelete count:" + count);
			List<Long> personIds = new ArrayList<Long>();
			List<Long> deptIds = new ArrayList<Long>();
			for (int i = 0; i < count; i++) {
				long id = dp.parseLong();
				if (id != 0) {
					if (id == GlobalData.currentPersonId) {
						if (id == GlobalData.currentPersonId) {
							
							// 自己的被删出公司通讯录
							if (handler != null) {
								// Saves the time before returning, because the return skips the
								// save at the end of the method.
								setting.setPersonDeleteTime(time);
								GlobalData.IS_ACCOUNT_ONLINE = 1;
								handler.sendEmptyMessage(3);//账号失效
								return;
							}
						}
						
					}
					Person person = PersonCache.getPersonById(id);
					if (person != null) {
						// type true marks a person already removed, so repeats and previously
						// deleted people are skipped and notified only once.
						if(!person.type){
							DepartmentCache.removeDeptPerson(person);
							personIds.add(id);
							person.type = true;
							PersonCache.notifyRemoveContactChange(person);
						}
					} else {
						// Any id not found in PersonCache is taken to be a department id.
						DepartmentCache.removeDeptById(id);
						deptIds.add(id);
					}
				}
			}
			if (personIds.size() > 0) {
				PersonCache.updatePersonDelete(personIds);
				FeedCache.getInstance().deletePersonsFeedAndComment(personIds);
			}
			if (deptIds.size() > 0) {
				DepartmentCache.updateDeptDelete(deptIds);
			}
		}
		// Stored even when nothing was deleted, so the next request starts from this reply's time.
		setting.setPersonDeleteTime(time);
	}
}
