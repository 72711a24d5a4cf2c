/*
 * Lazily created shared registry of listeners for loaded search results. Listeners are held
 * through the project's WeakReference wrapper, and notifyLoadFriend skips any whose get returns
 * null and hands the same arguments to every other listener in registration order.
 */
package com.ixvitro.bossmailQNew.activity.findfriend;

import com.ixvitro.bossmailQNew.javaapi.WeakReference;

import java.util.ArrayList;
import java.util.List;

public class FindFriendNotice {

	private static FindFriendNotice findFriendNotice;

	private List<WeakReference<IFindFriend>> findFriendNotices = new ArrayList<WeakReference<IFindFriend>>();

	public static FindFriendNotice getInstance() {
		if (findFriendNotice == null) {
			findFriendNotice = new FindFriendNotice();
		}
		return findFriendNotice;
	}

	public void addIFindFriend(IFindFriend iFindFriend) {
		findFriendNotices.add(new WeakReference<IFindFriend>(iFindFriend));
	}

	/**
	 * Removal builds a new wrapper, so it finds the stored one only if that wrapper's equals
	 * matches on the held listener.
	 */
	public void removeIFindFriend(IFindFriend iFindFriend) {
		findFriendNotices.remove(new WeakReference<IFindFriend>(iFindFriend));
	}
	
	public void notifyLoadFriend(int res, int pageCount, int userCount, List<FindFriendItem> findFriendItems) {
		for (WeakReference<IFindFriend> reference : findFriendNotices) {
			IFindFriend mIFindFriend = reference.get();
			if (mIFindFriend != null) {
				mIFindFriend.loadfindfriend(res, pageCount, userCount, findFriendItems);
			}
		}
	}

	public interface IFindFriend {
		public void loadfindfriend(int res, int pageCount, int userCount, List<FindFriendItem> findFriendItems);
	}
}
