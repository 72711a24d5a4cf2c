/*
 * Fills the manage list with custom groups from the shared cache. While registered as the cache's
 * notice listener, it turns add, delete and update notices into messages for the activity's
 * handler. unregisterListener undoes registerListener by removing the model from the cache's
 * notice list.
 */
package com.ixvitro.bossmailQNew.activity.group;

import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvitro.bossmailQNew.R;
import com.ixvitro.bossmailQNew.activity.GroupManagerActivity;
import com.ixvitro.bossmailQNew.activity.customgroup.OrganCustomGroup;
import com.ixvitro.bossmailQNew.activity.iupdate.ICustomGroupNotice;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;

public class CustomGroupManageModel extends GroupManagerModel implements ICustomGroupNotice{

	public CustomGroupManageModel(GroupManagerActivity activity) {
		super(activity);
	}

	@Override
	public void initData(){
		// itemList is not cleared first, so a second call appends the same groups again.
		for(CustomGroup cg : CustomGroupCache.getInstance().getCgList()){
			OrganCustomGroup oc = new OrganCustomGroup(cg);
			itemList.add(oc);
		}
	}
	
	@Override
	public void registerListener() {
		CustomGroupCache.getInstance().registerINotice(this);
	}

	@Override
	public void unregisterListener() {
		CustomGroupCache.getInstance().removeINotice(this);
	}

	@Override
	public void addItem(long sId) {
		// Builds the item from the cache's entry for the id, because notices send only the id.
		CustomGroup cg = CustomGroupCache.getInstance().findCustomGroupById(sId);
		OrganCustomGroup og = new OrganCustomGroup(cg);
		itemList.add(og);
	}

	@Override
	public void addCustomGroup(CustomGroup cg) {
		// Only the id goes in obj. The codes 224, 225 and 226 mark add, delete and update.
		Message msg = activity.getHandleMessage();
		msg.obj = cg.sId;
		msg.what = 224;
		msg.sendToTarget();
	}

	@Override
	public void deleteCustomGroup(long sId) {
		Message msg = activity.getHandleMessage();
		msg.obj = sId;
		msg.what = 225;
		msg.sendToTarget();
	}

	@Override
	public void updateCustomGroup(CustomGroup cg, boolean isAdd) {
		// isAdd is not passed on.
		Message msg = activity.getHandleMessage();
		msg.obj = cg.sId;
		msg.what = 226;
		msg.sendToTarget();
	}
	
	@Override
	public void setEmptyView(ImageView iv, TextView tv){
		iv.setBackgroundResource(R.drawable.no_multiplayer_icon);
		tv.setText(R.string.no_custom_group_to_manage);
	}

	
}
