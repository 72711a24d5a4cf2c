/*
 * Handles single-contact traffic with the QServer queue. It sends requests for one person by
 * serial number, for conversation member configuration, and for editing one's own card. It parses
 * the matching replies into PersonCache. execute reads one full person record, stores it, and
 * refreshes GlobalData's current person when the record is the logged-in account. executeFind
 * keeps only type "2" records from a multi-domain result, and executeContactConf passes
 * member/receiver pairs on as two parallel lists.
 */
package com.ixvitro.bossmailQNew.manage;

import android.os.Handler;

import com.ixvitro.bossmailQNew.activity.perInfo.MyInfoMessageCallback;
import com.ixvitro.bossmailQNew.activity.perInfo.PersonInfo;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.SendContactConfSelectMessage;
import com.ixvitro.bossmailQNew.data.User;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.sendEditMyCardMsg;
import com.ixvitro.bossmailQNew.socket.data.ContactSelectSingleMessage;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;
import com.ixvitro.comm.thread.qroute.ServiceMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 单人个人信息请求
 * 
 */
public class ContactSingleManager {
	private DataParser dp;
	private SMessagePacket smp;
	/**
	 * Holds the most recently parsed person and is overwritten by each execute or executeFind
	 * record.
	 */
	private User user;

	
	
	public ContactSingleManager() {
	}

	/**
	 * No callback is set here, unlike the edit request below.
	 */
	public void sendRequest(long perSn) throws IOException {
		ContactSelectSingleMessage n = new ContactSelectSingleMessage(perSn);

		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(n);
	}
	/**
	 * 结合会话 人员配置接口
	 */
	public void sendContactConfSelect(List<Long>members) throws IOException {
		SendContactConfSelectMessage n = new SendContactConfSelectMessage(members);

		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(n);
	}

	/**
	 * The body is a session id, a pair count, and then that many member/receiver pairs. Index i in
	 * both lists refers to the same pair.
	 */
	public void executeContactConf(byte data[]) throws ConvertDataException {
		dp = new DataParser(data);
		smp = new SMessagePacket();
		smp.fromBytes(dp);
		List<Long>members = new ArrayList<Long>();
		List<Long>receivers = new ArrayList<Long>();
		// The session id must be read so that the parser reaches the pair count.
		long sid= dp.parseLong();
		long size = dp.parseLong();
		for(int i =0;i<size;i++){
			long member= dp.parseLong();
			long receiver =dp.parseLong();
			members.add(member);
			receivers.add(receiver);
		}
		PersonCache.notifyContactConfChange(members, receivers);

	}
	/**
	 * This record layout is longer than the one in ContactManager.execute. It adds old id and
	 * parent fields plus profile fields such as sex, post, email and address.
	 */
	public void execute(byte data[]) throws ConvertDataException {
		dp = new DataParser(data);
		smp = new SMessagePacket();
		smp.fromBytes(dp); 
		user = new User();
		user.setId(dp.parseString());  
		user.setParent_id(dp.parseString());  
		user.setId_old(dp.parseString());  
		user.setParent_id_old(dp.parseString());  
		user.setType(dp.parseString());  
		user.setAccount(dp.parseString());  
		user.setName(dp.parseString());  
		user.setRemark(dp.parseString());  
		user.setAvatar(dp.parseString());  
		user.setSex(dp.parseString());  
		user.setPost(dp.parseString());  
		user.setEmail(dp.parseString());  
		user.setAddress(dp.parseString());  
		user.setMobile(dp.parseString());  
		user.setTel(dp.parseString());  
		user.setCountry(dp.parseString());  
		user.setProvince(dp.parseString());  
		user.setCity(dp.parseString());  
		user.setDescription(dp.parseString());  
		user.setUpdate_time(dp.parseString());  
		
		// The bind fields are present only in auto-register mode. They are then defaulted to ""
		// whether or not they were read.
		if(ServiceMode.getInstance().IS_MODE_AUTO_REGISTER()){
			user.setBindEmail(dp.parseString());
			user.setBindMobile(dp.parseString());
			user.setAlias(dp.parseString());
		}

		if(user.getBindEmail()==null){
			user.setBindEmail("");
		}
		if(user.getBindMobile()==null){
			user.setBindMobile("");
		}
		if(user.getAlias()==null){
			user.setAlias("");
		}

		if(user.getAccount()==null){
			user.setAccount("");
		}
		if(user.getName()==null){
			user.setName("");
		}
		if(user.getRemark()==null){
			user.setRemark("");
		}
		if(user.getAvatar()==null){
			user.setAvatar("");
		}
		if(user.getMobile()==null){
			user.setMobile("");
		}
		if(user.getTel()==null){
			user.setTel("");
		}
		
		PersonCache.updatePersonById(user);
		// The account is never null after the defaulting above, but the current account's person
		// must already be set or this line throws.
		if(user.getAccount().equals(GlobalData.currentAccount.person.account)){
			ZzyUtil.printMessage("get loginAccount info:"+user.toString());
			// The person is reloaded from the cache rather than taken from the parsed record, so
			// GlobalData points at the cached object.
			GlobalData.currentAccount.person = PersonCache.getPersonByAccount2(GlobalData.currentAccount.singleName);
			GlobalData.currentPersonId = GlobalData.currentAccount.person.personId;
		}
		
		ZzyUtil.printMessage(user.toString());
	}
	
