/*
 * Sends contact-setting changes and queries to the server over the QServer queue and applies the
 * replies. execute handles the reply to a change and stores the new update time on success.
 * executeQuery handles the reply to a query. It writes each setting into SystemSetting or
 * GlobalData and marks the person and organization views for reload. It then starts follow-up
 * requests for message sync, notices, custom pictures and empty persons.
 */
package com.ixvitro.bossmailQNew.manage;

import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.activity.organ.AllPersonFragment;
import com.ixvitro.bossmailQNew.activity.organ.OrgFragment;
import com.ixvitro.bossmailQNew.callback.ContactConfMessageCallBack;
import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.SendContactConfMessage;
import com.ixvitro.bossmailQNew.data.cache.PersonCache;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.manage.affiche.AfficheHandlerManager;
import com.ixvitro.bossmailQNew.manage.chat.MessageSyncManager;
import com.ixvitro.bossmailQNew.service.CrashApplication;
import com.ixvitro.bossmailQNew.socket.data.SMessageContactConfResult;
import com.ixvitro.bossmailQNew.socket.data.SMessageContactConfSelect;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;
import java.util.List;

/**
 * 管理联系人的设置
 *
 */
public class ContactConfManager {
	
	private SMessageContactConfResult smContactConf;
	private DataParser dp;
	private SMessagePacket smp;
	
	public void sendRequest(List<Integer> paramList, short op, Handler handler) throws IOException{
		
		// handler and op are wrapped in ContactConfMessageCallBack, and the change goes out
		// through putTransMessage rather than putMessage.
		IMessageCallBack callBack = new ContactConfMessageCallBack(handler,op);
		
		SendContactConfMessage sms=new SendContactConfMessage();
		sms.setParamList(paramList);
		sms.setmCallback(callBack);
		
		BQQueueManager.getInstance().getSendMessageList("QServer").putTransMessage(sms);
	}
	
	public void sendRequest(IMessageCallBack callBack) throws IOException{
		
		// Asks only for settings newer than the stored contact-conf update time.
		SMessageContactConfSelect scs=new SMessageContactConfSelect(SystemSetting.getInstance().getContactConfUpdateTime(),CommandConstant.CMDG_CONTACT_CONF_SELECT);
		scs.setmCallback(callBack);
		
		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(scs);
	}
	
	public long execute(byte[] bytes) throws ConvertDataException {

		dp = new DataParser(bytes);

		smContactConf = new SMessageContactConfResult();
		smContactConf.convertByDp(dp);

		ZzyUtil.printMessage("smContactConf.state:"+smContactConf.state);
		
		// Only state 1 advances the stored update time; any other state is returned to the caller
		// as is.
		if(smContactConf.state == 1){
			SystemSetting.getInstance().setContactConfUpdateTime(smContactConf.update_time);
		}
		
		return this.smContactConf.state;
	}
	
	public void executeQuery(byte[] bytes) throws ConvertDataException {
		dp = new DataParser(bytes);
		smp = new SMessagePacket();
		smp.fromBytes(dp);
		
		long update_time = dp.parseLong();
		// The update time is stored before the settings are read, so it is saved even if a later
		// parse step throws.
		SystemSetting.getInstance().setContactConfUpdateTime(update_time);
		int count = (int) dp.parseLong();
		// Every value within the count is read to keep the parser aligned, but only the first 7
		// are kept: a count of 9 reads 9 longs and stores params[0..6]. A negative count gives an
		// empty array and no reads.
		int[] params = new int[Math.max(0, Math.min(count, 7))];
		for(int i=0;i<count;i++){
			int param = (int) dp.parseLong();
			if(i < params.length){
				params[i] = param;
			}
			ZzyUtil.printMessage("params["+i+"]:" + param);
		}
		
		// Each count check guards the index it reads, so a short reply leaves later settings
		// untouched.
		if(count>0){
			SystemSetting.getInstance().setIsAcceptTempChat(params[0] == 2);//1:不允许  2:允许 
		}
		if(count>2){
			SystemSetting.getInstance().setIsSetDoNotDisturb(params[2] == 1);//1:开启  0:关闭 
		}
		if(count>3){
			// Times are minutes from midnight: a value of 510 gives hour 8 and minute 30.
			SystemSetting.getInstance().setDoNotDisturb_startTime_hour(params[3]/60);//开，从00:00开始计算(以分钟为单位)
			SystemSetting.getInstance().setDoNotDisturb_startTime_minute(params[3]%60);//开，从00:00开始计算(以分钟为单位)
		}
		if(count>4){
			SystemSetting.getInstance().setDoNotDisturb_endTime_hour(params[4]/60);//止，从00:00开始计算(以分钟为单位)
			SystemSetting.getInstance().setDoNotDisturb_endTime_minute(params[4]%60);//止，从00:00开始计算(以分钟为单位)
		}
		if(count>5){
			SystemSetting.getInstance().setIsSynChatRecord(params[5] == 1);
		}
		if(count>6){
			GlobalData.isEnableCreateGroup = (params[6] == 1);
		}
		
		//DomainManager.isRequest为true时重新同步消息列表
		if(DomainManager.isRequest){
			
			try {
				new MessageSyncManager().sendSyncMsgListRequest();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Both flags are cleared whether or not the sync request was sent.
		DomainManager.isRequest=false;
		GlobalData.IS_FRESH_DATA=false;
		
		//通知内存中的所有人员数据更新，不管是否加载
		PersonCache.notifyUpdateAll();
		
		OrgFragment.shouldReloadData = true;
		AllPersonFragment.shouldReloadData = true;
		
		sendShowMessage(305, 0);

		if(!GlobalData.IS_FRESH_AFFICHE_DATA){
			// The flag is set before the request, so a failed send is not retried on later
			// queries.
			GlobalData.IS_FRESH_AFFICHE_DATA = true;
			try {
				new AfficheHandlerManager().sendAfficheSelectRequest();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//请求同步自定义图片
		new SelftDefinePicManager().sendRequest();
		
		if (GlobalData.IS_ACCOUNT_ONLINE == 0&&!GlobalData.IS_CHECK_UPDATE){
			// The flag is set before the appContext null check, so without appContext the update
			// check is skipped and not tried again.
			GlobalData.IS_CHECK_UPDATE = true;
			if(GlobalData.appContext!=null)
				GlobalData.appContext.checkUpdate(false,false);
		}
		
		try {
			//发送请求获取还未填充的人员
			GetEmptyPersonManager.getInstance().sendRequest();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void sendShowMessage(int what, int arg1){
		// The application comes from appContext when it is set, otherwise from globalContext; if
		// both are null, app stays null and sendMessage throws NullPointerException.
		CrashApplication app = null;
		if(GlobalData.appContext!=null)
			app = (CrashApplication) GlobalData.appContext.getApplication();
		else if (GlobalData.globalContext!=null)
			app = (CrashApplication) GlobalData.globalContext;
		Message msg = new Message();
		msg.what =what;
		msg.arg1 = arg1;
		app.sendMessage(msg);
	}
}
