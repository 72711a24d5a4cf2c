/*
 * Bottom popup for the group screen that maps item indexes to activity actions according to type.
 * With TYPE_NEED_CREATE, index 0 creates a group when AuthorityManager allows it, otherwise it
 * shows the permission tip, and index 1 joins a group. With any other type, index 0 joins and
 * other indexes do nothing.
 */
package com.ixvitro.bossmailQNew.activity.customgroup;

import com.ixvitro.bossmailQNew.activity.CustomGroupActivity;
import com.ixvitro.bossmailQNew.custom.popwin.BottomPopwin;
import com.ixvitro.bossmailQNew.manage.AuthorityManager;

public class GroupPopwin extends BottomPopwin {
	/**
	 * 弹出框 需要有创建群组功能 ， 如果 需要创建群组功能， 初始化 时， 需要为 创建群组 预留 位置
	 */
	public static final int TYPE_NEED_CREATE = 0 ;
	public static final int TYPE_NOT_NEED_CREATE = 1 ;

	private int type = TYPE_NEED_CREATE ;
	private CustomGroupActivity activity ;
	
	public GroupPopwin(CustomGroupActivity activity, int[] ids, int type) {
		super(ids, activity) ;
		this.type = type ;
		this.activity = activity ;
	}

	@Override
	protected void handleClickListener(int index) {
		switch (index) {
		case 0 : {
			if(type == TYPE_NEED_CREATE) {
				if(!AuthorityManager.getAuthCreateGroup()) {
					activity.showAuthTipCreateGroup() ;
				} else {
					activity.doCreateGroup();
				}
			} else {
				activity.doJoinGroup();
			}
		}break ;
		case 1 : {
			if(type == TYPE_NEED_CREATE) {
				activity.doJoinGroup();
			}
		}break ;
		default : break ;
		}
	}

}
