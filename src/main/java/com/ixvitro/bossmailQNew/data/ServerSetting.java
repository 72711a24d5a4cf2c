/*
 * Keeps a user-chosen server address and port in one lazily created shared instance, writes
 * changes to private preferences, and falls back to built-in route hosts and ports when none are
 * set. The fallback is picked by the domain after '@' in the account, and an empty address or a
 * port of 0 means no override. readServerSetting or setServerAdd has to run before getServerAdd,
 * since serverAdd starts null and is read with length().
 */
package com.ixvitro.bossmailQNew.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.ixvitro.bossmailQNew.data.entity.SystemSetting;

import org.apache.log4j.Logger;

/**
 * @brief server setting
 */
public class ServerSetting{

	/**
	 * @brief 1. saving server info which user changed
	 */
	private String serverAdd;
	private int serverPort;
	private static ServerSetting instance;
	
	public static ServerSetting getInstance(){
		// The first call creates the object; every later call returns that same object.
		if(instance == null) instance = new ServerSetting();
		return instance;
	}
	
	/**
	 * @brief restore default server setting
	 */
	public void recoverServerSetting(){
		SharedPreferences.Editor spEditor = getSPEditor();
		spEditor.remove(GlobalConstant.SP_SERVER_ADD);
		spEditor.remove(GlobalConstant.SP_SERVER_PORT);
		spEditor.commit();
		
		// Puts the in-memory values into the same unset state the preferences now have, so the
		// getters fall back to their defaults.
		instance.serverAdd = "";
		instance.serverPort = 0;
	}
	
	/**
	 * @brief 1. read server setting, from SystemSetting's preferences when none given
	 */
	public void readServerSetting(SharedPreferences sp) {
		if(sp == null) sp = SystemSetting.getInstance().getSp();		
		// Missing keys read as an empty address and port 0, which the getters treat as no
		// override.
		instance.serverAdd = sp.getString(GlobalConstant.SP_SERVER_ADD, "");
		instance.serverPort = sp.getInt(GlobalConstant.SP_SERVER_PORT, 0);
	}

	private final static String QROUTE_SERVER_IP_ZZY = "route-a.example";
	private final static String QROUTE_SERVER_IP_OTHER = "route-b.example";
	private final static int QROUTE_SERVER_PORT_ZZY = 80;
	private final static int QROUTE_SERVER_PORT_OTHER = 80;
	private final static String[] DOMAIN_NAME_ZZY = {"zzy.cn","114.com.cn","s6.2002.cn"};
	public String getServerAdd(String account){
		String qServerIP;
		if(serverAdd.length() > 0){
			qServerIP = serverAdd;
		} else if(isZzyAccount(account)){
			qServerIP = QROUTE_SERVER_IP_ZZY;
		} else{
			qServerIP = QROUTE_SERVER_IP_OTHER;
		}
		Log.e("ServerSetting", "serverip:"+qServerIP);
		return qServerIP;
	}
	
	public void setServerAdd(String value){
		logger.info("change server address:" + value);
		serverAdd = value;
		
		SharedPreferences.Editor spEditor = getSPEditor();
		spEditor.putString(GlobalConstant.SP_SERVER_ADD, value);
		spEditor.commit();
	}
	
	public int getServerPort(String account){
		// Only a positive stored port overrides; both fallback ports are 80.
		if(serverPort > 0) return serverPort;
		else if(isZzyAccount(account)){
			return QROUTE_SERVER_PORT_ZZY;
		} else{
			return QROUTE_SERVER_PORT_OTHER;
		}
	}
		
	public void setServerPort(int value){
		serverPort = value;
		
		SharedPreferences.Editor spEditor = getSPEditor();
		spEditor.putInt(GlobalConstant.SP_SERVER_PORT, value);
		spEditor.commit();
	}
	
	//------- private method area start------------//
	private boolean isZzyAccount(String account){
		String ownDomainName;
		for(String domainName : DOMAIN_NAME_ZZY){
			ownDomainName = account.substring(account.indexOf("@") + 1, account.length());
			if(ownDomainName.equals(domainName)){
				return true;
			}
		}
		
		return false;
	}
	
	private Logger logger = Logger.getLogger("");
	/**
	 * Opens the private SP_SETTING preferences through appContext, or globalContext when that is
	 * null; callers put their values and commit the returned editor themselves.
	 */
	private SharedPreferences.Editor getSPEditor(){
		Context context = GlobalData.appContext;
		if(context == null) context = GlobalData.globalContext;
		
		SharedPreferences sp = context.getSharedPreferences(GlobalConstant.SP_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		return editor;
	}
	//------- private method area end--------------//
}
