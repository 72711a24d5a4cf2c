/*
 * Builds an incremental contact-list request and applies the server's reply. sendRequest takes a
 * "since" time from the local department and person tables and queues a
 * ContactSelectMultipleMessage on the "QServer" send list, with PersonCache's callback set on it.
 * execute parses the reply, a domain count and then records grouped by domain, splits them into
 * departments and persons, and pushes both into the caches. It then refreshes the logged-in person
 * held in GlobalData and rebuilds the department tree. If parsing fails during a first login, the
 * saved account is removed and PersonCache is told the user is offline before the exception is
 * rethrown.
 */
package com.ixvitro.bossmailQNew.manage;

import android.content.Intent;

import com.ixvitro.bossmailQNew.activity.UnbindHintActivity;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.User;
import com.ixvitro.bossmailQNew.data.cache.DepartmentCache;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.Department;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.database.DepartmentDB;
import com.ixvitro.bossmailQNew.database.PersonDB;
import com.ixvitro.bossmailQNew.socket.data.ContactSelectMultipleMessage;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.qroute.ServiceMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 
 * 多人个人信息
 * 
 */
public class ContactManager {
	/**
	 * Parser over the current reply and its header; both are replaced on each execute call.
	 */
	private DataParser dp;
	private SMessagePacket smp;

	private Logger logger=Logger.getLogger("");
	public ContactManager() {
	}

	/**
	 * The time is the newer of the department and person table maxima, but only for type 1; any
	 * other type starts from 0.
	 */
	public void sendRequest(long type) throws IOException {
		long income = 1;
		long maxtime = 0;
		if (type == 1) { 
			DepartmentDB dd = new DepartmentDB();
			maxtime = dd.getMaxtime();
			PersonDB pd = new PersonDB();
			long personMaxtime = pd.getMaxtime();
			if (maxtime < personMaxtime) {
				maxtime = personMaxtime;
			}
	
		}
		// If the stored time is positive and differs from the local maximum, the new value is
		// stored and the request goes back 600 from it. For example, stored 1000 and local 5000
		// stores 5000 and sends 4400. An equal value is sent unchanged, and a stored value of 0 or
		// less is simply overwritten.
		if(SystemSetting.getInstance().getContactMaxupdateTime()>0){
			if(SystemSetting.getInstance().getContactMaxupdateTime()!=maxtime){
				SystemSetting.getInstance().setContactMaxupdateTime(maxtime);
				maxtime=maxtime-600;
			}
		}else{
			SystemSetting.getInstance().setContactMaxupdateTime(maxtime);
		}
		// The income field is 2 in server mode and 1 otherwise.
		if(GlobalData.serverMode){
			income=2;
		}
		ContactSelectMultipleMessage n = new ContactSelectMultipleMessage(maxtime, type,income);
		logger.info("ContactManager->sendRequest:"+n+" ContactMaxupdateTime:"+SystemSetting.getInstance().getContactMaxupdateTime());
		n.setmCallback(PersonCache.getiMessageCallBack());
		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(n);
	}

