/*
 * Creates, updates and deletes SIP account rows through the content provider at
 * SipProfile.ACCOUNT_URI. buildAccount fills a SipProfile from a display name, a user, a
 * "host:port" server string and a password. saveAccount and saveAccount1 find an existing row by
 * wizard type, load that profile, refill it through buildAccount, then insert or update it.
 * saveAccount also broadcasts an activation intent carrying the account id, and saveAccount1 does
 * not. unRegister deletes the last "BASIC" row, and registerSipAccount feeds the current user from
 * GlobalData into saveAccount1.
 */
package com.ixvitro.bossmailQNew.activity.voip.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.ixvitro.bossmailQ.csipsimple.api.SipProfile;
import com.ixvitro.bossmailQ.csipsimple.api.SipUri;
import com.ixvitro.bossmailQ.csipsimple.db.DBProvider;
import com.ixvitro.bossmailQ.csipsimple.utils.Log;
import com.ixvitro.bossmailQNew.data.GlobalData;

import org.apache.log4j.Logger;

/**
 * 与SIP相关的账号Util
 */
public class VoipAccountUtils {
	private static Logger logger = Logger.getLogger("");
	private static final String THIS_FILE = "AccountUtils";
	
	/**
	 * 填充SipProfile SIP协议相关配置
	 * @param account
	 * @param display_name
	 * @param user
	 * @param serverUrl
	 * @param password
	 * @param type
	 * @return
	 */
	public static SipProfile buildAccount(SipProfile account, String display_name, String user, String serverUrl, String password, String type) {		
		// display_name, user, serverUrl and password must all be non-null, because trim() on null
		// throws NullPointerException.
		account.display_name = display_name.trim();//显示名称
		String[] haut = serverUrl.split(":");		
		account.acc_id = "<sip:" + SipUri.encodeUser(user.trim()) + "@" + haut[0].trim() + ">";//账号设置ID
		String regUri = "sip:" + serverUrl.trim();
		account.reg_uri = regUri;//注册域配置信息
		// The registrar URI is also the only outbound proxy.
		account.proxies = new String[] { regUri };//代理配置
		account.realm = "*";//领域
		account.username = user.trim();//登录用户名
		account.data = password.trim();
		account.scheme = "Digest";//计划指令（摘要）
		account.datatype = 0; //明文密码配置
		account.transport = 1;//当前采用的传输模式UDP
		account.wizard = type;//账号向导类型

		account.publish_enabled = 0;//不启用状态发布
		// 86400 seconds is 24 hours.
		account.reg_timeout = 86400;//一天的注册时间
		return account;
	}
	

