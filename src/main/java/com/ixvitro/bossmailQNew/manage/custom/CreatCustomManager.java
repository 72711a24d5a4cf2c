/*
 * Handles the server's reply to a create-custom-group request. It parses the reply bytes, and only
 * when the state is 0 does it fill in the passed group. The filled group is then announced to
 * listeners, added to the cache and inserted into the local database in one transaction.
 */
package com.ixvitro.bossmailQNew.manage.custom;

import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.database.CustomGroupDB;
import com.ixvitro.bossmailQNew.socket.data.SMessageCustomGroupCreateResult;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

/*
 * 创建一个自定义分组
 */
public class CreatCustomManager {
		
	/**
	 * Returns the same customGroup object it was given once filled, or null for any nonzero state;
	 * a ConvertDataException from parsing is thrown before anything is changed.
	 */
	public CustomGroup execute(byte[] data, CustomGroup customGroup,String groupName,String creatMember,long orderId)throws ConvertDataException{
	
		
		DataParser dp = new DataParser(data);
		SMessageCustomGroupCreateResult result = new SMessageCustomGroupCreateResult();//回复创建自定义分组 服务器回复
		result.convertByDp(dp);
		
		if(result.state==0){
			//创建成功后,理应更新自定义分组的 updateTime 为服务器的回复
			customGroup.updateTime = result.update_time;
			customGroup.sId = result.sid;
			customGroup.clientTime = result.id;
			
			
			customGroup.name = groupName;
			customGroup.member = creatMember;
			customGroup.orderId = orderId;
			
			CustomGroupCache.getInstance().noticeAddGroup(customGroup);//通知界面更新
			CustomGroupCache.getInstance().addCustomGroup(customGroup);//添加进缓存
			
			CustomGroupDB customGroupDB = new CustomGroupDB();
			// A database error is only printed, so the group is still cached and still returned.
			try{
				customGroupDB.beginTransaction();
				customGroupDB.insertCustomGroup(customGroup);
				customGroupDB.setTransactionSuccessful();
			}catch(Exception e){	
				e.printStackTrace();
			}finally{
				customGroupDB.endTransaction();
			}
			
			
			return customGroup;
		}else{
			
			return null;
		}
	}
}
