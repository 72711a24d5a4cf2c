/*
 * Handles the server's reply to a custom-group update and returns the reply state. On state 0 the
 * passed group takes the new name, member string, order and server update time. The cache, the
 * database and then listeners are updated in that order, and a nonzero state changes nothing.
 */
package com.ixvitro.bossmailQNew.manage.custom;

import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.database.CustomGroupDB;
import com.ixvitro.bossmailQNew.socket.data.SMessageCustomGroupUpdateResult;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

/**
 * 更新自定义分组
 */
public class UpdateCustomManager {

	public long execute(byte[] data, CustomGroup customGroup,String groupName,String creatMember,long orderId)throws ConvertDataException{
		DataParser dp = new DataParser(data);
		
		SMessageCustomGroupUpdateResult result = new SMessageCustomGroupUpdateResult();//回复更新自定义分组  服务器回复
		result.convertByDp(dp);
		
		if(result.state == 0){
			customGroup.updateTime = result.update_time;
			customGroup.name = groupName;
			// A different member string resets chatId to 0; the same string, even with a new name
			// or order, keeps it.
			if (!customGroup.member.equals(creatMember)) {
				customGroup.chatId = 0L;
			}
			customGroup.member = creatMember;
			customGroup.orderId = orderId;
			
			CustomGroupCache.getInstance().updateCustomGroup(customGroup);//更新缓存中的自定义分组
			
			CustomGroupDB customGroupDB = new CustomGroupDB();
			try {
				customGroupDB.beginTransaction();
				customGroupDB.updateCustomGroupById(customGroup);//更新自定义分组到数据库
				customGroupDB.setTransactionSuccessful();//让事务成功
			}catch(Exception e){	
				// Database errors are only printed, and the cache and listeners are still updated
				// afterwards.
				e.printStackTrace();
			}finally{
				customGroupDB.endTransaction();
			}
						
			CustomGroupCache.getInstance().noticeUpdateGroup(customGroup, true);//通知界面更新
		}
		return result.state;
	}

}
