/*
 * Fetches advertisement updates from the server and stores them. sendRequest queues a select
 * command for the "QServer" send list, carrying the last stored advertisement update time. execute
 * parses the reply into FeedAdvertiseData records and applies each to the database inside one
 * transaction. It then saves the newest update time and notifies the static listener list, so the
 * stored time is what the next request asks from.
 */
package com.ixvitro.bossmailQNew.manage.feedadv;

import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.URLAttachDB;
import com.ixvitro.bossmailQNew.feedDatabase.FeedAdvertiseDB;
import com.ixvitro.bossmailQNew.socket.data.SMessageAck;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Feed广告管理。
 * 
 */
public class FeedAdvertiseManager {

	private static Logger logger = Logger.getLogger("");

	/**
	 * 发送请求。
	 * 
	 * @throws IOException
	 */
	public void sendRequest() throws IOException {
		// Last saved time in seconds, as written by execute.
		long time = SystemSetting
				.getInstance()
				.getUpdateTime(
						GlobalConstant.SP_ADVERTISE_UPDATE_TIME);
		SMessageAck msg = new SMessageAck(time,
				CommandConstant.CMDG_QSAD_SELECT);
		BQQueueManager.getInstance().getSendMessageList(
				"QServer").putMessage(msg);
		logger.info("FeedAdvertiseManager->sendRequest:" + msg);
	}

	/**
	 * 保存Feed广告。
	 * 
	 * @param recvData
	 * @throws ConvertDataException
	 */
	public void execute(byte[] recvData) throws ConvertDataException {
		DataParser dp = new DataParser(recvData);
		SMessagePacket rPacket = new SMessagePacket();
		rPacket.fromBytes(dp);

		// The record count follows the packet header, and each record consumes its own bytes from
		// the same parser, so records must be read strictly in order.
		int msgCount = (int) dp.parseLong();
		List<FeedAdvertiseData> msgs = new ArrayList<FeedAdvertiseData>(msgCount);
		long lastTime = 0L;
		for (int i = 0; i < msgCount; i++) {
			FeedAdvertiseData sMsg = new FeedAdvertiseData();
			sMsg.convertByDp(dp);
			msgs.add(sMsg);
			// Keeps the largest update time in milliseconds, e.g. records at 2000 and 5000 leave
			// 5000, later stored as 5.
			lastTime = lastTime > sMsg.updateTime ? lastTime : sMsg.updateTime;
		}
		logger.info("FeedAdvertiseManager->execute:" + msgs);
		// An empty reply changes nothing, does not move the stored time and notifies nobody.
		if (msgs.size() > 0) {
			FeedAdvertiseDB db = new FeedAdvertiseDB();
			URLAttachDB urlDb = new URLAttachDB();
			urlDb.beginTransaction();
			// setTransactionSuccessful and the listener call are reached only if every record and
			// the time update succeed; any exception is printed and skips both.
			try {
				for (FeedAdvertiseData msg : msgs) {
					msg.handleDatabase(db, urlDb);
				}
				SystemSetting.getInstance().setUpdateTime(lastTime/1000,
						GlobalConstant.SP_ADVERTISE_UPDATE_TIME);
				urlDb.setTransactionSuccessful();
				notifyIFeedAdvertiseChanged();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				urlDb.endTransaction();
			}
		}
	}

	/**
	 * Shared by all instances; notifyIFeedAdvertiseChanged calls the listeners in registration
	 * order.
	 */
	private static Vector<IFeedAdvertiseListener> listeners = new Vector<IFeedAdvertiseListener>();

	/**
	 * 监听。
	 * 
	 * @param listener
	 */
	public static void registerListener(IFeedAdvertiseListener listener) {
		listeners.add(listener);
	}

	/**
	 * 取消监听。
	 * 
	 * @param listener
	 */
	public static void removeListener(IFeedAdvertiseListener listener) {
		listeners.remove(listener);
	}

	/**
	 * 通知数据更新。
	 */
	public static void notifyIFeedAdvertiseChanged() {
		for (IFeedAdvertiseListener listener : listeners) {
			listener.onFeedAdvertsesChanged();
		}
	}
}
