/*
 * Keeps the OA message list for the OA message manager screen, reading it from the OAMsgCache
 * singleton and switching to a database search result while a search is active. Reload and
 * load-more calls go through the cache, re-read its list and then post an empty message to the
 * handler, code 3 after a reload and 2 after loading more. Deletion removes ids from both lists,
 * deletes them through OAMessageDB and resets the subject of the OA conversation.
 */
package com.ixvitro.bossmailQNew.activity.chatManager;

import android.content.Context;
import android.os.Handler;

import com.ixvitro.bossmailQNew.data.cache.BaseChatCache;
import com.ixvitro.bossmailQNew.data.cache.OAMsgCache;
import com.ixvitro.bossmailQNew.data.entity.OAMessage;
import com.ixvitro.bossmailQNew.database.OAMessageDB;
import com.ixvitro.bossmailQNew.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class OAMsgManagerModel {
	private List<OAMessage> dataList;
	
	private boolean isSearch = false;
	private List<OAMessage> searchList;
	private Handler handler;
	
	public OAMsgManagerModel(Handler h,Context context){
		handler = h;
		searchList = new ArrayList<>();
	}
	
	/**
	 * The handler message is sent after the list is refreshed, and the cache's full-data flag is
	 * returned after that.
	 */
	public boolean reloadData(){
		OAMsgCache.getInstance().loadData();
		refreshDataList();
		handler.sendEmptyMessage(3);
		return OAMsgCache.getInstance().getIsFullData();
	}
	
	/**
	 * dataList is whatever list the cache returns; it is re-read after every cache change so it
	 * follows the cache.
	 */
	public void refreshDataList(){
		dataList = OAMsgCache.getInstance().getOAMsgList();
	}
	
	public boolean loadMoreData(long logTime, int type){
		OAMsgCache.getInstance().loadMoreData(logTime, type);
		refreshDataList();
		handler.sendEmptyMessage(2);
		return OAMsgCache.getInstance().isFullData();
	}
	
	public List<OAMessage> getDataList(){
		// While a search is active callers get the search result, otherwise the cached list.
		if(isSearch){
			return searchList;
		}else{
			return dataList;
		}
	}
	
	public void addItem(OAMessage message){
		OAMsgCache.getInstance().addItem(message);
		refreshDataList();
	}
	
	public void removeItem(long baseChatId){
		OAMsgCache.getInstance().removeItems(baseChatId);
		refreshDataList();
	}
	
	/**
	 * Returns the log time of the last entry, or the current time when the list is empty.
	 */
	public long getLastUpdateTime(){
        if(dataList.size()>0){
        	return dataList.get(dataList.size() - 1).logTime;
		}
        return System.currentTimeMillis();
	}
	
	public boolean getIsSearch(){
		return isSearch;
	}
	
	/**
	 * Each entry is checked against every id; on a match it is removed, i steps back so the
	 * shifted element is checked too, and the id loop breaks. For ids [5, 9] and entries [5, 9,
	 * 7], both 5 and 9 go and 7 stays.
	 */
	public void deleteOAMessageList(List<Long> baseChatIds){
		if(dataList!=null){
			for(int i=0;i<dataList.size();i++){
				for(long id : baseChatIds){
					if(dataList.get(i).id == id){
						dataList.remove(i);
						i--;
						break;
					}
				}
			}
		}
		if(searchList!=null){
			for(int i=0;i<searchList.size();i++){
				for(long id : baseChatIds){
					if(searchList.get(i).id == id){
						searchList.remove(i);
						i--;
						break;
					}
				}
			}
		}
		OAMessageDB oaMessageDb = new OAMessageDB();
		oaMessageDb.deleteByIds(baseChatIds);
		// The OA conversation row reads the newest OA message left, or nothing when none is left.
		List<OAMessage> left = oaMessageDb.getLatestOAMsg();
		BaseChatCache.reSetSubject(BaseChatCache.getBasechatByLocalType((short) 17).id,
				left.isEmpty() ? "" : left.get(0).subject);
	}
	
	/**
	 * The list is cleared and the search flag set before the query, and the key is escaped first;
	 * if the query throws, searchList stays the cleared list, so the search shows nothing.
	 */
	public void search(final String searchKey){
		searchList.clear();
		isSearch = true;
		OAMessageDB baseChatDb = new OAMessageDB();
		baseChatDb.beginTransaction();
		try {
			searchList = baseChatDb.getSuitOAMsgByKey(StringUtil.insertEscapeChar(searchKey));
		} catch (Exception e) {
			System.out.println(e);
		} finally {
			baseChatDb.endTransaction();
		}
	}


	/**
	 * Clears the list that search last assigned, which is the list the database returned.
	 */
	public void cancelSearch() {
		isSearch = false;
		searchList.clear();
	}
}
