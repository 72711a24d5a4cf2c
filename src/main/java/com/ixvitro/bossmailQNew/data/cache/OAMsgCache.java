/*
 * Holds the OA message list. loadData fills it with the latest rows and turns on live additions.
 * loadMoreData appends further pages, and releaseList empties the list and turns additions off
 * again.
 */
package com.ixvitro.bossmailQNew.data.cache;

import com.ixvitro.bossmailQNew.activity.OAMessageListActivity;
import com.ixvitro.bossmailQNew.data.entity.OAMessage;
import com.ixvitro.bossmailQNew.database.OAMessageDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *OAMessageListActivity  oa消息内存缓存
 * 
 * */
public class OAMsgCache {
	
	private static OAMsgCache instance;
	
	public static OAMsgCache getInstance(){
		if(instance == null){
			instance = new OAMsgCache();
		}
		return instance;
	}
	
	private List<OAMessage> addOAList = new ArrayList<OAMessage>();
	private static List<OAMessage> oaMsgList = new ArrayList<OAMessage>();
	
	private static boolean isNeedList = false;
	private static boolean isFullData;
	
	public void loadData() {
		isNeedList = true;
		List<OAMessage> latestList = new OAMessageDB().getLatestOAMsg();
		synchronized (oaMsgList) {
			oaMsgList.clear();
			oaMsgList.addAll(latestList);
		}
		// Fewer than 100 rows clears isFullData; for example, 40 rows gives false and 100 gives
		// true.
		if(oaMsgList.size() < 100){
			isFullData = false;
		}else {
			isFullData = true;
		}
	}
	
	public void loadMoreData(long oaMsgPointId,int limit){
		addOAList.clear();
		// addOAList is replaced by the new page, so getAddOAMsg returns only the last page. A page
		// shorter than limit clears isFullData.
		addOAList = new OAMessageDB().getMore(oaMsgPointId, limit);
		synchronized (oaMsgList) {
			oaMsgList.addAll(addOAList);
		}
		if(addOAList.size() < limit){
			isFullData = false;
		}else {
			isFullData = true;
		}
	}
	
	public List<OAMessage> getOAMsgList(){
		return oaMsgList;
	}
	
	public boolean isFullData(){
		return isFullData;
	}
	
	public List<OAMessage> getAddOAMsg(){
		return addOAList;
	}
	
	public void addItem(OAMessage msg){
		// Messages that arrive before loadData or after releaseList are dropped, because
		// isNeedList is false then.
		if(msg == null || !isNeedList){
			return;
		}
		
		synchronized (oaMsgList) {
			oaMsgList.add(msg);
			Collections.sort(oaMsgList, new OAMessageListActivity.OAMsgComparetor());
		}
	}
	
	public void removeItems(long id){
		synchronized (oaMsgList) {
			if(oaMsgList != null && oaMsgList.size() > 0){
				for(OAMessage msg : oaMsgList){
					if(msg.id == id){
						oaMsgList.remove(msg);
						// The break ends the loop before the iterator is used again after the
						// removal.
						break;
					}
				}
			}
		}
	}
	
	public void releaseList(){
		oaMsgList.clear();
		addOAList.clear();
		isNeedList = false;
	}

	public boolean getIsFullData() {
		return isFullData;
	}
	
}