    public static SipProfile saveAccount(Context context,String wizard, String displayName, String user, String serverUrl, String password){
    	//更新account
		Long accountId = null;
    	// The query matches on wizard only. If several rows share it, moveToFirst takes the first
    	// one returned, whereas saveAccount1 and unRegister take the last.
    	Cursor c = context.getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] {
				SipProfile.FIELD_ID }, SipProfile.FIELD_WIZARD + "=?",
    		new String[] { wizard }, null);//查询相关数据库表
		if (c != null && c.getCount() > 0) {
			try {
				c.moveToFirst();
				accountId = c.getLong(c.getColumnIndex(SipProfile.FIELD_ID));//取到账号ID
			} catch (Exception e) {
				Log.e(THIS_FILE, "Error while getting wizard", e);
				// If reading fails, accountId stays null and the flow below treats the account as
				// new.
				accountId = null;
			} finally {
				c.close();
			}
		} else if (c != null) {
			c.close();
		}
	    // When no row was found, INVALID_ID is requested. The id on the returned profile then
	    // decides below between insert and update.
	    SipProfile account = SipProfile.getProfileFromDbId(context,
				accountId == null ? SipProfile.INVALID_ID : accountId,
				DBProvider.ACCOUNT_FULL_PROJECTION);//读入SIP协议帐户信息
		account = buildAccount(account, displayName, user, serverUrl, password, wizard);
		
        // On the insert path the new row id is parsed from the returned URI, so account.id is
        // valid before the broadcast.
        if (account.id == SipProfile.INVALID_ID) {
            account.active = true;
            Uri uri = context.getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
            account.id = ContentUris.parseId(uri);
       } else {
        	account.active = true;//账号激活
            context.getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id), account.getDbContentValues(), null, null);
        }
        // The broadcast is sent only after the row is written, so the FIELD_ID extra always refers
        // to a stored row.
        Intent updateIntent = new Intent("com.ixvitro.bossmailQ.csipsimple.accounts.activate");//账号激活时发出的广播
        updateIntent.putExtra(SipProfile.FIELD_ID, account.id);
        updateIntent.putExtra(SipProfile.FIELD_ACTIVE, true);
        
        context.sendBroadcast(updateIntent);//发出账号激活广播

        return account;
	}
	   	
	public static void unRegister(Context context) {
		// -1 marks "no BASIC row found". A read failure also leaves it at -1, so nothing is
		// deleted in that case.
		Long accountId = (long) -1;
    	Cursor c = context.getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] {
				SipProfile.FIELD_ID }, SipProfile.FIELD_WIZARD + "=?",
    		new String[] { "BASIC" }, null);
		if (c != null && c.getCount() > 0) {
			try {
				// The last matching row is the one removed.
				c.moveToLast();
				accountId = c.getLong(c.getColumnIndex(SipProfile.FIELD_ID));
			} catch (Exception e) {
				Log.e(THIS_FILE, "Error while getting wizard", e);
			} finally {
				c.close();
			}
		} else if (c != null) {
			c.close();
		}
		if (accountId == -1) return;
		
	    SipProfile account = SipProfile.getProfileFromDbId(context, accountId, DBProvider.ACCOUNT_FULL_PROJECTION);
		if(account != null){
			// The delete uses the id of the loaded profile, not accountId directly.
			context.getContentResolver().delete(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id), null, null);
		}
	}
    /**
     * Follows the same lookup, build and write flow as saveAccount, but picks the last matching
     * row and sends no activation broadcast.
     */
    public static SipProfile saveAccount1(Context context,String wizard, String displayName, String user, String serverUrl, String password){
    	//更新account
		Long accountId = null;
    	Cursor c = context.getContentResolver().query(SipProfile.ACCOUNT_URI, new String[] {
				SipProfile.FIELD_ID }, SipProfile.FIELD_WIZARD + "=?",
    		new String[] { wizard }, null);
		if (c != null && c.getCount() > 0) {
			try {
				c.moveToLast();
				accountId = c.getLong(c.getColumnIndex(SipProfile.FIELD_ID));
			} catch (Exception e) {
				Log.e(THIS_FILE, "Error while getting wizard", e);
			} finally {
				c.close();
			}
		} else if (c != null) {
			c.close();
		}
	    SipProfile account = SipProfile.getProfileFromDbId(context,
				accountId == null ? SipProfile.INVALID_ID : accountId,
				DBProvider.ACCOUNT_FULL_PROJECTION);
	
		account = buildAccount(account, displayName, user, serverUrl, password, wizard);
		
        if (account.id == SipProfile.INVALID_ID) {
            account.active = true;
            Uri uri = context.getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
            account.id = ContentUris.parseId(uri);
       } else {
        	account.active = true;
            context.getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, account.id), account.getDbContentValues(), null, null);
        }
       
       
		
        return account;
	}

    
    public static SipProfile registerSipAccount(Context context, String mIp, String mPort, String password){
    	SipProfile acc = new SipProfile();
    	logger.info("registerSipAccount mIp and mPort:"+mIp + ":" + mPort);
    	// The user is the current person's personId as text and the server is "mIp:mPort".
    	// GlobalData.currentAccount and its person must be set. The SipProfile created above is
    	// replaced by the returned one.
    	acc = saveAccount1(context,"BASIC", GlobalData.currentAccount.person.name, String.valueOf(GlobalData.currentAccount.person.personId), mIp + ":" + mPort, password);
    	return acc;
    }
    
    public static SipProfile registerSipAccountTest(Context context, String mIp, String mPort, String password, boolean isFg){
    	return saveAccount(context,"BASIC", GlobalData.currentAccount.person.name, isFg ? "0202" : "10200", "192.168.132.56:5060", "1234");
    }
    



}
