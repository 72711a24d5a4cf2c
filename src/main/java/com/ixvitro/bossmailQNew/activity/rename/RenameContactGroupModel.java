/*
 * Rename model for a contact group. The confirm and delete steps each send a request through a new
 * ContactGroupManager, with a callback that later posts the outcome to the activity. The name
 * check reads ContactGroupCache.
 */
package com.ixvitro.bossmailQNew.activity.rename;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.EditActivity;
import com.ixvitro.bossmailQNew.callback.IMessageCallBack;
import com.ixvitro.bossmailQNew.data.cache.ContactGroupCache;
import com.ixvitro.bossmailQNew.data.entity.ContactGroup;
import com.ixvitro.bossmailQNew.manage.contactgroup.ContactGroupManager;
import com.ixvitro.bossmailQNew.util.AndroidUtil;

import java.io.IOException;

public class RenameContactGroupModel extends RenameModel {
	private ContactGroup cg;
	public RenameContactGroupModel(EditActivity activity,ContactGroup cg) {
		super(activity);
		this.cg =cg;
	}

	@Override
	public void comfirmEdit(String name) {
		ContactGroupManager cgm = new ContactGroupManager();
		IMessageCallBack callback = new EditContactGroupCallback(cg,name,activity);
		try {
			// The outcome arrives later through EditContactGroupCallback. If this call throws
			// IOException, the trace is printed and no message is posted.
			cgm.requestEdit(name, cg, callback);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void cancelComfirm() {
		
	}

	@Override
	public boolean checkExist(String groupName) {
		boolean isExist =false;
		ContactGroup c=ContactGroupCache.getInstance().findContactGroupByName(groupName);
		// A match counts as a clash only when it has a different id, so keeping this group's
		// current name passes the check.
		if(c!=null&&c.id!=cg.id){
			AndroidUtil.showShortToast_All(activity, R.string.custom_group_name_is_exist);
			isExist = true;
		}
		return isExist;
	}

	public void deleteContactGroup(){
		ContactGroupManager cgm = new ContactGroupManager();
		IMessageCallBack callback = new DeleteContactGroupCallback(activity,cg);
		try {
			// The request carries only the id. The deleted group itself goes to
			// DeleteContactGroupCallback so the reply can be matched to it.
			cgm.requestDelete(cg.id, callback);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
