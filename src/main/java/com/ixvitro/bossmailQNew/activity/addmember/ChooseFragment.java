package com.ixvitro.bossmailQNew.activity.addmember;

import android.support.v4.app.Fragment;

import com.ixvitro.bossmailQNew.activity.ChooseChatMemberActivity;

/**
 * Base of the member-chooser pages of ChooseChatMemberActivity. Subclasses set activity when they
 * attach or create their view. onShow/onHide are page-visibility hooks and do nothing by default.
 */
public abstract class ChooseFragment extends Fragment {

	protected ChooseChatMemberActivity activity;

	public void onShow() {
	}

	public void onHide() {
	}
}
