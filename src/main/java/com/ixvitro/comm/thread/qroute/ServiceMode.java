/*
 * Chooses how login, signal and domain names are built. It keeps one shared instance, which
 * getInstance creates as web mail if none is set. convertDataByDp replaces that instance from
 * reply data. personId and organId are static, so every subclass object shares them.
 */
package com.ixvitro.comm.thread.qroute;

import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

public abstract class ServiceMode {

	private static ServiceMode instance;
	
	public static final int MODE_WEB_MAIL = 1;
	public static final int MODE_AUTO_REGISTER = 2;
	
	protected long serviceMode;
	protected static long personId;
	protected static long organId;
	
	protected ServiceMode(){
		
	}
	public static ServiceMode getInstance(){
		if(instance == null){
			instance = new WebMailServiceMode();
		}
		return instance;
	}
	
	public static void convertDataByDp(DataParser dp) throws ConvertDataException{
		// Skips one long before the mode value.
		dp.parseLong();
		long serviceMode = dp.parseLong();
		personId = dp.parseLong();
		organId = dp.parseLong();
		
		// Any mode value other than 2 falls back to web mail.
		if(serviceMode == MODE_AUTO_REGISTER)
			instance = new AutoRegisterServiceMode(personId,organId);
		else
			instance = new WebMailServiceMode();
	}
	
	public abstract String getSingalName(String userName);
	
	public abstract String getOtherServerLoginName();
	
	public abstract String getDomainName(String userNam);
	
	public abstract boolean IS_MODE_AUTO_REGISTER();

	public long getPersonId() {
		return personId;
	}
	public long getOrgId() {
		return organId;
	}
	
	public String toString() {
		return "ServiceMode [serverModel=" + serviceMode + ", personId=" + personId + ", organId=" + organId + "]";
	}
}
