/*
 * Creates a custom group whose members come from the activity's current selection, unlike the
 * parent, which sends an empty member list. It builds the CustomGroup, sends it through
 * CustomGroupManager and leaves the result to CreateCustomMessageCallback. That callback posts 235
 * or 236 to the activity.
 */
package com.ixvitro.bossmailQNew.activity.create;

import com.ixvitro.bossmailQNew.activity.CreateGroupActivity;
import com.ixvitro.bossmailQNew.data.SendCustomGroupMessage;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.manage.CustomGroupManager;

import java.io.IOException;

public class CreateCustomGroupFromMultiChatModel extends CreateCustomGroupModel{

	public CreateCustomGroupFromMultiChatModel(CreateGroupActivity activity) {
		super(activity);
	}
	
	@Override
	public void comfirmAdd(String name){
		 CustomGroup customGroup = new CustomGroup();
		 // updateTime is in whole seconds, not milliseconds.
		 customGroup.updateTime =  System.currentTimeMillis()/1000;
	   	 customGroup.name = name;
	   	 // activity.members is read at confirm time, so it must already hold the chosen members.
	   	 customGroup.member = activity.members;
	   	 // The group starts with sId 0, and the callback later reports the sId from the parsed
	   	 // reply.
	   	 customGroup.sId = 0;
	   	 // The new group reuses the cache's current maximum order id rather than incrementing it.
	   	 customGroup.orderId = CustomGroupCache.getInstance().getMaxOrderId();
    	 SendCustomGroupMessage sendCustomGroupMessage = new SendCustomGroupMessage(customGroup ,customGroup.sId,customGroup.name,customGroup.member,customGroup.orderId,(short) 98);
    	 CustomGroupManager customGroupManager = new CustomGroupManager();
    	 CreateCustomMessageCallback messageCallback = new CreateCustomMessageCallback(activity,customGroup,customGroup.name,customGroup.member,customGroup.orderId);
    	 try {
				customGroupManager.sendRequest(sendCustomGroupMessage, messageCallback);
			} catch (IOException e) {
				e.printStackTrace();
	   }
	}
}