	/**
	 * The layout is a domain count, then per domain a name, a record count and the records. Unlike
	 * execute, the three bind fields are always read here.
	 */
	public void executeFind(byte data[]) throws ConvertDataException {
		dp = new DataParser(data);
		smp = new SMessagePacket();
		smp.fromBytes(dp);
		List<User> userList=new ArrayList<User>();
		  long domainNum = dp.parseLong();
	      
	      for (int i = 0;i<domainNum;i++){
	    	 String domain_name = dp.parseString();
	    	 long num = dp.parseLong();
	    	 for (int j =0 ;j<num;j++){
	    		 user = new User();
	    		 user.setDomain_name(domain_name);
	    		 user.setId(dp.parseString());  
	    			user.setParent_id(dp.parseString());  
	    			user.setId_old(dp.parseString());  
	    			user.setParent_id_old(dp.parseString());  
	    			user.setType(dp.parseString());  
	    			user.setAccount(dp.parseString());  
	    			user.setName(dp.parseString());  
	    			user.setRemark(dp.parseString());  
	    			user.setAvatar(dp.parseString());  
	    			user.setSex(dp.parseString());  
	    			user.setPost(dp.parseString());  
	    			user.setEmail(dp.parseString());  
	    			user.setAddress(dp.parseString());  
	    			user.setMobile(dp.parseString());  
	    			user.setTel(dp.parseString());  
	    			user.setCountry(dp.parseString());  
	    			user.setProvince(dp.parseString());  
	    			user.setCity(dp.parseString());  
	    			user.setDescription(dp.parseString());  
	    			user.setUpdate_time(dp.parseString());  
	    			
    					user.setBindEmail(dp.parseString());
    					user.setBindMobile(dp.parseString());
    					user.setAlias(dp.parseString());
    					// Only type "2" records are kept. A null type would throw here.
    					if(user.getType().equals("2"))
    					  userList.add(user);
	    	 }
	      }
		PersonCache.updatePersonByUsers(0, 0, 0, userList);

	}
	/**
	 * The callback gets the same edited values and the handler as the outgoing message. An
	 * IOException from queuing is only printed, so the caller gets no signal that sending failed.
	 */
	public static void sendRequrst(PersonInfo mPerson, String mName, String mJob, String mMail, short mGender, String mAddress, String mPhone, String mTel, String mInfo, Handler mHandler) {
		try {
			sendEditMyCardMsg n = new sendEditMyCardMsg(mPerson, mName, mJob, mMail, mGender, mAddress, mPhone, mTel, mInfo);
			n.setmCallback(new MyInfoMessageCallback(mPerson, mName, mJob, mMail, mGender, mAddress, mPhone, mTel, mInfo, mHandler));
			BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(n);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
