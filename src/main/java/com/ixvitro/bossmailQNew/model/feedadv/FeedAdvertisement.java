/*
 * Pairs one FeedAdvertise entity with its URL attachments and writes both to the databases.
 * saveToDB inserts everything when no row with the advertisement's sid exists. Otherwise it
 * updates that row and reconciles the stored attachments with the current list by position.
 */
package com.ixvitro.bossmailQNew.model.feedadv;

import com.ixvitro.bossmailQNew.data.entity.FeedAdvertise;
import com.ixvitro.bossmailQNew.data.entity.URLAttach;
import com.ixvitro.bossmailQNew.database.URLAttachDB;
import com.ixvitro.bossmailQNew.feedDatabase.FeedAdvertiseDB;

import java.util.List;

/**
 * 广告资讯
 * 
 */
public class FeedAdvertisement {

	private FeedAdvertise fa;
	private List<AbsURLAttach> attachList;

	public FeedAdvertisement(FeedAdvertise fa, List<AbsURLAttach> attachList) {
		this.fa = fa;
		this.attachList = attachList;
	}

	public String getName() {
		return fa.hostName;
	}

	public String getSummary() {
		return fa.summary;
	}

	public List<AbsURLAttach> getAttachList() {
		return this.attachList;
	}

	public String getUrl() {
		return fa.url;
	}

	public String getHeadPicUrl() {
		return fa.headPicUrl;
	}

	/**
	 * 对于数据更新的处理
	 * 
	 * @param feedDb
	 * @param attachDb
	 */
	public void saveToDB(FeedAdvertiseDB feedDb, URLAttachDB attachDb) {
		// Existence is decided by sid alone. The else branch looks up old attachments with that
		// sid as msgId, so attachments inserted here are found again only if their msgId holds
		// that sid.
		if (feedDb.findItemById(fa.sid) == null) {
			feedDb.addItem(fa);

			for (AbsURLAttach attach : attachList) {
				attach.insertToDB(attachDb);
			}
		} else {
			
			feedDb.updateItem(fa);
			
			List<URLAttach> list = attachDb.findAttachListByMsgId(fa.sid);
			
			// 将链接从头往后排
			int dbSize = list.size();
			int attachSize = attachList.size();
			
			int i = 0;
			// i is shared by all three loops: stored rows are reused pairwise, then leftover rows
			// are removed, then leftover attachments are inserted. Example: 3 stored and 2 new
			// give 2 updates and 1 removal; 1 stored and 3 new give 1 update and 2 inserts.
			for (i = 0; i < dbSize && i < attachSize; i++) {
				attachList.get(i).updateToDB(attachDb, list.get(i).id);
			}
			
			for (int j = i; j < dbSize; j++) {
				attachDb.removeItem(list.get(j));
			}
			
			for (; i < attachSize; i++) {
				attachList.get(i).insertToDB(attachDb);
			}
		}
	}

	@Override
	public String toString() {
		return "FeedAdvertisement [fa=" + fa + ", attachList=" + attachList + "]";
	}

}
