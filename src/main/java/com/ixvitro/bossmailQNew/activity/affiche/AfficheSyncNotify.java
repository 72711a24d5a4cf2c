/*
 * Keeps a process-wide, lazily created list of listeners to tell when an announcement sync is
 * over. Each listener is held through a WeakReference wrapper. notifyAfficheSyncOver calls, in
 * registration order, each listener whose reference still resolves, and skips cleared entries
 * without removing them.
 */
package com.ixvitro.bossmailQNew.activity.affiche;

import com.ixvitro.bossmailQNew.javaapi.WeakReference;

import java.util.ArrayList;
import java.util.List;

public class AfficheSyncNotify {

	private static AfficheSyncNotify afficheSyncNotify;

	private List<WeakReference<IAfficheSyncNotify>> iAfficheSyncNotifys = new ArrayList<WeakReference<IAfficheSyncNotify>>();

	public static AfficheSyncNotify getInstance() {
		if (afficheSyncNotify == null) {
			afficheSyncNotify = new AfficheSyncNotify();
		}
		return afficheSyncNotify;
	}

	public void addIAfficheSyncNotify(IAfficheSyncNotify iAfficheSyncNotify) {
		// add does not check for duplicates, so a listener registered twice is called twice per
		// notification.
		iAfficheSyncNotifys.add(new WeakReference<IAfficheSyncNotify>(iAfficheSyncNotify));
	}
	
	public void removeIAfficheSyncNotify(IAfficheSyncNotify iAfficheSyncNotify) {
		iAfficheSyncNotifys.remove(new WeakReference<IAfficheSyncNotify>(iAfficheSyncNotify));
	}

	public void notifyAfficheSyncOver() {
		for (WeakReference<IAfficheSyncNotify> iAfficheSyncNotifyReference : iAfficheSyncNotifys) {
			IAfficheSyncNotify iAfficheAsyncNotify = iAfficheSyncNotifyReference.get();
			if (iAfficheAsyncNotify != null) {
				iAfficheAsyncNotify.notifyAfficheSyncOver();
			}
		}
	}
	
	public interface IAfficheSyncNotify {
		void notifyAfficheSyncOver();
	}
}
