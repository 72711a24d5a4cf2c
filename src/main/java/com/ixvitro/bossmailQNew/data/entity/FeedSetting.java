/*
 * Caches the feed settings in memory and stores them in a private SharedPreferences file named by
 * GlobalConstant.SP_FEED_SETTING. getInstance builds the single object and loads every value once
 * through loadData. Each setter then updates its field and commits to storage straight away. Most
 * keys end in "_" plus the current account's singleName, so each account keeps its own values; the
 * photo directory id uses one key for all accounts. The cached fields hold the account that was
 * current when loadData last ran, while setters write under the account that is current at the
 * time of the call.
 */
package com.ixvitro.bossmailQNew.data.entity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixvitro.bossmailQNew.data.GlobalConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.util.FileTypeUtil;
import com.ixvitro.bossmailQNew.util.ZzyUtil;

public class FeedSetting {
	
	/**
	 * Built on the first getInstance call and reused afterwards; this class never resets it.
	 */
	private static FeedSetting instance = null;
	
	public final static String SP_FEED_MESSAGE_MAX_UPDATE_TIME = "feed_message_max_update_time";
	public final static String SP_FEED_MAX_READ_MESSAGE_ID = "feed_max_read_message_id";
	public final static String SP_FEED_MAX_UPDATE_TIME = "feed_max_update_time";
	public final static String SP_FEED_HEAD_BG_PATH = "feed_head_bg_path";
	public final static String SP_FEED_CHOOSE_PHOTO_DIR_ID = "feed_choose_photo_dir_id";
	
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	
	private long feedMessageUpdateTime;
	private long lastReadFeedMessageMaxId;
	private long feedLastUpdateTime;
	private String feedHeaderBgPath;
	private String feedChoosePhotoDirId;
	
	public static FeedSetting getInstance() {
		if(null == instance) {
			instance = new FeedSetting();
			instance.loadData();
		}
		return instance;
	}
	
	/**
	 * Fetches the preferences object only when a global context exists. It creates a single
	 * editor, and every setter shares that editor.
	 */
	private void setSp() {
		if(sp == null &&  GlobalData.globalContext != null) {
			sp = GlobalData.globalContext.getSharedPreferences(GlobalConstant.SP_FEED_SETTING, Context.MODE_PRIVATE);
		}
		if(editor == null) {
			editor = sp.edit();
		}
	}

	public void loadData() {
		setSp();
		// Keys get the account suffix: with singleName "abc" this reads
		// "feed_max_update_time_abc". A missing key yields 0, or "" for strings.
		feedLastUpdateTime = sp.getLong(SP_FEED_MAX_UPDATE_TIME + "_" + GlobalData.currentAccount.singleName, 0);
		feedMessageUpdateTime = sp.getLong(SP_FEED_MESSAGE_MAX_UPDATE_TIME + "_" + GlobalData.currentAccount.singleName, 0);
		feedHeaderBgPath = sp.getString(SP_FEED_HEAD_BG_PATH + "_" + GlobalData.currentAccount.singleName, "");
		// This key has no account suffix, so the chosen photo directory is shared by every
		// account.
		feedChoosePhotoDirId = sp.getString(SP_FEED_CHOOSE_PHOTO_DIR_ID, "");
		lastReadFeedMessageMaxId = sp.getLong(SP_FEED_MAX_READ_MESSAGE_ID + "_" + GlobalData.currentAccount.singleName, 0);
	}

	public long getFeedMessageUpdateTime() {
		return feedMessageUpdateTime;
	}

	public void setFeedMessageUpdateTime(long feedMessageUpdateTime) {
		this.feedMessageUpdateTime = feedMessageUpdateTime;
		// commit writes synchronously, so the value is on disk before the setter returns.
		editor.putLong(SP_FEED_MESSAGE_MAX_UPDATE_TIME + "_" + GlobalData.currentAccount.singleName, this.feedMessageUpdateTime);
		editor.commit();
	}

	public long getLastReadFeedMessageMaxId() {
		ZzyUtil.printMessage("lastReadFeedMessageMaxId:"+lastReadFeedMessageMaxId);
		return lastReadFeedMessageMaxId;
	}

	public void setLastReadFeedMessageMaxId(long lastReadFeedMessageMaxId) {
		// The stored id only moves forward: if it holds 50, passing 40 or 50 does nothing, and
		// passing 60 stores 60.
		if(lastReadFeedMessageMaxId > this.lastReadFeedMessageMaxId){
			this.lastReadFeedMessageMaxId = lastReadFeedMessageMaxId;
			editor.putLong(SP_FEED_MAX_READ_MESSAGE_ID + "_" + GlobalData.currentAccount.singleName, this.lastReadFeedMessageMaxId);
			editor.commit();
		}
	}

	public long getFeedLastUpdateTime() {
		return feedLastUpdateTime;
	}

	public void setFeedLastUpdateTime(long feedLastUpdateTime) {
		this.feedLastUpdateTime = feedLastUpdateTime;
		editor.putLong(SP_FEED_MAX_UPDATE_TIME + "_" + GlobalData.currentAccount.singleName, this.feedLastUpdateTime);
		editor.commit();
	}

	public String getFeedHeaderBgPath() {
		return feedHeaderBgPath;
	}

	public void setFeedHeaderBgPath(String feedHeaderBgPath) {
		this.feedHeaderBgPath = feedHeaderBgPath;
		editor.putString(SP_FEED_HEAD_BG_PATH + "_" + GlobalData.currentAccount.singleName, this.feedHeaderBgPath);
		editor.commit();
	}

	public String getFeedChoosePhotoDirId() {
		return feedChoosePhotoDirId;
	}

	public void setFeedChoosePhotoDirId(String feedChoosePhotoDirId) {
		this.feedChoosePhotoDirId = feedChoosePhotoDirId;
		editor.putString(SP_FEED_CHOOSE_PHOTO_DIR_ID, this.feedChoosePhotoDirId);
		editor.commit();
	}
	
	
	/**
	 * Queries external images whose bucket_id equals the stored directory id, which is placed
	 * directly into the selection text. It returns true when at least one row exists and closes
	 * the cursor before returning.
	 */
	public static boolean isAlbumHasPhoto(ContentResolver contentResolver){
		Cursor cursor = MediaStore.Images.Media.query(contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, FileTypeUtil.STORE_IMAGES, "bucket_id"+" = " + FeedSetting.getInstance().getFeedChoosePhotoDirId(), null);
		boolean isHas = cursor.moveToNext();
		cursor.close();
		return isHas;
	}

}
