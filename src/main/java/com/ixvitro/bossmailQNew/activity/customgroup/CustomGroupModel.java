/*
 * Group list model for custom groups: reload rebuilds the items from a copy of the custom group
 * cache, sorts them and starts a background member count. Once registered with the cache, it turns
 * add, delete and update notices into handler messages 224, 225 and 226, so the owning screen
 * applies them on the handler's thread.
 */
package com.ixvitro.bossmailQNew.activity.customgroup;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixvitro.bossmailQNew.activity.iupdate.ICustomGroupNotice;
import com.ixvitro.bossmailQNew.activity.organization.IOrganItem;
import com.ixvitro.bossmailQNew.data.cache.CustomGroupCache;
import com.ixvitro.bossmailQNew.data.entity.CustomGroup;

import java.util.ArrayList;
import java.util.List;

public class CustomGroupModel extends GroupModel implements ICustomGroupNotice {

	public CustomGroupModel(Context activity, Handler handler) {
		super(activity, handler);
	}
	
	@Override
	public void reload() {
		// The GroupModel constructor calls this, so it runs before this class's constructor body.
		this.datas = new ArrayList<IOrganItem>() ;
		List<CustomGroup> cgList = new ArrayList<CustomGroup>(CustomGroupCache.getInstance().getCgList()) ;
		int size = cgList.size() ;
		for(int i = 0 ; i < size ; i++) {
			OrganCustomGroup item = new OrganCustomGroup(cgList.get(i)) ;
			this.datas.add(item) ;
		}
		this.sortAll() ;
		this.countCustomPerson() ;
	}

	@Override
	public void registINotice() {
		CustomGroupCache.getInstance().registerINotice(this);
	}

	@Override
	public void removeINotice() {
		CustomGroupCache.getInstance().removeINotice(this);
	}
	
	/**
	 * The cache's count runs on a new thread so that reload returns without waiting; no result
	 * comes back here.
	 */
	public void countCustomPerson() {
		// 计算自定义群组人数
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				CustomGroupCache.getInstance().getAllCustomGroupCountNoDel() ;
			}
		}).start() ;
	}


	@Override
	public void addCustomGroup(CustomGroup cg) {
		Message msg = handler.obtainMessage() ;
		msg.what = 224 ;
		msg.obj = cg ;
		msg.sendToTarget() ;
	}

	@Override
	public void deleteCustomGroup(long cgId) {
		Message msg = handler.obtainMessage() ;
		msg.what = 225 ;
		msg.arg1 = (int) cgId ;
		msg.sendToTarget() ;
	}

	@Override
	public void updateCustomGroup(CustomGroup cg, boolean forceRefresh) {
		Message msg = handler.obtainMessage() ;
		msg.what = 226 ;
		// Without forceRefresh, arg1 stays at the obtained message's default of 0.
		if(forceRefresh) {
			msg.arg1 = (int) cg.sId ;
		}
		msg.sendToTarget() ;
	}

	@Override
	public boolean isCanCreate() {
		return true;
	}
}
