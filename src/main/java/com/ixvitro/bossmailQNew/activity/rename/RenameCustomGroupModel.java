/*
 * Rename model for a custom group. Confirming puts the renamed group alone in a list, wraps it in
 * an update command message and sends it through CustomGroupManager. UpdateCustomMessageCallback
 * reports back to the given Handler. The duplicate-name check goes to CustomGroupCache and shows a
 * toast when the name is taken.
 */
package com.ixvitro.bossmailQNew.activity.rename;

import android.os.Handler;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.EditActivity;
import com.ixvitro.bossmailQNew.activity.customgroup.UpdateCustomMessageCallback;
import com.ixvitro.bossmailQNew.callback.IMessageCallBack;
import com.ixvitro.bossmailQNew.data.CommandConstant;
import com.ixvitro.bossmailQNew.data.SendCustomGroupMessage;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;
import com.ixvitro.bossmailQNew.manage.CustomGroupManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RenameCustomGroupModel extends RenameModel {
	private CustomGroup customGroup;
	private Handler handler;
	public RenameCustomGroupModel(EditActivity activity,CustomGroup customGroup,Handler handler) {
		super(activity);
		this.customGroup = customGroup;
		this.handler = handler;
	}

	@Override
	public void comfirmEdit(String name) {
		// The new name is written into the shared customGroup object before the request is sent.
		// It is set back to the old name if sending throws.
		String oldName = customGroup.name;
		customGroup.name = name;
		List<CustomGroup> customGroups = new ArrayList<CustomGroup>();
		customGroups.add(customGroup);
		// CMDG_CUSTOMGROUP_UPDATE is sent with a one-element list, so only this group is in the
		// request.
		SendCustomGroupMessage scgm = new SendCustomGroupMessage(
				customGroups, CommandConstant.CMDG_CUSTOMGROUP_UPDATE);
		CustomGroupManager cgm = new CustomGroupManager();
		// The callback gets the new name plus the group's current members and orderId, read at
		// this moment from the already renamed object.
		com.ixvitro.comm.thread.data.IMessageCallBack cb =new UpdateCustomMessageCallback(handler,customGroup,name,customGroup.member,customGroup.orderId);
		try {
			cgm.sendRequest(scgm, cb);
		} catch (IOException e) {
			customGroup.name = oldName;
			e.printStackTrace();
			// Besides restoring the old name, a send failure posts empty message 233 to the
			// handler, so the screen is told even though no callback will run.
			handler.sendEmptyMessage(233);
		}
	}

	@Override
	public void cancelComfirm() {
		
	}

	@Override
	public boolean checkExist(String groupName) {
		boolean isExist =false;
		// The group's sId is passed along with the candidate name, so the cache can tell this
		// group apart from others that share the name.
		if(CustomGroupCache.getInstance().checkCustomsName(groupName,customGroup.sId)){
			isExist = true;
			AndroidUtil.showShortToast_All(activity, R.string.custom_group_name_is_exist);
		}
		return isExist;
	}
	
}
