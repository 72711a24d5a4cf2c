/*
 * Handles the server's acknowledgement of a custom-group delete. On state 0 the group is removed
 * by its sId from the cache, then from the database in a transaction, and listeners are told last.
 */
package com.ixvitro.bossmailQNew.manage.custom;

import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.database.CustomGroupDB;
import com.ixvitro.bossmailQNew.socket.data.SMessageTransAck;
import com.ixvitro.comm.thread.data.ConvertDataException;
import com.ixvitro.comm.thread.data.tool.DataParser;

/**
 * 删除自定义分组  
 */
public class DeleteCustomManager {

	/**
	 * 执行删除
	 * @param data 
	 * @param customGroup 要删除的自定义分组对象
	 * @return
	 * @throws ConvertDataException
	 */
	public long execute(byte[] data, CustomGroup customGroup) throws ConvertDataException {
		// Parsing runs first, so malformed reply bytes throw before the cache or database is
		// touched.
		DataParser dp = new DataParser(data);
		
		SMessageTransAck result = new SMessageTransAck();//消息简单的回复 服务器回复
		result.convertByDp(dp);
		
		if (result.state == 0) {
			CustomGroupCache.getInstance().delCustomGroupById(customGroup.sId);//先从缓存中删除
			
			CustomGroupDB customGroupDB = new CustomGroupDB();
			try{
				customGroupDB.beginTransaction();
				customGroupDB.deleteCustomGroupById(customGroup.sId);//删除数据库中保存的分组信息
				customGroupDB.setTransactionSuccessful();//让事务成功
			}catch(Exception e){	
				e.printStackTrace();
			}finally{
				customGroupDB.endTransaction();//把事务结束掉
			}
			
			CustomGroupCache.getInstance().noticeDeleteGroup(customGroup.sId);//通知界面更新
			
		}
		// The raw state is returned either way; 0 means deleted, and any other value means nothing
		// local was changed.
		return result.state;
	}

}