	/**
	 * Null data does nothing. Otherwise the header is read first so the parser sits at the body's
	 * domain count.
	 */
	public void execute(byte data[]) throws Exception  {
		logger.info("ContactManager->execute:");;
		if (data != null) {
			try{
			dp = new DataParser(data);
			smp = new SMessagePacket();
			smp.fromBytes(dp);
			long domainNum = dp.parseLong();
			ZzyUtil.printMessage("domain num:" + domainNum);
			List<Department> deptList = new ArrayList<Department>();
			List<User> perList = new ArrayList<User>();
			User tempUser;
			String domain;
			// For each domain, the body holds its name, a record count, and then that many records
			// of string fields in the order read below.
			for (int i = 0; i < domainNum; i++) {
				domain = dp.parseString();
				ZzyUtil.printMessage("domain:" + domain);
				long num = dp.parseLong();
				ZzyUtil.printMessage("person num:" + num);
				for (int j = 0; j < num; j++) {
					tempUser = new User();
					tempUser.setId(dp.parseString());
					tempUser.setParent_id(dp.parseString());
					tempUser.setType(dp.parseString());
					tempUser.setAccount(dp.parseString());  
					// Missing text fields become "" so later equals and trim calls never see null.
					// The update time is left as it arrives.
					if (tempUser.getAccount() == null) {
						tempUser.setAccount("");
					}
					tempUser.setName(dp.parseString());  
					if (tempUser.getName() == null) {
						tempUser.setName("");
					}
					tempUser.setRemark(dp.parseString());  
					if (tempUser.getRemark() == null) {
						tempUser.setRemark("");
					}
					tempUser.setAvatar(dp.parseString());  
					if (tempUser.getAvatar() == null) {
						tempUser.setAvatar("");
					}
					tempUser.setMobile(dp.parseString());  
					if (tempUser.getMobile() == null) {
						tempUser.setMobile("");
					}
					tempUser.setTel(dp.parseString());  
					if (tempUser.getTel() == null) {
						tempUser.setTel("");
					}
					tempUser.setUpdate_time(dp.parseString()); 

					// The three bind fields are on the wire only in auto-register mode. Reading
					// them in any other mode would shift every later field.
					if (ServiceMode.getInstance().IS_MODE_AUTO_REGISTER()) {
						tempUser.setBindEmail(dp.parseString());
						tempUser.setBindMobile(dp.parseString());
						tempUser.setAlias(dp.parseString());
					}
					// These defaults run in both modes, so outside auto-register mode all three
					// end up as "".
					if (tempUser.getBindEmail() == null) {
						tempUser.setBindEmail("");
					}
					if (tempUser.getBindMobile() == null) {
						tempUser.setBindMobile("");
					}
					if (tempUser.getAlias() == null) {
						tempUser.setAlias("");
					}
					// Type "1" is a department, and its id, parent id and update time are parsed
					// with Long.valueOf. A non-numeric value throws, and the catch below handles
					// it. Types "0" and "2" are persons, and any other type is dropped.
					if(tempUser.getType().equals("1")){
						Department tempDept = new Department();
						tempDept.deptId = Long.valueOf(tempUser.getId());
						tempDept.domainName = domain;
						tempDept.parentId = Long.valueOf(tempUser.getParent_id());
						tempDept.name = tempUser.getName();
						tempDept.updateTime = Long.valueOf(tempUser.getUpdate_time());
						tempDept.type = false;
						tempDept.account = tempUser.getAccount();
						deptList.add(tempDept);
					}else if(tempUser.getType().equals("2")){
						tempUser.setDomain_name(domain);
						perList.add(tempUser);
					}else if(tempUser.getType().equals("0")){
						tempUser.setDomain_name(domain);
						perList.add(tempUser);
					}
				}
			} 
			// A cache is only updated when the reply held records of its kind.
			if (deptList.size() > 0) { 
				DepartmentCache.updateData(deptList);
			}
			if (perList.size() > 0) { 
				PersonCache.updateData(perList);
			}
			// The person is looked up again by the account's single name so that GlobalData points
			// at the cached object. If the lookup gives null, the next line throws and the catch
			// block runs.
			GlobalData.currentAccount.person = PersonCache.getPersonByAccount2(GlobalData.currentAccount.singleName);

			GlobalData.currentPersonId = GlobalData.currentAccount.person.personId;

			// The tree is rebuilt when anything changed, or whenever another domain is present.
			if (perList.size() > 0 || deptList.size() > 0 || GlobalData.isHaveOtherDomain) {
				DepartmentCache.initDeptPerson(); 
			}
			//记录上次更新organization的时间
			SystemSetting.getInstance().setUpdateOrganizationTime(System.currentTimeMillis());

			// The first-login flag is cleared only after a successful parse, so the catch block
			// sees it set only when the failure happens during a first login.
			if( GlobalData.IS_FIRST_LOGIN)
			{
				GlobalData.IS_FIRST_LOGIN = false;
			}
			isFirstLogin();
		}catch(Exception e){
			// Before rethrowing on a first-login failure, the stored account is deleted (only when
			// a person was already resolved) and PersonCache is told the user is offline.
			if(GlobalData.IS_FIRST_LOGIN)
			{
				if(GlobalData.currentAccount.person!=null) {
					GlobalData.currentAccount.deleteAccountFromSp(GlobalData.globalContext, true);
				}
				PersonCache.notifyOffline();
			}
				throw e;
		}
	} 
	}
	
	/**
	 * This check runs only while the persisted first-login setting is true. It clears the setting
	 * before checking the network, so the hint gets one chance even when offline. It opens
	 * UnbindHintActivity when the current person has neither a bind email nor a bind mobile.
	 */
	private void isFirstLogin()
	{
		if(SystemSetting.getInstance().getIsLoginFirst())
		{
			SystemSetting.getInstance().setIsLoginFirst(false);
			if (ZzyUtil.isSystemNetAvailable(GlobalData.globalContext) && ServiceMode.getInstance().IS_MODE_AUTO_REGISTER()) {
				String bindEmail = GlobalData.currentAccount.person.bindEmail;
				String bindMobile = GlobalData.currentAccount.person.bindMobile;
				if ((bindEmail == null || bindEmail.trim().equals("")) && (bindMobile == null || bindMobile.trim().equals(""))) {
					Intent intent = new Intent(GlobalData.globalContext, UnbindHintActivity.class);
					// NEW_TASK lets startActivity work even when globalContext is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					GlobalData.globalContext.startActivity(intent);
					SystemSetting.getInstance().setIsLoginFirst(false);
				}
			}
		}

	}

}
