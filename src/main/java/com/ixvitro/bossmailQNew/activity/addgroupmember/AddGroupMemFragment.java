package com.ixvitro.bossmailQNew.activity.addgroupmember;

import android.support.v4.app.Fragment;

import com.ixvitro.bossmailQNew.activity.AddGroupMemberMainActivity;

/**
 * Base of the pages of AddGroupMemberMainActivity. Subclasses set activity when they attach or
 * create their view. onShow/onHide are page-visibility hooks and do nothing by default.
 */
public abstract class AddGroupMemFragment extends Fragment {

	protected AddGroupMemberMainActivity activity;

	public void onShow() {
	}

	public void onHide() {
	}
}
