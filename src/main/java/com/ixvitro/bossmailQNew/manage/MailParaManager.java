/*
 * Fetches organization-wide settings from the server and applies them to GlobalData and
 * SystemSetting. sendRequest puts a config-select message on "QServer", built from the stored
 * update time. execute parses the reply as an update time, a count and that many integer
 * parameters. By position these give the server type, the server mode, a login permission flag and
 * two colleague-circle switches. The new mode and update time are saved at the end unless the
 * permission check returns early, so the next request sends the last time saved.
 */
package com.ixvitro.bossmailQNew.manage;

import android.os.Handler;

import com.ixvitro.bossmailQNew.data.GlobalData;
import com.ixvitro.bossmailQNew.data.entity.SystemSetting;
import com.ixvitro.bossmailQNew.socket.data.SMessageOrganizationConfSelect;
import com.ixvitro.bossmailQNew.util.ZzyUtil;
import com.ixvitro.comm.thread.core.BQQueueManager;
import com.ixvitro.comm.thread.data.IMessageCallBack;
import com.ixvitro.comm.thread.data.SMessagePacket;
import com.ixvitro.comm.thread.data.tool.DataParser;

import java.io.IOException;

public class MailParaManager {

	/**
	 * Both fields are replaced on every execute call and hold only the most recent reply.
	 */
	private DataParser dataParser;
	private SMessagePacket packet;
	
	/**
	 * 发送Q_CMD_ORGANIZATION_CONF_SELECT协议
	 * @throws IOException 
	 */
	public void sendRequest(IMessageCallBack callBack)
			throws IOException {
		// The time sent is the one execute stored from the previous reply.
		SMessageOrganizationConfSelect smc = 
				new SMessageOrganizationConfSelect(SystemSetting.getInstance().getOrganizationConfUpdateTime());
		smc.setmCallback(callBack);
		BQQueueManager.getInstance().getSendMessageList("QServer").putMessage(smc);
	}
	
	public static Handler handler;
	
	/*
	 * 从服务器返回
	 */
	public void execute(byte[] inBuf)
			throws IOException {
		dataParser = new DataParser(inBuf);
		packet = new SMessagePacket();
		packet.fromBytes(dataParser);
		
		long updateTime = dataParser.parseLong();
		int count = (int)dataParser.parseLong();
		// Count is capped at one value per 4 bytes of the whole buffer, and a negative count is
		// rejected; e.g. a 40-byte buffer allows at most 10 parameters.
		if (count < 0 || count > inBuf.length / 4) {
			throw new IOException("invalid parameter count: " + count);
		}
		int[] params = new int[count];
		for(int i = 0; i < count; i++){
			params[i] = (int)dataParser.parseLong();
			ZzyUtil.printMessage("params["+i+"]:"+params[i]);
		}
		
		//读取服务器版本
		if(count > 0){
			GlobalData.serverType = params[0];//服务器版本
		}
		
		 //读取服务器模式
        if(count > 1){ //是否有这个参数
        	// A mode value of 2 makes serverMode true; any other value makes it false.
        	GlobalData.serverMode = params[1] == 2;
        }
        
        SystemSetting.getInstance().getLastServerMode();
        
      //处理登录权限
        if(count > 2){
            // Value 2 with a progress handler present reports DONOT_HAVE_PERMISSION and returns,
            // skipping the mode and update-time saves below.
            if(params[2] == 2 && GlobalData.appContext.progressHandler != null){
                 GlobalData.IS_ACCOUNT_ONLINE = 1;// 模拟帐号初始化
                 GlobalData.appContext.progressHandler.sendEmptyMessage(LogoutManager.DONOT_HAVE_PERMISSION);
                 return;
            }
    }
        if(count > 3){
            boolean isEnable = params[3] == 1;
            // The PC flag is only printed, not stored.
            System.out.println("pc端同事圈开启 = " + isEnable);
        }
	    boolean circleEnable = false;
	    if(count > 4){
	        circleEnable = params[4] == 1;
            System.out.println("手机端同事圈开启 = " + circleEnable);
            // AuthorityManager is called only when index 4 was sent; otherwise the circle setting
            // is left as it was.
            AuthorityManager.setCircleAbility(circleEnable);
	    }

        SystemSetting.getInstance().setServerMode(GlobalData.serverMode);
		SystemSetting.getInstance().setOrganizationConfUpdateTime(updateTime);
		ZzyUtil.printMessage("MailParaManager->serverModel:"+GlobalData.serverMode);
	}
}
