/*
 * Supplies CreateGroupActivity with the custom-group wording and sends a request creating an empty
 * custom group. The reply is handled by CreateCustomMessageCallback, which posts 235 with the new
 * sId or 236 to the activity. Cancelling does nothing, and getDialogText returns null for this
 * type.
 */
package com.ixvitro.bossmailQNew.activity.create;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.CreateGroupActivity;
import com.ixvitro.bossmailQNew.data.SendCustomGroupMessage;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.manage.CustomGroupManager;

import java.io.IOException;

public class CreateCustomGroupModel extends CreateModel{

	public CreateCustomGroupModel(CreateGroupActivity activity) {
		super(activity);
	}
 
	@Override
	public String getTitleName() {
		return activity.getResources().getString(R.string.create_custom);
	}
 
	@Override
	public String getInputHintText() {
		return activity.getResources().getString(R.string.please_input_custom_group_name);
	}
 
	@Override
	public void cancelComfirm() {

	}
  
	@Override
	public void comfirmAdd(String name){
		 CustomGroup customGroup = new CustomGroup();
		 // Timestamp in seconds since the epoch.
		 customGroup.updateTime =  System.currentTimeMillis()/1000;
	   	 customGroup.name = name;
	   	 // Members start as an empty string; CreateCustomGroupFromMultiChatModel instead takes
	   	 // them from the activity.
	   	 customGroup.member = "";
	   	 customGroup.sId = 0;
	   	 // The order id is the cache's current maximum, read at the moment of confirming.
	   	 customGroup.orderId = CustomGroupCache.getInstance().getMaxOrderId();
    	 SendCustomGroupMessage sendCustomGroupMessage = new SendCustomGroupMessage(customGroup ,customGroup.sId,customGroup.name,customGroup.member,customGroup.orderId,(short) 98);
    	 CustomGroupManager customGroupManager = new CustomGroupManager();
    	 // The callback receives the same group object and field values that were sent, so it can
    	 // pass them to the reply parser.
    	 CreateCustomMessageCallback messageCallback = new CreateCustomMessageCallback(activity,customGroup,customGroup.name,customGroup.member,customGroup.orderId);
    	 try {
				customGroupManager.sendRequest(sendCustomGroupMessage, messageCallback);
			} catch (IOException e) {
				e.printStackTrace();
	   }
	}

	@Override
	public String getDialogText() {
		return null;
	}
}
