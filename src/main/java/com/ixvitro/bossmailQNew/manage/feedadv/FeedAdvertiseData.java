/*
 * Decodes one advertisement record from a DataParser stream and applies it to the database.
 * convertByDp reads the update time, id and state first. Only records in the normal state carry
 * more fields: type, priority, four length-prefixed strings and a counted list of attachment URLs,
 * which are packed into a FeedAdvertisement. handleDatabase must run after convertByDp. A deleted
 * record removes its row by id, and a normal record saves the built advertisement with its
 * attachments.
 */
package com.ixvitro.bossmailQNew.manage.feedadv;

import com.ixvitro.bossmailQNew.data.entity.FeedAdvertise;
import com.ixvitro.bossmailQNew.data.entity.URLAttach;
import com.ixvitro.bossmailQNew.database.URLAttachDB;
import com.ixvitro.bossmailQNew.feedDatabase.FeedAdvertiseDB;
import com.ixvitro.bossmailQNew.model.feedadv.AbsURLAttach;
import com.ixvitro.bossmailQNew.model.feedadv.FeedAdvertisement;
import com.ixvitro.bossmailQNew.model.feedadv.URLAttachFactory;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告推送数据。
 * 
 */
public class FeedAdvertiseData {


	/** 广告数据。 */
	private FeedAdvertisement feedAdv;
	/** 广告状态。 */
	public static final int STATE_DELETE = 0;
	public static final int STATE_NORMAL = 1;
	private short state;
	/** 广告编号。 */
	private long sid;
	/** 广告更新时间。 */
	public long updateTime;

	/**
	 * 通过DP转化数据。
	 * 
	 * @param dp
	 * @throws ConvertDataException
	 */
	public void convertByDp(DataParser dp) throws ConvertDataException {
		// Time arrives in seconds and is kept in milliseconds, e.g. 1500 becomes 1500000;
		// FeedAdvertiseManager divides by 1000 again when it stores the newest time.
		updateTime = dp.parseLong()*1000;
		sid = dp.parseLong();
		state = dp.parseShort();

		// Deleted records stop here, so the parser is left just after the state and feedAdv is not
		// built.
		if (state != STATE_NORMAL)
			return;

		FeedAdvertise msg = new FeedAdvertise();
		msg.updateTime = updateTime;
		msg.sid = sid; 
		msg.type = dp.parseShort();
		msg.priority = dp.parseShort();
		// Each string is preceded by its byte length, read as a long and narrowed to int.
		msg.hostName = dp.parseString((int) dp.parseLong());
		msg.headPicUrl = dp.parseString((int) dp.parseLong());
		msg.url = dp.parseString((int) dp.parseLong());
		msg.summary = dp.parseString((int) dp.parseLong());
		int size = (int) dp.parseLong();

		List<AbsURLAttach> attachs = new ArrayList<AbsURLAttach>(size);
		// Every attachment gets the same type value 1 and is tied to the advertisement through its
		// sid.
		short type = 1;
		for (int i = 0; i < size; i++) {
			URLAttach attach = new URLAttach();
			attach.type = type;
			attach.msgId = msg.sid;
			attach.url = dp.parseString((int) dp.parseLong());
			attachs.add(URLAttachFactory.createURLAttach(attach));
		}

		feedAdv = new FeedAdvertisement(msg, attachs);
	}

	/**
	 * 数据库处理。
	 * 
	 * @param db
	 */
	public void handleDatabase(FeedAdvertiseDB db, URLAttachDB urlAttachDb) {

		// Deletion needs only the sid, which is why convertByDp reads it before checking the
		// state.
		if (state == STATE_DELETE)
			db.deleteItemByIdCompletely(sid);
		else
			feedAdv.saveToDB(db, urlAttachDb);
	}

	@Override
	public String toString() {
		return "FeedAdvertiseData [feedAdv=" + feedAdv + ", state=" + state
				+ ", sid=" + sid + ", updateTime=" + updateTime + "]";
	}

	
	
}
